package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's listener (com.umeng.update), which no reachable registry
 * serves. Status 0 = update, 1 = no update, 2 = no wifi, 3 = time out.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
