/*
 * Stores socket options as strings in a map keyed by the name constants below, plus two flags for
 * closing the input and output streams. Options are written raw with setOption and read either raw
 * or through typed getters that trim the text, fall back to a default when it is null or blank,
 * and throw TCIException when it cannot be parsed.
 */
package com.lorneno.tci.def;

import com.lorneno.tci.TCIException;

import java.util.HashMap;
import java.util.Map;

public class SocketConf {
    public static final String SO_BINDADDR = "bindaddr";
    public static final String SO_BROADCAST = "broadcast";
    public static final String SO_KEEPALIVE = "keepalive";
    public static final String SO_LINGER = "linger";
    public static final String SO_OOBINLINE = "oobingline";
    public static final String SO_RCVBUF = "rcvbuf";
    public static final String SO_REUSEADDR = "reuseaddr";
    public static final String SO_SNDBUF = "sndbuf";
    public static final String SO_TIMEOUT = "timeout";
    public static final String CONNECTION_TIMEOUT = "connection_timeout";
    private boolean closeInputStream = false;
    private boolean closeOutputStream = false;

    /**
     * With checkEmpty false any stored non-null value counts as set, even "  "; with checkEmpty
     * true a whitespace-only value counts as unset.
     */
    public boolean isSetOption(String optionName, boolean checkEmpty) {
        String v = (String) options.get(optionName);
        if (v == null) {
            return false;
        }
        if (!checkEmpty) {
            return true;
        }
        if (v.trim().length() == 0) {
            return false;
        }
        return true;
    }

    public void setOption(String optionName, String optionValue) {
        options.put(optionName, optionValue);
    }

    public String getOption(String optionName) {
        return (String) options.get(optionName);
    }

    public boolean isCloseInputStream() {
        return closeInputStream;
    }

    public void setCloseInputStream(boolean closeInputStream) {
        this.closeInputStream = closeInputStream;
    }

    public boolean isCloseOutputStream() {
        return closeOutputStream;
    }

    public void setCloseOutputStream(boolean closeOutputStream) {
        this.closeOutputStream = closeOutputStream;
    }

    public boolean getOptionAsBoolean(String optionName, boolean defaultValue) throws TCIException {
        String optionValue = getOption(optionName);
        if (optionValue == null || optionValue.trim().length() == 0) {
            return defaultValue;
        } else {
            optionValue = optionValue.trim();
            // Matching is exact and case-sensitive after trimming, so " true " gives true but
            // "TRUE" throws.
            if ("true".equals(optionValue)) {
                return true;
            }
            if ("false".equals(optionValue)) {
                return false;
            }
            throw new TCIException("选项[" + optionName + "]的值只能是:true或者false,现在是:" + optionValue);
        }
    }

    public int getOptionAsInt(String optionName, int defaultValue) throws TCIException {
        String optionValue = getOption(optionName);
        if (optionValue == null || optionValue.trim().length() == 0) {
            return defaultValue;
        } else {
            optionValue = optionValue.trim();
            try {
                // For example " 30 " returns 30, while "30s" raises NumberFormatException,
                // rethrown as TCIException with the cause kept.
                return Integer.parseInt(optionValue);
            } catch (NumberFormatException e) {
                throw new TCIException("选项[" + optionName + "]的值必须是整型,现在为:" + optionValue, e);
            }
        }
    }

    /**
     * Declared last but initialized with the instance, so the map exists before any method reads
     * it.
     */
    private Map options = new HashMap();
}
