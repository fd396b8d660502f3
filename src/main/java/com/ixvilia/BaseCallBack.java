package com.ixvilia;

/**
 * The game's callback, handed in with SdkFacade.login(activity, callback).
 * success(code, data):
 *   1 login succeeded, data = the user's JSON (the user is also SdkFacade.getUser())
 *   3 payment succeeded, data = the order id
 *   7 logged out (switch account, forced logout 289, expired token), data = ""; login shows again
 * failed(code, msg):
 *   2 login failed, msg = the server's message ("" for an empty QQ answer)
 *   4 login cancelled, msg = ""
 *   5 payment failed (order unpaid or not created), msg = the reason
 *   6 payment cancelled (pay dialog closed), msg = ""
 */
public interface BaseCallBack {
    void success(int code, String data);

    void failed(int code, String msg);
}
