package com.elvator.dmvoice.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class SoundPlayer
{
	public SoundPlayer(Context context)
	{
		// Both instances are created and discarded; nothing is kept.
		new SparseIntArray();
		// Allows up to ten simultaneous streams on the music stream.
		new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
	}
}
