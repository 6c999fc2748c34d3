package com.lorneno.tci.file;

import java.util.Map;

/**
 * Carries the name of a file to send and the values of its record.
 */
public class FileSendData {
	private String fileName;
	private Map data;

	/**
	 * Both are stored as given without copying, so later changes to data stay visible.
	 */
	public FileSendData(String fileName, Map data) {
		this.fileName = fileName;
		this.data = data;
	}

	public String getFileName() {
		return fileName;
	}

	public Map getData() {
		return data;
	}
}
