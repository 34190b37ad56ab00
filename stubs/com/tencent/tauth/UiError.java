// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect, not served): the QQ app is not here.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
