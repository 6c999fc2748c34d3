package com.lorneno.tci;

import weblogic.wtc.jatmi.FldTbl;

/**
 * The test deployment's FML32 field table: the ids of the fields its definitions name.
 */
public class BankFields implements FldTbl {
    /**
     * These ids must match the fields the test buffers carry. FindInfoTest reads ACCOUNT to name
     * the datagram.
     */
    public static final int ACCOUNT = 101;
    public static final int AMOUNT = 102;
    public static final int MONTHS = 103;
    /**
     * One field per FML32 type, numbered from 201.
     */
    public static final int F_CARRAY = 201;
    public static final int F_CHAR = 202;
    public static final int F_DECIMAL = 203;
    public static final int F_DOUBLE = 204;
    public static final int F_FLOAT = 205;
    public static final int F_SHORT = 206;
    public static final int F_INT = 207;
    public static final int F_LONG = 208;
    public static final int F_STRING = 209;
}
