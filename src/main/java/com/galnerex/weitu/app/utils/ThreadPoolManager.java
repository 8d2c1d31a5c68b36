package com.galnerex.weitu.app.utils;

import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for short background jobs.
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;
	private final ScheduledThreadPoolExecutor executor;

	private ThreadPoolManager() {
		executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() + 1);
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * Runs the task on the pool after delayMillis milliseconds.
	 */
	public void execute(FutureTask<Object> task, int delayMillis) {
		executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
	}
}
