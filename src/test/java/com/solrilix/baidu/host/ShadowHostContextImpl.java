package com.solrilix.baidu.host;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part: Robolectric refuses every implicit service intent, where the system refuses them
 * only from apps that target Lollipop or later. This app targets an older SDK and starts its
 * service by action.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowHostContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
