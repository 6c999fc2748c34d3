package com.lorneno.tci.server.impl;

/**
 * Worker的工厂类
 *
 */
public interface IWorkerFactory
{
	/**
	 * 创建一个Worker 
	 * @return
	 */
	public Worker createWorker();
}
