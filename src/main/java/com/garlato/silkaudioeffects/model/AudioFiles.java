package com.garlato.silkaudioeffects.model;

/**
 * One audio file from the MediaStore. The album groups files in the picker.
 */
public class AudioFiles {

	String title;
	String artist;
	String path;
	String album;
	String duration;

	public AudioFiles(String title, String artist, String path, String album, String duration) {
		this.title = title;
		this.artist = artist;
		this.path = path;
		this.album = album;
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public String getAlbum() {
		return album;
	}
}
