package com.sina.cwd;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/** The host's SmsManager as a phone has it: its SIM's subscription is the one for SMS. */
@Implements(SmsManager.class)
public class ShadowDeviceSmsManager extends ShadowSmsManager {
    /**
     * Gives the default SMS subscription, so code that reads this manager's subscription id sees
     * the same one a phone would.
     */
    @Implementation
    protected int getSubscriptionId() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }
}
