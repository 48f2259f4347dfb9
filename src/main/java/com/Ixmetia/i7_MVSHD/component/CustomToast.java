package com.Ixmetia.i7_MVSHD.component;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: a plain Toast with the message and duration given.
 */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
