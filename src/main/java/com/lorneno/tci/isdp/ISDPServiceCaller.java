package com.lorneno.tci.isdp;

import com.lorneno.tci.TCIConfig;
import com.lorneno.tci.TCIException;
import com.lorneno.tci.log.TCILogger;

import java.util.Map;

/**
 * <p>使用ISDP服务引擎来调用TCI服务</p>
 */
public abstract class ISDPServiceCaller {
    private static final TCILogger logger = TCILogger.getLogger(ISDPServiceCaller.class);

    private static ISDPServiceCaller instance = null;

    /**
     * 同步方式调用ISDP服务
     *
     * @param ctx  上下文
     * @param data 输入数据
     * @return 输出数据
     * @throws TCIException
     */
    public abstract Map syncInvoke(CallContext ctx, Map data) throws TCIException;

    /**
     * 异步方式调用ISDP服务
     *
     * @param ctx  上下文
     * @param data 输入数据
     * @throws TCIException
     */
    public abstract void asyncInvoke(CallContext ctx, Map data) throws TCIException;

    /**
     * <p>
     * 得到ISDPServiceCaller的实例，
     * 如果没有配置用户自己的实现类,
     * 就使用DefaultISDPServiceCaller进行调用服务
     * </p>
     */
    public static synchronized ISDPServiceCaller getInstance() throws TCIException {
        // Synchronized lazy initialization; the instance is created at most once unless creation
        // fails.
        if (instance == null) {
            String clazz = TCIConfig.getInstance().getProperty(
                    TCIConfig.PROP_ISDP_SERVICE_CALLER);

            // A blank or missing property selects DefaultISDPServiceCaller.
            if (clazz != null && clazz.trim().length() > 0) {
                // 使用用户自己的设置的调用服务的方式
                clazz = clazz.trim();
                Class clz = null;
                try {
                    clz = Class.forName(clazz);
                    // A configured class that is not an ISDPServiceCaller is logged and leaves
                    // instance null, with no fallback to the default.
                    if (ISDPServiceCaller.class.isAssignableFrom(clz)) {
                        instance = (ISDPServiceCaller) clz.newInstance();
                    } else {
                        logger.fatal("在tci.config中的["
                                + TCIConfig.PROP_ISDP_SERVICE_CALLER
                                + "]属性配置错误,必须为实现:"
                                + ISDPServiceCaller.class + "的类名");
                    }
                } catch (ClassNotFoundException e) {
                    // Load or instantiation failures are logged; instance stays null, so every
                    // later call retries.
                    logger.error("不能够找到class:"+clazz, e);
                } catch (InstantiationException e) {
                    logger.error("实例化class失败:"+clazz, e);
                } catch (IllegalAccessException e) {
                    logger.error("不能够访问class的默认构造函数:"+clazz, e);
                }
            } else {
                // 使用默认的调用方式
                instance = new DefaultISDPServiceCaller();
            }
        }

        // A configured class that could not be used is an error for the caller.
        if (instance == null) {
            throw new TCIException("在tci.config中的["
                    + TCIConfig.PROP_ISDP_SERVICE_CALLER + "]属性配置的类不能够使用");
        }
        return instance;
    }
}
