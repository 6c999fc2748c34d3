/*
 * Wraps a commons-logging Log so that debug output depends on TCIConfig's debug switch as well as
 * the Log's own level. Error, fatal, info and warn pass straight through. Each getLogger call
 * builds a new wrapper.
 */
package com.lorneno.tci.log;

import com.lorneno.tci.TCIConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 对org.apache.commons.logging.Log简单的包装。
 * 主要目的是可以通过配置使得log直接输出出来，而不用通过配置org.apache.commons.logging.Log的实现
 * 
 *
 */
public class TCILogger {
	
	public static TCILogger getLogger(String name){
		return new TCILogger(LogFactory.getLog(name));
	}

	public static TCILogger getLogger(Class type){
		return new TCILogger(LogFactory.getLog(type));
	}
	
	private Log log = null;

	public TCILogger(Log log) {
		this.log = log;
	}

	public void debug(Object msg, Throwable t){
		// TCIConfig is read on every call rather than cached in the wrapper.
		if(TCIConfig.getInstance().isDebug()){
			log.debug(msg, t);
		}
	}

	public void debug(Object msg){
		if(TCIConfig.getInstance().isDebug()){
			log.debug(msg);
		}
	}

	public void error(Object msg, Throwable t){
		log.error(msg, t);
	}

	public void error(Object msg){
		log.error(msg);
	}

	public void fatal(Object msg, Throwable t){
		log.fatal(msg, t);
	}

	public void fatal(Object msg){
		log.fatal(msg);
	}

	public void info(Object msg, Throwable t){
		log.info(msg, t);
	}

	public void info(Object msg){
		log.info(msg);
	}

	public boolean isDebugEnabled(){
		// Both switches must be on; if either is off this reports false.
		return TCIConfig.getInstance().isDebug() && log.isDebugEnabled();
	}

	public boolean isErrorEnabled(){
		return log.isErrorEnabled();
	}

	public boolean isFatalEnabled(){
		return log.isFatalEnabled();
	}

	public boolean isInfoEnabled(){
		return log.isInfoEnabled();
	}

	public boolean isWarnEnabled(){
		return log.isWarnEnabled();
	}

	public void warn(Object msg, Throwable t){
		log.warn(msg, t);
	}

	public void warn(Object msg){
		log.warn(msg);
	}

	
	
}
