/*
 * Keeps a bounded pool of Worker threads, created lazily: get hands out an idle worker and moves
 * it to the working list, and the worker calls put when its task ends to move itself back. The
 * bound is the number given at construction, or 10 when that number is zero or negative. Both
 * lists are read and changed under this object's lock. After dispose, get, put and the size
 * queries other than getWorkerSize throw IllegalStateException.
 */
package com.lorneno.tci.server.impl;

import com.lorneno.tci.server.IServer;
import com.lorneno.tci.server.ServerConfig;
import com.lorneno.tci.server.ServerException;
import com.lorneno.tci.util.Validate;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WorkerList {

	private List workingWorkers = new Vector();

	private List availableWorkers = new Vector();

	private int number;

	private IWorkerFactory factory;

	private boolean disposed = false;

	private IServer server;

	private int count = 0;

	public WorkerList(IServer server, IWorkerFactory factory) {
		this(server, factory, -1);
	}

	public WorkerList(IServer server, IWorkerFactory factory, int number) {
		Validate.assertNotNull(server);
		Validate.assertNotNull(factory);
		this.server = server;
		this.factory = factory;
		if (number <= 0) { // default worker is 10
			number = 10;
		}
		this.number = number;
	}

	public synchronized void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		List list = new ArrayList(availableWorkers);
		list.addAll(workingWorkers);
		for (int i = 0; i < list.size(); i++) {
			Worker worker = (Worker) list.get(i);
			worker.dispose();
		}
	}

	/**
	 * 获得一个可用的<code>Worker</code> ,如果没有可用的则返回null
	 * 
	 * @return
	 */
	public synchronized Worker get() {
		checkState();
		// Free slots are the bound minus the workers handed out, not the count of idle threads;
		// with a bound of 20 and 20 handed out this returns null, as the 21st to 30th calls in
		// main show.
		if (getAvailableWorkerSize() <= 0) {
			return null;
		}
		if (availableWorkers.isEmpty()) {
			// With slots left but no idle thread, one new worker is made, started and queued, so
			// threads grow only on demand up to the bound.
			createWorker();
		}
		Worker worker = (Worker) availableWorkers.remove(0);

		workingWorkers.add(worker);
		return worker;
	}

	private void createWorker() {
		// 新建一个Worker
		Worker worker = factory.createWorker();
		// Daemon threads do not keep the JVM alive; the name carries a running count, as in
		// worker-1, worker-2.
		worker.setDaemon(true);
		worker.setName("Server:" + getServer().getServerConfig().getName() + " - worker-" + (++count));
		worker.init(this);
		// 初始化好后，就启动
		worker.start();
		// 放入可用的list中
		availableWorkers.add(worker);
	}

	/**
	 * 将Worker放入队列中,该过程由<code>Worker</code>来调用
	 * 
	 * @param worker
	 */
	public synchronized void put(Worker worker) {
		checkState();
		// Rejects a worker returned twice or never handed out by get, which keeps each worker in
		// exactly one of the two lists.
		if (availableWorkers.contains(worker) || (!workingWorkers.contains(worker))) {
			throw new RuntimeException("编程错误，worker已经归还了或者不是从这个list中获得");
		}
		availableWorkers.add(worker);
		workingWorkers.remove(worker);
	}

	public synchronized int getWorkingWorkerSize() {
		checkState();
		return workingWorkers.size();
	}

	public synchronized int getAvailableWorkerSize() {
		checkState();
		return getWorkerSize() - getWorkingWorkerSize();
	}

	public int getWorkerSize() {
		return number;
	}

	private void checkState() {
		if (disposed) {
			throw new IllegalStateException("WorkerList已经被disposed");
		}
	}

	public IServer getServer() {
		return server;
	}

	public static void main(String[] args) throws ServerException {
		// A server set up as DefaultServer.init does, since each DefaultWorker reads its config.
		ServerConfig config = new ServerConfig();
		config.setName("sample");
		config.setProperty(DefaultWorker.P_PROJECT, "sample");
		config.setProperty(DefaultWorker.P_DATAGRAM, "sample");
		DefaultServer server = new DefaultServer();
		server.init(config);
		WorkerList list = new WorkerList(server, new IWorkerFactory() {
			public Worker createWorker() {
				return new DefaultWorker();
			}
		},20);
		List workingWorkers = new ArrayList();
		for (int i = 0; i < 30; i++) {
			Worker w = list.get();
			if(w != null){
				workingWorkers.add(w);
			}
			System.out.println(w + "  " + list.getWorkingWorkerSize() + " " + list.getAvailableWorkerSize() + " " + list.getWorkerSize());
		}
		for(int i=0;i<workingWorkers.size();i++){
			Worker w = (Worker)workingWorkers.get(i);
			list.put(w);
			System.out.println(w + "  " + list.getWorkingWorkerSize() + " " + list.getAvailableWorkerSize() + " " + list.getWorkerSize());

		}
		list.dispose();
	}
}
