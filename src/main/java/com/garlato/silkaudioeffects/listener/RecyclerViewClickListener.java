/*
 * Callbacks for four kinds of click on a list row, each receiving the row's position.
 */
package com.garlato.silkaudioeffects.listener;

public interface RecyclerViewClickListener {
	public void recyclerViewPlayClick(int position);

	public void recyclerViewShareClick(int position);

	public void recyclerViewSaveClick(int position);

	public void recyclerViewImageClick(int position);
}
