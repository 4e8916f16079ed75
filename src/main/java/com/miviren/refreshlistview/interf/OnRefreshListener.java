package com.miviren.refreshlistview.interf;

/**
 * Told by RefreshListView when the list has been scrolled to its end.
 */
public interface OnRefreshListener {

	/**
	 * Load the next page; call RefreshListView.hideFooterView when it has arrived.
	 */
	void onLoadingMore();
}
