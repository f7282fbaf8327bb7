package com.dradenor.lock.service;

// LockCheckService 与 coreService 互相拉起的接口
interface StrongService {
	void startService();
	void stopService();
}
