package com.solrilix.baidu.host;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host part, the radio's outbox: Robolectric's SmsManager keeps only the last text sent; this
 * keeps each one, as "number text", from the Host's start on.
 */
@Implements(SmsManager.class)
public class ShadowHostSmsManager extends ShadowSmsManager {
	public static final List<String> sent = new ArrayList<String>();

	@Implementation
	@Override
	protected void sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
		sent.add(destinationAddress + " " + text);
	}
}
