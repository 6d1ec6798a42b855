/*
 * Holds one list row's image value, name and three button ids, all set in the constructor and read
 * through getters.
 */
package com.garlato.silkaudioeffects.model;

public class DataModel {

	int image;
	String itemName;
	int btnPlayId;
	int btnShareId;
	int btnSaveId;

	/**
	 * Stores the name argument as itemName, which getName returns.
	 */
	public DataModel(int image, String name, int btnPlay_id, int btnShare_id, int btnSave_id) {
		this.image = image;
		itemName = name;
		btnPlayId = btnPlay_id;
		btnShareId = btnShare_id;
		btnSaveId = btnSave_id;
	}

	public int getImage() {
		return image;
	}

	public String getName() {
		return itemName;
	}

	public int getBtnPlayId() {
		return btnPlayId;
	}

	public int getBtnShareId() {
		return btnShareId;
	}

	public int getBtnSaveId() {
		return btnSaveId;
	}
}
