/*
 * Callback that receives the folder string of a clicked audio item.
 */
package com.garlato.silkaudioeffects.listener;

public interface AudioLoadFolderClickListener {
	public void audioFolderItemClick(String folder);
}
