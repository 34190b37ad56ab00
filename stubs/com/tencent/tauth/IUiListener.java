// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect, not served): the QQ app is not here.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
