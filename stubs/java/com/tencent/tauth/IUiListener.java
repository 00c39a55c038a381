/*
 * Stand-in for the Tencent (QQ) SDK's IUiListener (not served by any registry): how a QQ call
 * answers.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
