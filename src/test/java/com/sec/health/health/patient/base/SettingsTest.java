package com.sec.health.health.patient.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void autoLoginIsKeptInSettingsProvider() {
        assertFalse(Settings.isAutoLogin());
        Settings.updateAutoLogin(true);
        assertTrue(Settings.isAutoLogin());
        Settings.updateAutoLogin(false);
        assertFalse(Settings.isAutoLogin());
    }
}
