/*
 * The constructor only obtains the "music_preference" preferences file in private mode and keeps
 * no reference to it.
 */
package com.pelnotra.bassbooster.utils;

import android.content.Context;

public class MusicPreferences {

	public MusicPreferences(final Context context) {
		context.getSharedPreferences("music_preference", Context.MODE_PRIVATE);
	}
}
