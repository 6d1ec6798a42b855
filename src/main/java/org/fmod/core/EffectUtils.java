/*
 * Declares a Java binding to native audio code. Every method is native, so its body comes from a
 * library linked through JNI, and calling one before that library is loaded throws
 * UnsatisfiedLinkError. effect and saveaudio take an input path and an int mode chosen from the
 * MODE_ constants. getMySets passes eighteen float parameters, while play, pause and release take
 * none.
 */
package org.fmod.core;

/**
 * The methods are instance natives, so callers need an EffectUtils object even though it holds no
 * Java fields.
 */
public class EffectUtils {




    // MySets
    public native void getMySets(float chorusMix, float chorusRate, float chorusDepth, float distortion, float echoDelay,
                          float echoFeedback, float gain, float flangeMix, float flangeDepth, float flangeRate,
                          float itechoWetdrymix, float itechoFeedback, float releaseTime, float pitch, float tremoloFrequency,
                          float tremoloDepth, float tremoloSkew, float tremoloSpread);

    // Effects
    public native void effect(String input, int mode);

    // Actions
    public native void play();

    public native void pause();

    /**
     * Takes both an input and an output path along with the same mode values as effect.
     */
    public native void saveaudio(String input, String output, int mode);

    public native void release();


    /**
     * Mode values run from 0 to 42 without gaps; the native side receives only the int, so the
     * numbers, not the names, are what must stay fixed.
     */
    public static final int MODE_MYSETS = 0;
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SPEEDUP = 2;
    public static final int MODE_SPEEDDOWN = 3;
    public static final int MODE_LITTLE = 4;
    public static final int MODE_BIGMAN = 5;
    public static final int MODE_GNOME = 6;
    public static final int MODE_IN_CAVE = 7;
    public static final int MODE_CHORUS = 8;
    public static final int MODE_DARTHVADER = 9;
    public static final int MODE_ALIEN = 10;
    public static final int MODE_ECHO = 11;
    public static final int MODE_YETI = 12;
    public static final int MODE_MOUSE = 13;
    public static final int MODE_ANT = 14;
    public static final int MODE_WIND = 15;
    public static final int MODE_BUBBLES = 16;
    public static final int MODE_SWIRL = 17;
    public static final int MODE_ELF = 18;
    public static final int MODE_ASTRONAUT = 19;
    public static final int MODE_BATHROOM = 20;
    public static final int MODE_CARTOON = 21;
    public static final int MODE_CYBORG = 22;
    public static final int MODE_RADIO = 23;
    public static final int MODE_DEMON = 24;
    public static final int MODE_ONAIR = 25;
    public static final int MODE_CLASSROOM = 26;
    public static final int MODE_BOY = 27;
    public static final int MODE_MONSTER = 28;
    public static final int MODE_SQUIRREL = 29;
    public static final int MODE_GOBLIN = 30;
    public static final int MODE_CANYON = 31;
    public static final int MODE_HALL = 32;
    public static final int MODE_TV = 33;
    public static final int MODE_EMPTYROOM = 34;
    public static final int MODE_OLDMAN = 35;
    public static final int MODE_OLDWOMAN = 36;
    public static final int MODE_MAN = 37;
    public static final int MODE_ROBOT = 38;
    public static final int MODE_TUNNEL = 39;
    public static final int MODE_TELEPHONE = 40;
    public static final int MODE_CONCERTHALL = 41;
    public static final int MODE_HOLE = 42;

}
