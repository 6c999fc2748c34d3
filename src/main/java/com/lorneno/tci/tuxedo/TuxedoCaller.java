/*
 * Calls Tuxedo services through the WebLogic Tuxedo Connector, found by a JNDI lookup. invoke
 * chooses a transactional or a plain call, and each obtains its own TuxedoConnection from
 * getTuxedoConnection and ends it with tpterm before returning. Failures are rethrown as
 * TCIException. A transactional call is only synchronous and runs inside a UserTransaction that
 * commits on success and rolls back on any exception.
 */
package com.lorneno.tci.tuxedo;

import com.lorneno.tci.TCIException;
import com.lorneno.tci.log.TCILogger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import weblogic.wtc.gwt.TuxedoConnection;
import weblogic.wtc.gwt.TuxedoConnectionFactory;
import weblogic.wtc.jatmi.Reply;
import weblogic.wtc.jatmi.TPException;
import weblogic.wtc.jatmi.TPReplyException;
import weblogic.wtc.jatmi.TypedBuffer;

/**
 * 调用Tuxedo服务的类
 * 
 */
public class TuxedoCaller {

	private static final TCILogger logger = TCILogger.getLogger(TuxedoCaller.class);

	/**
	 * 调用Tuxedo服务
	 * 
	 * @param serviceName
	 *            服务名
	 * @param buffer
	 *            数据
	 * @param sync
	 *            true同步调用，false异步调用
	 * @param tx
	 *            true在事务里面调用，否则不在事务里面调用
	 * @return 返回的数据，如果是异步调用返回null
	 */
	public TypedBuffer invoke(String serviceName, TypedBuffer buffer, boolean sync, boolean tx) throws TCIException {
		if (tx) {
			return tranTpCall(serviceName, buffer, sync);
		} else {
			return noTranTpCall(serviceName, buffer, sync);
		}
	}

	private TuxedoConnection getTuxedoConnection() throws TCIException {
		TuxedoConnection myTux = null;
		Context ctx = null;
		try {
			// The InitialContext serves only this lookup and is closed in finally whether or not
			// the lookup succeeds.
			ctx = new InitialContext();
			// 得到 TuxedoConnectionFactory 实例
			TuxedoConnectionFactory tcf = (TuxedoConnectionFactory) ctx.lookup("tuxedo.services.TuxedoConnection");
			// 得到 TuxedoConnection 实例
			myTux = tcf.getTuxedoConnection();
		} catch (NamingException ne) {
			throw new TCIException("Could not get TuxedoConnectionFactory:" + ne, ne);
		} catch (TPException te) {
			throw new TCIException("Could not get TuxedoConnection:" + te, te);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					// ignore 无法关闭InitialContext
				}
			}
		}
		return myTux;
	}

	private TypedBuffer tranTpCall(String serviceName, TypedBuffer data, boolean sync) throws TCIException {
		// Rejected before any lookup, so an asynchronous request under a transaction never begins
		// a transaction.
		if (!sync) {
			throw new TCIException("Tuxedo的事务调用只支持同步调用,不支持异步");
		}
		UserTransaction ut = null;
		Context context = null;
		try {
			context = new InitialContext();
			ut = (UserTransaction) context.lookup("javax.transaction.UserTransaction");
		} catch (NamingException ne) {
			throw new TCIException("获得事务对象出现异常", ne);
		} finally {
			if (context != null) {
				try {
					context.close();
				} catch (NamingException e) {
					logger.error("关闭InitialContext出现异常", e);
				}
			}
		}
		TuxedoConnection tuxedoConn = null;
		TypedBuffer recvbuf = null;
		try {
			// The transaction begins before the connection is taken, so the tpcall runs within it;
			// the reply is read and the connection ended before commit.
			ut.begin();
			tuxedoConn = getTuxedoConnection();
			// 调用服务
			Reply reply = tuxedoConn.tpcall(serviceName, data, 16);
			// 服务返回结果
			recvbuf = reply.getReplyBuffer();
			// 关闭Tuxedo连接
			tuxedoConn.tpterm();
			ut.commit();
		} catch (Exception ex) {
			logger.error("调用tuxedo服务[" + serviceName + "]失败", ex);
			// tuxedoConn is still null if getTuxedoConnection itself failed, so only a connection
			// that was obtained is ended.
			if (tuxedoConn != null) {
				// 关闭tuxedo连接
				try {
					tuxedoConn.tpterm();
				} catch (Exception e) {
					logger.error("终止tuxedo连接失败", e);
				}
			}
			try {
				// A rollback failure replaces the original exception in the thrown TCIException;
				// the original is logged above.
				ut.rollback();
			} catch (IllegalStateException e1) {
				throw new TCIException("回滚失败", e1);
			} catch (SecurityException e1) {
				throw new TCIException("回滚失败", e1);
			} catch (SystemException e1) {
				throw new TCIException("回滚失败", e1);
			}
			throw new TCIException("调用服务出现异常", ex);
		}
		return recvbuf;
	}

	/**
	 * Returns null for async calls, else the reply buffer whatever its type.
	 */
	private TypedBuffer noTranTpCall(String serviceName, TypedBuffer data, boolean sync) throws TCIException {
		// Search for the TuxedoConnection object
		TuxedoConnection myTux = getTuxedoConnection();

		Reply myRtn = null;
		try {

			// Make a synchronous tpcall to the service.
			if (sync) {
				// The synchronous branch waits and returns the reply buffer; tpacall only sends
				// the request and keeps no handle to its reply.
				myRtn = myTux.tpcall(serviceName, data, 8);
				// Extract the reply from the buffer and return to client.
				return myRtn.getReplyBuffer();
			} else {
				myTux.tpacall(serviceName, data, 8);
				return null;
			}

		} catch (TPReplyException tpe1) {
			throw new TCIException("调用tuxedo服务[" + serviceName + "]失败", tpe1);
		} catch (TPException tpe2) {
			throw new TCIException("调用tuxedo服务[" + serviceName + "]失败", tpe2);
		} finally {
			// Runs after either return or a thrown TCIException, so once a connection is obtained
			// it is ended on every path.
			myTux.tpterm();
		}
	}
}
