package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's callback (com.tencent.tauth), which no reachable registry
 * serves.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError uiError);

	void onCancel();
}
