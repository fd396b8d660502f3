// Stand-in for the QQ Open SDK (com.tencent.tauth), a sign-in service that cannot be had here.
package com.tencent.tauth;

public class UiError {
    public int errorCode;

    public UiError(int errorCode) {
        this.errorCode = errorCode;
    }
}
