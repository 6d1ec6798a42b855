/*
 * Static hook that passes an audio-complete notice to the EffectsActivity instance.
 */
package com.garlato.silkaudioeffects.model;

import com.garlato.silkaudioeffects.EffectsActivity;

public class AudioComplete {

	public static void audioComplete() {
		EffectsActivity.getInstance().audioPlayComplete();
	}
}
