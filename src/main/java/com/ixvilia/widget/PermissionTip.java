package com.ixvilia.widget;

import android.content.Context;
import android.widget.Toast;

import com.ixvilia.login.ResUtil;

// Tells the player why the phone-state permission is asked for
public class PermissionTip {

    public PermissionTip(Context context) {
        Toast.makeText(context, context.getString(ResUtil.getResId("zz_permission_tip", "string", context)), Toast.LENGTH_LONG).show();
    }
}
