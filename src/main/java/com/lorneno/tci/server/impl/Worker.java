/*
 * Runs as a pooled thread that sleeps until it is handed a socket, then calls the subclass's
 * working() and returns itself to its WorkerList. doWork and run hand off through lock using the
 * start and pending flags, so a socket given before the thread first waits is neither lost nor run
 * twice. dispose sets disposed and wakes the thread so that its loop ends.
 */
package com.lorneno.tci.server.impl;

import com.lorneno.tci.log.TCILogger;
import com.lorneno.tci.server.ServerConfig;

import java.net.Socket;

public abstract class Worker extends Thread {

	private static final TCILogger logger = TCILogger.getLogger(Worker.class);

	private WorkerList workerList;

	protected boolean working = false;

	protected boolean disposed = false;

	private Socket socket;

	private boolean start = false;

	// Set by doWork under lock, so a hand-off made before run reaches its wait is not lost.
	private boolean pending = false;

	protected final Object lock = new Object();

	public void init(WorkerList workerList) {
		this.workerList = workerList;
	}

	protected Socket getSocket() {
		return socket;
	}

	public void run() {
		while (!disposed) {
			synchronized (lock) {
				// 只有当第一次的时候才notify
				if (!start) {
					start = true;
					// Wakes a doWork call that arrived before this thread started and is waiting
					// for start to become true.
					lock.notify();
				}
				try {
					while (!pending && !disposed) {
						lock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Cleared here so that the next loop pass waits for a new doWork instead of
				// running again at once.
				pending = false;
			}

			// 防止线程的突然dispose
			if (!disposed) {
				working = true;
				try {
					working();
				} catch (Throwable e) {
					logger.error("====>[" + getName() + "]执行的过程中,出现了不应该异常:", e);
				} finally {
					working = false;
					// 用户使用完后，放回workerList中
					getWorkerList().put(this);
				}
			}
		}
	}

	protected abstract void working();

	public void doWork(Socket socket) {
		this.socket = socket;
		synchronized (lock) {
			// 一直到线程调用了wait后，才会继续往下走
			if (!start) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					logger.error("线程在等待的时候被中断", e);
				}
			}
			pending = true;
			lock.notify();
		}
	}

	public void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		this.socket = null;
		synchronized (lock) {
			lock.notify();
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	public boolean isWorking() {
		return working;
	}

	public WorkerList getWorkerList() {
		return workerList;
	}

	public ServerConfig getServerConfig() {
		return getWorkerList().getServer().getServerConfig();
	}

}
