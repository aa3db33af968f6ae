package com.sec.health.health.patient;

import com.sec.health.health.patient.vitamio.ui.record.MediaRecorderActivity;

/**
 * arm64设备上的录像页，与MediaRecorderActivity相同
 */
public class RecorderVideoActivity extends MediaRecorderActivity {}
