/*
 * Marks page controllers whose data the footer's Export button can export.
 */
package com.zallador.applicationmain.controller;

public interface ExportCapable {

	public void export();
}
