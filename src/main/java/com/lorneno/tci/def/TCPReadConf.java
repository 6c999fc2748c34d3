/*
 * Validates a read mode and its value in the constructor and stores the parsed result in public
 * fields: fix needs a positive integer length, dynamic hands the value to HeadModel, by_end_bytes
 * turns a comma-separated list into bytes, and eof ignores the value. Fields the mode does not set
 * keep their defaults of -1 or null.
 */
package com.lorneno.tci.def;

public class TCPReadConf {
    public String mode;
    public int length = -1;
    public HeadModel headModel = null;
    public byte[] endBytes = null;

    public TCPReadConf(String mode, String value) {
        // Mode matching is case-sensitive, and a null mode falls through to the final else and
        // throws.
        if ("eof".equals(mode)) {
            this.mode = "eof";
        } else if ("fix".equals(mode)) {
            this.mode = "fix";
            //数字大于0
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("ReadConf配置为fix,那么,value必须为大于0的整数,而现在为:" + value);
            }
            try {
                length = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("ReadConf配置为fix,那么,value必须为大于0的整数,而现在为:" + value);
            }
            if (length <= 0) {
                throw new IllegalArgumentException("ReadConf配置为fix,那么,value必须为大于0的整数,而现在为:" + value);
            }
        } else if ("dynamic".equals(mode)) {
            this.mode = "dynamic";
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("ReadConf配置为dynamic,那么,必须设置value,现在为:" + value);
            }
            headModel = new HeadModel(value);
        } else if ("by_end_bytes".equals(mode)) {
            this.mode = "by_end_bytes";
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException("ReadConf配置为by_end_bytes,那么,必须设置value,现在为:" + value);
            }
            String[] parts = value.split(",");
            endBytes = new byte[parts.length];
            for (int i = 0; i < parts.length; i++) {
                // Integer.decode reads hex, octal or decimal, so "0x0d,0x0a" gives {13, 10}; a
                // malformed part throws NumberFormatException.
                endBytes[i] = Integer.decode(parts[i]).byteValue();
            }
        } else {
            throw new IllegalArgumentException("ReadConf的mode不支持,mode的值:" + mode);
        }
    }

}
