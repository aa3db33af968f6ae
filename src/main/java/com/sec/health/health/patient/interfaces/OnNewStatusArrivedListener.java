/*
 * Callback that receives a status-type string, plus two string constants implementers can compare
 * that argument against.
 */
package com.sec.health.health.patient.interfaces;

public interface OnNewStatusArrivedListener {

    String REQUEST_ME = "request_me";
    String FRIEND_AGREE = "friend_agree";

    public void onNewStatusArrived(String newStatusType);
}
