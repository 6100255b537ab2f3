/*
 * An image view that can make itself pulse by fading its opacity up and down, switched on or off
 * through set_animation.
 */
package com.solrilix.baidu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class StateFlash extends ImageView {
	private Animation myAnimation_Alpha;

	public StateFlash(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fades from 20% to full opacity over 300 ms, then back again, repeating without end while
		// the animation stays attached.
		myAnimation_Alpha = new AlphaAnimation(0.2f, 1.0f);
		myAnimation_Alpha.setDuration(300);
		myAnimation_Alpha.setRepeatCount(Animation.INFINITE);
		myAnimation_Alpha.setRepeatMode(Animation.REVERSE);
	}

	public void set_animation(boolean animation) {
		if (animation) {
			this.setAnimation(myAnimation_Alpha);
			myAnimation_Alpha.startNow();
		} else
			this.setAnimation(null);
	}
}
