package com.zallador.applicationmain.controller;

import java.io.IOException;

/**
 * This interface is used to define methods for controlling the navigation
 * between pages. For concrete use cases see child classes implementations.
 * 
 */
public interface NavigationControllable {

	/**
	 * Called by the footer's Back and Next buttons on the current page's controller.
	 */
	public void back() throws IOException;

	public void next();
}
