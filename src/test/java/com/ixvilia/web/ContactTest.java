/*
 * Checks the contact page. For each of four text views, the shown value must be non-empty. Tapping
 * the matching view, whose name adds _copy, must put that exact value on the system clipboard and
 * show a toast of the copy prefix plus the value.
 */
package com.ixvilia.web;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;

import com.ixvilia.web.fragment.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void eachContactValueIsCopiedWithAMessage() throws Exception {
        signIn("player01", "123456");
        open(new ContactFragment());
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        for (String name : new String[]{"zz_tv_qq", "zz_tv_qunhao", "zz_tv_tell", "zz_tv_wechat"}) {
            String value = text(name);
            assertFalse(value.isEmpty());
            // This relies on each value view having a copy view with the same id plus _copy.
            click(name + "_copy");
            assertEquals(value, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("已复制：" + value, ShadowToast.getTextOfLatestToast());
        }
    }
}
