package com.ixvilia.widget;

import com.ixvilia.login.LoginDialog;

// Dialogs the SDK keeps over the game screen, closed with it
public class OverlayHelper {

    public static void clear() {
        if (LoginDialog.current != null && LoginDialog.current.isShowing()) {
            LoginDialog.current.dismiss();
        }
        LoginDialog.current = null;
    }
}
