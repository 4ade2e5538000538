/*
 * Lets page controllers change the header title and show or hide the About button.
 */
package com.zallador.applicationmain.controller;

public interface Header {

	public void setTitle(String title);
	
	public void setAboutVisible(boolean visible);
}
