/*
 * Holds one shared reference per page controller so controllers can reach each other. GuiLauncher
 * registers the header, footer and collector home controllers at startup. Each getter returns null
 * until its setter has run, and a later setter call replaces the earlier reference. No access is
 * synchronized.
 */
package com.zallador.applicationmain.controller.impl;

import com.zallador.collector.controller.impl.CollectorHomeController;
import com.zallador.collector.controller.impl.CollectorMainController;
import com.zallador.configeditor.controller.impl.EditorController;

/**
 * The purpose of this class is to hold references to the existing controllers
 * so they can be accessed from different locations and share data between them.
 *
 */
public class Controllers {
	private HeaderController headerController;
	private FooterController footerController;
	private CollectorHomeController collectorHomeController;
	private CollectorMainController collectorMainController;
	private EditorController editorController;
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private Controllers () {
	}
	
	/**
	 * Initialization-on-demand holder: the JVM creates INSTANCE once, thread-safely, when
	 * getInstance first touches this class.
	 */
	private static class ControllersHolder {
        final static Controllers INSTANCE = new Controllers();
    }

    public static Controllers getInstance() {
        return ControllersHolder.INSTANCE;
    }
	
    public FooterController getFooterController() {
		return footerController;
	}

	public void setFooterController(FooterController footerController) {
		this.footerController = footerController;
	}

	public HeaderController getHeaderController() {
		return headerController;
	}

	public void setHeaderController(HeaderController headerController) {
		this.headerController = headerController;
	}
	
	public CollectorHomeController getCollectorHomeController() {
		return collectorHomeController;
	}

	public void setCollectorHomeController(CollectorHomeController collectorHomeController) {
		this.collectorHomeController = collectorHomeController;
	}

	public CollectorMainController getCollectorMainController() {
		return collectorMainController;
	}

	public void setCollectorMainController(CollectorMainController collectorMainController) {
		this.collectorMainController = collectorMainController;
	}
	
	public void setEditorController(EditorController editorController) {
		this.editorController = editorController;		
	}

	public EditorController getEditorController() {
		return editorController;
	}
}
