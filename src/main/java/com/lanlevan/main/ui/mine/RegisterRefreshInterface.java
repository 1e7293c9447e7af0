/*
 * Declares the contract for registering and removing list-refresh listeners by tag.
 */
package com.lanlevan.main.ui.mine;

public interface RegisterRefreshInterface {
	
	public void setOnListFragmentRefreshListener(OnListFragmentRefreshListener listener, String tag);
	
	public void removeListeners(String tag);
	

}
