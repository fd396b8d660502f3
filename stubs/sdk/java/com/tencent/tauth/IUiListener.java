// Stand-in for the QQ Open SDK (com.tencent.tauth), a sign-in service that cannot be had here.
package com.tencent.tauth;

// The answer of a QQ authorization
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
