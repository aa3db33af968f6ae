/*
 * Callback interface with a single no-argument method, onEditClick.
 */
package com.sec.health.health.patient.interfaces;

public interface Listener {
	public void onEditClick();
}
