/*
 * Plays short clips through one SoundPool on the music stream, at most four at once. Callers
 * register raw ids with addSound, which stores the pool's sample id, then play by raw id; release
 * frees the pool. Each method catches and prints exceptions rather than throwing.
 */
package com.solvorio.games.tangram.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Utility class that manages short audio plays based on SoundPool.
 *
 */
public class SoundPoolUtil {

		private SoundPool soundPool;
		private HashMap<Integer, Integer> soundMap;
		private Context context;
		private AudioManager audioManager;
		// Maximum sound stream.
		private static final int MAX_STREAMS = 4;

		public SoundPoolUtil(Context context) {
			try {
				this.context = context;
				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				soundMap = new HashMap<Integer, Integer>();

				soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void addSound(int rawId) {
			try {
				soundMap.put(rawId, soundPool.load(context, rawId, 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void playSound(int rawId) {
			try {
				float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Current level over maximum gives a 0 to 1 volume, e.g. 6 of 15 gives 0.4 for
				// both channels.
				streamVolume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				// An id never passed to addSound makes the unboxing of null throw, which is
				// caught, so nothing plays.
				soundPool.play(soundMap.get(rawId), streamVolume, streamVolume, 1, 0, 1f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void release() {
			try {
				soundPool.release();
				soundPool = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
}
