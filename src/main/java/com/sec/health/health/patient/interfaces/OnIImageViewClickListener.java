/*
 * Callback interface whose single method receives one String key.
 */
package com.sec.health.health.patient.interfaces;

public interface OnIImageViewClickListener {
    public void onIImageViewClick(String qiniuKey);
}
