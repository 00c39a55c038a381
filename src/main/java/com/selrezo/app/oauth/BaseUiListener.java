/*
 * Tencent SDK listener that only logs cancel, complete and error at debug level and ignores the
 * response and error contents; TencentAPI's two share calls pass it.
 */
package com.selrezo.app.oauth;

import com.selrezo.app.log.LogPrinter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener
{
    private static final String TAG = "BaseUiListener";

    @Override
    public void onCancel()
    {
        LogPrinter.d(TAG, "onCancel...");
    }

    @Override
    public void onComplete(Object response)
    {
        LogPrinter.d(TAG, "onComplete...");
    }

    @Override
    public void onError(UiError e)
    {
        LogPrinter.d(TAG, "onError");
    }

}
