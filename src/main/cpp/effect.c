/* The app's effect engine for org.fmod.core.EffectUtils (JNI). */
#include <jni.h>
