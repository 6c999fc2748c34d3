/*
 * Declares a class with no fields or methods.
 */
package com.lorneno.tci.def;

public class TCPWriteConf {

}
