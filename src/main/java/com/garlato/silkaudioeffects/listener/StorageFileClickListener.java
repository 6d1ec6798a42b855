/*
 * Callbacks for item, play, share and delete clicks, each receiving the row position.
 */
package com.garlato.silkaudioeffects.listener;

public interface StorageFileClickListener {
	public void storageFileItemClick(int position);

	public void storageFilePlayClick(int position);

	public void storageFileShareClick(int position);

	public void storageFileDeleteClick(int position);
}
