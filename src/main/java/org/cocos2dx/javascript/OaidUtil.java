package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.se7en.utils.SystemUtil;

public class OaidUtil implements IIdentifierListener
{
    private Context mContext;
    private static String oaid = "undefine";
    private static int retryCount = 0;
    public OaidUtil(final Context context){
        this.mContext = context;
        retryCount = 0;
        getOaid();
    }
    private void getOaid(){
        try{
             oaid = SystemUtil.getSharedString("oaid");
            // With 1008614 the id arrives later through OnSupport, possibly on a worker thread.
            int result = MdidSdkHelper.InitSdk(mContext, true, this);
            if(result == 1008612){
               Log.e("nres", "不支持的设备");
            }else if(result == 1008613){
               Log.e("nres", "加载配置文件出错");
            }else if(result == 1008611){
               Log.e("nres", "不支持的设备厂商");
            }else if(result == 1008614){
               Log.e("nres", "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
            }else if(result == 1008615){
               Log.e("nres", "反射调用出错");
            }
        }catch(Exception e){
            Log.e("nres", e.toString());
        }

    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier)
    {
        if (supplier == null||!isSupport)
        {
            // This empty value is not saved.
            oaid = "";
            return;
        }
        // A cached id that differs from the supplier's real one is replaced and saved; an equal one
        // or the all-zero placeholder leaves it alone, so storage is written only on change.
        if(!this.oaid.isEmpty() && !this.oaid.equals(supplier.getOAID())
                && !supplier.getOAID().equals("00000000-0000-0000-0000-000000000000")){
            this.oaid = supplier.getOAID();
            SystemUtil.setSharedString("oaid", this.oaid);
        }else if(this.oaid.isEmpty()){
            // An all-zero OAID is not a real id yet: retry a limited number of times
            if(supplier.getOAID().equals("00000000-0000-0000-0000-000000000000")){
               // The counter is static and reset by each constructor, so retries stop after three
               // and the id stays empty.
               if(retryCount < 3){
                retryCount++;
                getOaid();
               }
            }else{
              this.oaid = supplier.getOAID();
              SystemUtil.setSharedString("oaid", this.oaid);
            }
        }
    }
    
}
