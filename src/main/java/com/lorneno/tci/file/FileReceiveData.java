/*
 * Holds one file name, given to the constructor or the setter and read back through the getter.
 */
package com.lorneno.tci.file;

public class FileReceiveData {
	private String fileName;

	public FileReceiveData(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * Leaves fileName null until setFileName is called.
	 */
	public FileReceiveData() {
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
