/*
 * Callback that receives the file string of a clicked audio item.
 */
package com.garlato.silkaudioeffects.listener;

public interface AudioLoadFileClickListener {
	public void audioFileItemClick(String file);
}
