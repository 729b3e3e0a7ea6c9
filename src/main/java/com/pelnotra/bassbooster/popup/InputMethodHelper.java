/*
 * Asks the system input method to show the soft keyboard for a view, either at once or after a
 * delay posted to the view's own queue; a null view or missing service is ignored.
 */
package com.pelnotra.bassbooster.popup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodHelper {
	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showKeyboardDelayed(final View view, long delay) {
		if (view == null) return;
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard(view);
			}
		}, delay);
	}
}
