/*
 * Holds shared string keys for the preferences file and ads-off flag, plus slash-prefixed paths
 * for record and effect folders.
 */
package com.garlato.silkaudioeffects.utils;

public class Constants {

    public static final String PREFS_NAME = "SilkAudioEffects_Prefs";
    public static final String PREFS_ADS_OFF = "SilkAudioEffects_AdsOff";

    public static final String RECORDS_FOLDER = "/SilkAudio Effects/SilkAudio Effects Records";
    public static final String EFFECTS_FOLDER = "/SilkAudio Effects/SilkAudio Effects Effects";

}
