package com.solrilix.baidu.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host part, the radio's outbox: Robolectric's SmsManager keeps only the last text sent; this
 * keeps each one, as "number text", from the Host's start on. A text from an app of an earlier
 * test (its timers still run in this JVM) is not this device's and is dropped.
 */
@Implements(SmsManager.class)
public class ShadowHostSmsManager extends ShadowSmsManager {
	public static final List<String> sent = new ArrayList<String>();

	@Implementation
	@Override
	protected void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		if (sentIntent != null && shadowOf(sentIntent).getSavedContext().getApplicationContext() != RuntimeEnvironment.getApplication())
			return;
		super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		sent.add(destinationAddress + " " + text);
	}
}
