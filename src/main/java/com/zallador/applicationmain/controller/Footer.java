/*
 * Footer navigation: page index constants, the Back and Next buttons, and stepping the current
 * page.
 */
package com.zallador.applicationmain.controller;

import javafx.scene.control.Button;

public interface Footer {
	int HOME_PAGE = 0;
	int COLLECTOR_HOME_PAGE = 1;
	int COLLECTOR_COLLECT_PAGE = 2;
	int CONFIG_EDITOR_PAGE = 3;
		
	public Button getBackButton();
	
	public Button getNextButton();
	
	public void incrementPage();
	
	public void decrementPage();
}
