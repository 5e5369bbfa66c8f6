/*
 * Dialog subclass whose themed constructor fills it with the custom_dialog layout; the other two
 * constructors only pass their arguments to Dialog.
 */
package com.driver.funnflydriver;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class CustomLoader extends Dialog {

	public CustomLoader(Context context) {
		super(context);
	}
	
	public CustomLoader(Context context,int mTheme) {
		super(context,mTheme);
		setContentView(R.layout.custom_dialog);
	}

	public CustomLoader(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

}
