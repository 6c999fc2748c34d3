/*
 * Declares a Thread subclass that adds no fields or methods of its own.
 */
package com.lorneno.tci.server;

public class ServerThread extends Thread {
	
	

}
