package com.garlato.silkaudioeffects.model;

/**
 * One file of the records or effects folder: the name a row shows and the path it acts on.
 */
public class StorageFile {

	String fileName;
	String filePath;

	public StorageFile(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}
}
