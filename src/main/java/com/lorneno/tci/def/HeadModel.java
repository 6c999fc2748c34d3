/*
 * Parses a comma-separated configuration string into public fields: part one is a non-negative
 * start index, part two is include or exclude, part three is a signed extra byte count, and part
 * four picks fix or separator. In fix mode part five is a positive length and part six a padding
 * mode of no, left or right, with part seven a padding byte unless the mode is no. In separator
 * mode every part from the fifth on becomes a separator byte. Any bad part throws
 * IllegalArgumentException.
 */
package com.lorneno.tci.def;

public class HeadModel {
    /**
     * These defaults mark values the chosen mode leaves unset: length and complementMode stay
     * unset in separator mode, and complementChar stays -1 when the padding mode is no.
     */
    public int length = -1;
    public String complementMode = null;
    public boolean isFix = false;
    public boolean isInclude = false;
    public byte complementChar = -1;
    public int startIndex = 0;
    public int extraByteSize = 0;
    public byte[] separatorChars = null;

    public HeadModel(String conf) {
        String[] parts = conf.split(",");
        // Five parts is the floor for both modes, and String.split drops trailing empty strings,
        // so "0,include,2,fix,4," counts as five.
        if (parts.length < 5) {
            throw new IllegalArgumentException("HeadMode的配置字符串最少为5部分(使用逗号分隔),现在为:" + conf);
        }
        String part = parts[0];
        startIndex = Integer.parseInt(part);

        if (startIndex < 0) {
            throw new IllegalArgumentException("HeadModel配置错误,第一部分为开始的index,必须大于等于0,现在为:" + startIndex);
        }
        part = parts[1];
        if (part.equals("include")) {
            isInclude = true;
        } else if (part.equals("exclude")) {
            isInclude = false;
        } else {
            throw new IllegalArgumentException("HeadMode的配置第二部分必须为:include或者exclude,现在为:" + part);
        }
        part = parts[2];
        // Not range-checked, so negatives such as -2 are accepted.
        extraByteSize = Integer.parseInt(part);
        part = parts[3];
        if (part.equals("fix")) {
            isFix = true;
        } else if (part.equals("separator")) {
            isFix = false;
        } else {
            throw new IllegalArgumentException("HeadMode的配置第四部分必须为:fix,或者separator,现在为:" + part);
        }
        if (isFix) {
            //读取第5部分
            part = parts[4];
            length = Integer.parseInt(part);
            if (length <= 0) {
                throw new IllegalArgumentException("HeadModel的配置第五部分配置错误,使用了定长,则配置的长度必须大于0,现在为:" + part);
            }
            //读取第6部分
            if (parts.length < 6) {
                throw new IllegalArgumentException("HeadModel的配置错误,使用了定长,那么,必须配置是否需要补齐(no,left,right)");
            }
            complementMode = parts[5];
            if (!"no".equals(complementMode)) {
                if (!"left".equals(complementMode) && !"right".equals(complementMode)) {
                    throw new IllegalArgumentException("HeadModel的配置错误,使用了定长,但是配置的补齐模式不支持,可以的值为(no,left,right),现在的为:" + complementMode);
                }
                if (parts.length < 7) {
                    throw new IllegalArgumentException("HeadModel的配置错误,使用了定长,且需要补齐,那么,必须配置补齐的字符(使用16进制,如:0x0d)");
                }
                // Integer.decode accepts hex, octal or decimal, and byteValue keeps the low eight
                // bits, so 0x0d gives 13 and 0xff gives -1.
                complementChar = Integer.decode(parts[6]).byteValue();
            }

        } else {
            // Since at least five parts exist, this array has at least one entry;
            // "0,exclude,-2,separator,0x0d,0x03" yields {13, 3}.
            separatorChars = new byte[parts.length - 4];
            for (int i = 4; i < parts.length; i++) {
                separatorChars[i - 4] = Integer.decode(parts[i]).byteValue();
            }
        }

    }

    /**
     * Prints the parsed fields for a fixed unpadded, a fixed left-padded and a separator
     * configuration.
     */
    public static void main(String[] args) {
        HeadModel hm = new HeadModel("0,include,2,fix,4,no");
        System.out.println(hm.startIndex);
        System.out.println(hm.isInclude);
        System.out.println(hm.extraByteSize);
        System.out.println(hm.isFix);
        System.out.println(hm.length);
        System.out.println(hm.complementMode);
        System.out.println(hm.complementChar);
        System.out.println("==============");

        hm = new HeadModel("0,exclude,-2,fix,4,left,0x0d");
        System.out.println(hm.startIndex);
        System.out.println(hm.isInclude);
        System.out.println(hm.extraByteSize);
        System.out.println(hm.isFix);
        System.out.println(hm.length);
        System.out.println(hm.complementMode);
        System.out.println(hm.complementChar);
        System.out.println("================");
        hm = new HeadModel("0,exclude,-2,separator,0x0d,0x03");
        System.out.println(hm.startIndex);
        System.out.println(hm.isInclude);
        System.out.println(hm.extraByteSize);
        System.out.println(hm.isFix);
        System.out.println(hm.separatorChars[0] + " " + hm.separatorChars[1]);
        System.out.println("================");
    }
}
