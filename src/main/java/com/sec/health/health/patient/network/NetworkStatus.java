/*
 * Shared mutable connectivity status field, with two named constant values for it.
 */
package com.sec.health.health.patient.network;

public class NetworkStatus {
    public final static int AVAILABLE = 1;
    public final static int UNVAILABLE = 0;
    public static int status;
}
