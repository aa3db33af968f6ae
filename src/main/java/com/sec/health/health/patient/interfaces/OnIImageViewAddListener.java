/*
 * Callback interface with a single no-argument method, onIImageVewAdd.
 */
package com.sec.health.health.patient.interfaces;

public interface OnIImageViewAddListener {
    public void onIImageVewAdd();
}
