/*
 * Lazily builds one shared fixed-size pool for background work such as network requests;
 * getInstance is synchronized, so simultaneous first calls still create only one pool.
 */
package com.belmebex.herbuy101.util.getdata;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池：网络请求等耗时任务放到这里执行
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;
	private final ThreadPoolExecutor pool;

	private ThreadPoolManager() {
		int size = Runtime.getRuntime().availableProcessors() * 2 + 1;
		// Core and maximum size are equal and the queue is unbounded, so with 4 processors 9
		// threads run and extra tasks wait instead of being rejected.
		pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// 空闲的线程会结束
		pool.allowCoreThreadTimeOut(true);
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
