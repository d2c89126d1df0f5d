/*
 * The app's on/off switch. It is a CheckBox, so the shared setCheck helpers that cast to
 * CheckBox work on it too.
 */
package org.melmemex.battery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class Switch extends CheckBox {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
