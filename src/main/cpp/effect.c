/*
 * The app's effect engine behind org.fmod.core.EffectUtils (JNI).
 *
 * It does the work that the app asked of FMOD's engine, which is not to be had here (stubs/ holds
 * FMOD's stand-ins): it reads the input, applies effect `mode` (one table row per mode over the
 * processing below), and either writes a 16-bit PCM WAV or plays the result on the device
 * stand-in: a clock that runs for the processed audio's length in real time, which pause() stops,
 * play() resumes and release() ends.
 *
 * Input: a WAV file (RIFF, 16-bit PCM, mono or stereo, any rate) by path, or
 * file:///android_asset/NAME, read from the app's assets through the Context that FMOD.init
 * received. Other formats need FMOD's decoders, which are not here: such input fails to open, and
 * nothing is written or played.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define ASSET_PREFIX "file:///android_asset/"
#define MAX_TAIL_SECONDS 10.0

/* One effect's settings. A field left 0 leaves its stage out; speed and pitch 0 mean 1 (as is). */
typedef struct {
    float speed;                                   /* playback rate: changes length and pitch */
    float pitch;                                   /* pitch ratio, keeping the length */
    float highpass, lowpass;                       /* cut-off, Hz */
    float distortion;                              /* 0 to 1 */
    float chorus_mix, chorus_rate, chorus_depth;   /* %, Hz, % of the 40 ms delay */
    float flange_mix, flange_depth, flange_rate;   /* %, 0 to 1 (of 5 ms), Hz */
    float tremolo_frequency, tremolo_depth, tremolo_skew, tremolo_spread; /* Hz, 0-1, -1-1, -1-1 */
    float echo_delay, echo_feedback;               /* ms, % */
    float itecho_mix, itecho_feedback, itecho_delay; /* %, %, ms (0: 250 ms) */
    float gain;                                    /* dB */
    float release_time;                            /* the limiter's, ms (0: 10 ms) */
} Effect;

/* Indexed by EffectUtils.MODE_*; row 0 (My Sets) is filled by getMySets. */
static Effect effects[43] = {
    [2] = {.speed = 1.5f},                                                  /* speed up */
    [3] = {.speed = 0.7f},                                                  /* speed down */
    [4] = {.pitch = 1.6f},                                                  /* little */
    [5] = {.pitch = 0.75f},                                                 /* big man */
    [6] = {.pitch = 1.8f, .lowpass = 6000},                                 /* gnome */
    [7] = {.echo_delay = 120, .echo_feedback = 55, .lowpass = 5000},        /* in cave */
    [8] = {.chorus_mix = 50, .chorus_rate = 0.8f, .chorus_depth = 30},      /* chorus */
    [9] = {.pitch = 0.7f, .distortion = 0.2f, .itecho_mix = 20, .itecho_feedback = 20, .itecho_delay = 40}, /* darth vader */
    [10] = {.pitch = 1.2f, .flange_mix = 70, .flange_depth = 1, .flange_rate = 2}, /* alien */
    [11] = {.echo_delay = 350, .echo_feedback = 40},                        /* echo */
    [12] = {.pitch = 0.6f, .lowpass = 3000},                                /* yeti */
    [13] = {.pitch = 2.0f},                                                 /* mouse */
    [14] = {.pitch = 2.2f, .highpass = 800},                                /* ant */
    [15] = {.flange_mix = 60, .flange_depth = 1, .flange_rate = 0.2f, .tremolo_frequency = 0.5f, .tremolo_depth = 0.6f}, /* wind */
    [16] = {.tremolo_frequency = 12, .tremolo_depth = 1, .chorus_mix = 40, .chorus_rate = 3, .chorus_depth = 50}, /* bubbles */
    [17] = {.flange_mix = 80, .flange_depth = 1, .flange_rate = 0.3f},     /* swirl */
    [18] = {.pitch = 1.4f, .chorus_mix = 30, .chorus_rate = 1, .chorus_depth = 20}, /* elf */
    [19] = {.highpass = 300, .lowpass = 3500, .echo_delay = 80, .echo_feedback = 30}, /* astronaut */
    [20] = {.echo_delay = 60, .echo_feedback = 50},                         /* bathroom */
    [21] = {.speed = 1.3f, .pitch = 1.3f},                                  /* cartoon */
    [22] = {.flange_mix = 60, .flange_depth = 0.5f, .distortion = 0.3f},    /* cyborg */
    [23] = {.highpass = 500, .lowpass = 3500, .distortion = 0.2f},          /* radio */
    [24] = {.pitch = 0.6f, .distortion = 0.4f, .echo_delay = 150, .echo_feedback = 30}, /* demon */
    [25] = {.highpass = 300, .lowpass = 5000, .gain = 3},                   /* on air */
    [26] = {.itecho_mix = 30, .itecho_feedback = 30, .itecho_delay = 80},   /* classroom */
    [27] = {.pitch = 1.3f},                                                 /* boy */
    [28] = {.pitch = 0.5f, .distortion = 0.3f},                             /* monster */
    [29] = {.pitch = 1.9f, .speed = 1.1f},                                  /* squirrel */
    [30] = {.pitch = 1.5f, .distortion = 0.3f},                             /* goblin */
    [31] = {.echo_delay = 700, .echo_feedback = 50},                        /* canyon */
    [32] = {.itecho_mix = 40, .itecho_feedback = 50, .itecho_delay = 150},  /* hall */
    [33] = {.highpass = 400, .lowpass = 4000, .chorus_mix = 20, .chorus_rate = 0.5f, .chorus_depth = 10}, /* tv */
    [34] = {.itecho_mix = 40, .itecho_feedback = 40, .itecho_delay = 60},   /* empty room */
    [35] = {.pitch = 0.85f, .tremolo_frequency = 6, .tremolo_depth = 0.3f}, /* old man */
    [36] = {.pitch = 1.15f, .tremolo_frequency = 6, .tremolo_depth = 0.3f}, /* old woman */
    [37] = {.pitch = 0.85f},                                                /* man */
    [38] = {.echo_delay = 12, .echo_feedback = 70, .distortion = 0.1f},     /* robot */
    [39] = {.echo_delay = 180, .echo_feedback = 60, .lowpass = 2500},       /* tunnel */
    [40] = {.highpass = 400, .lowpass = 3400},                              /* telephone */
    [41] = {.itecho_mix = 50, .itecho_feedback = 60, .itecho_delay = 250},  /* concert hall */
    [42] = {.echo_delay = 90, .echo_feedback = 70, .lowpass = 1500},        /* hole */
};

/* ---- Audio in memory: one float buffer a channel ---- */

typedef struct {
    int channels, rate;
    long frames;
    float *data[2];
} Audio;

static void audio_free(Audio *audio) {
    for (int c = 0; c < 2; c++) free(audio->data[c]);
    memset(audio, 0, sizeof *audio);
}

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24; }
static uint16_t le16(const unsigned char *p) { return p[0] | p[1] << 8; }

/* Parses a RIFF WAV of 16-bit PCM, mono or stereo. Returns 0, or -1 for anything else. */
static int wav_parse(const unsigned char *bytes, long size, Audio *audio) {
    memset(audio, 0, sizeof *audio);
    if (size < 12 || memcmp(bytes, "RIFF", 4) || memcmp(bytes + 8, "WAVE", 4)) return -1;
    int have_format = 0;
    for (long offset = 12; offset + 8 <= size;) {
        const unsigned char *chunk = bytes + offset;
        long length = le32(chunk + 4), body = offset + 8;
        if (!memcmp(chunk, "fmt ", 4) && length >= 16 && body + 16 <= size) {
            if (le16(chunk + 8) != 1 || le16(chunk + 22) != 16) return -1;
            audio->channels = le16(chunk + 10);
            audio->rate = (int) le32(chunk + 12);
            if (audio->channels < 1 || audio->channels > 2 || audio->rate <= 0) return -1;
            have_format = 1;
        } else if (!memcmp(chunk, "data", 4)) {
            if (!have_format) return -1;
            /* A recorder that stopped early may leave a length past the end of the file. */
            if (length > size - body) length = size - body;
            audio->frames = length / (2 * audio->channels);
            for (int c = 0; c < audio->channels; c++) {
                audio->data[c] = malloc(sizeof(float) * (audio->frames + 1));
                if (!audio->data[c]) { audio_free(audio); return -1; }
                for (long i = 0; i < audio->frames; i++) {
                    audio->data[c][i] = (int16_t) le16(bytes + body + 2 * (i * audio->channels + c)) / 32768.0f;
                }
            }
            return 0;
        }
        offset = body + length + (length & 1);
    }
    return -1;
}

static int wav_write(const char *path, const Audio *audio) {
    FILE *file = fopen(path, "wb");
    if (!file) return -1;
    uint32_t data_size = (uint32_t) (audio->frames * audio->channels * 2);
    uint32_t byte_rate = (uint32_t) audio->rate * audio->channels * 2;
    unsigned char header[44];
    memcpy(header, "RIFF\0\0\0\0WAVEfmt \x10\0\0\0\x01\0\0\0\0\0\0\0\0\0\0\0\0\0\x10\0data\0\0\0\0", 44);
    uint32_t fields32[][2] = {{4, 36 + data_size}, {24, (uint32_t) audio->rate}, {28, byte_rate}, {40, data_size}};
    for (int i = 0; i < 4; i++) for (int b = 0; b < 4; b++) header[fields32[i][0] + b] = fields32[i][1] >> (8 * b);
    header[22] = (unsigned char) audio->channels;
    header[32] = (unsigned char) (audio->channels * 2);
    int ok = fwrite(header, 1, 44, file) == 44;
    for (long i = 0; ok && i < audio->frames; i++) {
        for (int c = 0; c < audio->channels; c++) {
            long sample = lrintf(audio->data[c][i] * 32768.0f);
            sample = sample > 32767 ? 32767 : sample < -32768 ? -32768 : sample;
            unsigned char pair[2] = {(unsigned char) (sample & 0xff), (unsigned char) ((sample >> 8) & 0xff)};
            ok = fwrite(pair, 1, 2, file) == 2;
        }
    }
    if (fclose(file) || !ok) { remove(path); return -1; }
    return 0;
}

/* Reads a file by path, or an asset through the Context that FMOD.init kept. */
static unsigned char *read_input(JNIEnv *env, const char *input, long *size) {
    unsigned char *bytes = NULL;
    *size = 0;
    if (strncmp(input, ASSET_PREFIX, strlen(ASSET_PREFIX))) {
        FILE *file = fopen(input, "rb");
        if (!file) return NULL;
        if (!fseek(file, 0, SEEK_END) && (*size = ftell(file)) > 0 && !fseek(file, 0, SEEK_SET)
                && (bytes = malloc(*size)) && fread(bytes, 1, *size, file) != (size_t) *size) {
            free(bytes);
            bytes = NULL;
        }
        fclose(file);
        return bytes;
    }
    jclass fmod = (*env)->FindClass(env, "org/fmod/FMOD");
    jfieldID field = fmod ? (*env)->GetStaticFieldID(env, fmod, "context", "Landroid/content/Context;") : NULL;
    jobject context = field ? (*env)->GetStaticObjectField(env, fmod, field) : NULL;
    if (!context) { (*env)->ExceptionClear(env); return NULL; }
    jobject assets = (*env)->CallObjectMethod(env, context, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, context), "getAssets", "()Landroid/content/res/AssetManager;"));
    jstring name = (*env)->NewStringUTF(env, input + strlen(ASSET_PREFIX));
    jobject stream = (*env)->CallObjectMethod(env, assets, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, assets), "open", "(Ljava/lang/String;)Ljava/io/InputStream;"), name);
    if ((*env)->ExceptionCheck(env) || !stream) { (*env)->ExceptionClear(env); return NULL; }
    jclass stream_class = (*env)->GetObjectClass(env, stream);
    jmethodID read = (*env)->GetMethodID(env, stream_class, "read", "([B)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 65536);
    for (jint got; (got = (*env)->CallIntMethod(env, stream, read, chunk)) > 0;) {
        unsigned char *grown = realloc(bytes, *size + got);
        if (!grown) break;
        bytes = grown;
        (*env)->GetByteArrayRegion(env, chunk, 0, got, (jbyte *) bytes + *size);
        *size += got;
    }
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); free(bytes); bytes = NULL; }
    (*env)->CallVoidMethod(env, stream, (*env)->GetMethodID(env, stream_class, "close", "()V"));
    (*env)->ExceptionClear(env);
    return bytes;
}

/* ---- Processing, one channel at a time ---- */

/* Linear interpolation; 0 outside the buffer. */
static float at(const float *x, long n, double position) {
    if (position < 0 || position > n - 1) return 0;
    long i = (long) position;
    float f = (float) (position - i);
    return i + 1 < n ? x[i] + f * (x[i + 1] - x[i]) : x[i];
}

static float *resample(float *x, long *n, float speed) {
    long out = *n > 0 ? (long) ((*n - 1) / speed) + 1 : 0;
    float *y = malloc(sizeof(float) * (out + 1));
    for (long i = 0; y && i < out; i++) y[i] = at(x, *n, i * (double) speed);
    free(x);
    *n = out;
    return y;
}

/* Two read heads sweep a 40 ms window at the pitch ratio, each faded in and out, so the length
 * stays. */
static void pitch_shift(float *x, long n, int rate, float ratio) {
    float *in = malloc(sizeof(float) * (n + 1));
    if (!in) return;
    memcpy(in, x, sizeof(float) * n);
    double window = 0.04 * rate;
    for (long i = 0; i < n; i++) {
        double sum = 0;
        for (int head = 0; head < 2; head++) {
            double phase = i * (1.0 - ratio) / window + head * 0.5;
            phase -= floor(phase);
            sum += (1.0 - fabs(2.0 * phase - 1.0)) * at(in, n, i - phase * window);
        }
        x[i] = (float) sum;
    }
    free(in);
}

/* A second-order high- or low-pass (Q 0.707). */
static void filter(float *x, long n, int rate, float cutoff, int highpass) {
    if (cutoff <= 0 || cutoff >= rate / 2.0f) return;
    double w = 2 * M_PI * cutoff / rate, alpha = sin(w) / (2 * M_SQRT1_2), c = cos(w);
    double b1 = highpass ? -(1 + c) : 1 - c, b0 = highpass ? (1 + c) / 2 : (1 - c) / 2;
    double a0 = 1 + alpha, a1 = -2 * c, a2 = 1 - alpha;
    double x1 = 0, x2 = 0, y1 = 0, y2 = 0;
    for (long i = 0; i < n; i++) {
        double y = (b0 * x[i] + b1 * x1 + b0 * x2 - a1 * y1 - a2 * y2) / a0;
        x2 = x1; x1 = x[i]; y2 = y1; y1 = y;
        x[i] = (float) y;
    }
}

/* Chorus and flange: the input mixed with a copy read through a delay swept by a sine. */
static void sweep(float *x, long n, int rate, float mix, float base_ms, float sweep_ms, float hz) {
    float *in = malloc(sizeof(float) * (n + 1));
    if (!in) return;
    memcpy(in, x, sizeof(float) * n);
    float wet = mix / 100.0f;
    for (long i = 0; i < n; i++) {
        double delay = (base_ms + sweep_ms * 0.5 * (1 - cos(2 * M_PI * hz * i / rate))) * rate / 1000.0;
        x[i] = (1 - wet) * in[i] + wet * at(in, n, i - delay);
    }
    free(in);
}

/* Skew moves the loud peak of each cycle earlier or later; spread offsets the second channel. */
static void tremolo(float *x, long n, int rate, const Effect *e, int channel) {
    double peak = 0.5 + 0.49 * e->tremolo_skew;
    for (long i = 0; i < n; i++) {
        double phase = e->tremolo_frequency * i / rate + channel * 0.5 * e->tremolo_spread;
        phase -= floor(phase);
        double t = phase < peak ? 0.5 * phase / peak : 0.5 + 0.5 * (phase - peak) / (1 - peak);
        x[i] *= (float) (1 - e->tremolo_depth * 0.5 * (1 + cos(2 * M_PI * t)));
    }
}

/* Repeats every delay, each feedback times the one before, mixed under the dry signal; the
 * buffer grows until the repeats have died away. */
static float *echo(float *x, long *n, int rate, float delay_ms, float feedback, float dry, float wet) {
    long delay = (long) (delay_ms * rate / 1000.0f);
    if (delay < 1) return x;
    double fb = feedback / 100.0 > 0.99 ? 0.99 : feedback / 100.0;
    double repeats = fb > 0 ? ceil(log(0.001) / log(fb)) : 0;
    long tail = (long) fmin((repeats + 1) * delay, MAX_TAIL_SECONDS * rate);
    float *y = calloc(*n + tail + 1, sizeof(float));
    float *line = calloc(*n + tail + 1, sizeof(float));
    if (!y || !line) { free(y); free(line); return x; }
    for (long i = 0; i < *n + tail; i++) {
        if (i >= delay) line[i] = (i - delay < *n ? x[i - delay] : 0) + (float) fb * line[i - delay];
        y[i] = dry * (i < *n ? x[i] : 0) + wet * line[i];
    }
    free(line);
    free(x);
    *n += tail;
    return y;
}

/* Holds peaks to full scale, letting go at the release time. */
static void limit(float *x, long n, int rate, float release_ms) {
    double coefficient = exp(-1000.0 / ((release_ms > 0 ? release_ms : 10) * rate)), reduction = 1;
    for (long i = 0; i < n; i++) {
        double level = fabs(x[i]), target = level > 1 ? 1 / level : 1;
        reduction = target < reduction ? target : target + (reduction - target) * coefficient;
        x[i] = (float) (x[i] * reduction);
    }
}

static float *process(float *x, long *n, int rate, const Effect *e, int channel) {
    if (e->speed > 0 && e->speed != 1 && x) x = resample(x, n, e->speed);
    if (!x) return NULL;
    if (e->pitch > 0 && e->pitch != 1) pitch_shift(x, *n, rate, e->pitch);
    filter(x, *n, rate, e->highpass, 1);
    filter(x, *n, rate, e->lowpass, 0);
    if (e->distortion > 0) {
        double k = 1 + 30 * e->distortion;
        for (long i = 0; i < *n; i++) x[i] = (float) (tanh(k * x[i]) / tanh(k));
    }
    if (e->chorus_mix > 0) sweep(x, *n, rate, e->chorus_mix, 40, 40 * e->chorus_depth / 100, e->chorus_rate);
    if (e->flange_mix > 0) sweep(x, *n, rate, e->flange_mix, 0.5f, 5 * e->flange_depth, e->flange_rate);
    if (e->tremolo_depth > 0) tremolo(x, *n, rate, e, channel);
    if (e->echo_delay > 0) x = echo(x, n, rate, e->echo_delay, e->echo_feedback, 1, 0.5f);
    if (e->itecho_mix > 0) x = echo(x, n, rate, e->itecho_delay > 0 ? e->itecho_delay : 250,
            e->itecho_feedback, 1 - e->itecho_mix / 100, e->itecho_mix / 100);
    float gain = powf(10, e->gain / 20);
    if (e->gain != 0) for (long i = 0; i < *n; i++) x[i] *= gain;
    limit(x, *n, rate, e->release_time);
    return x;
}

/* Reads and processes the input with effect `mode`. Returns 0, or -1 when it can't be read. */
static int render(JNIEnv *env, jstring input, jint mode, Audio *audio) {
    memset(audio, 0, sizeof *audio);
    if (!input || mode < 0 || mode >= (jint) (sizeof effects / sizeof *effects)) return -1;
    const char *path = (*env)->GetStringUTFChars(env, input, NULL);
    long size;
    unsigned char *bytes = read_input(env, path, &size);
    (*env)->ReleaseStringUTFChars(env, input, path);
    int result = bytes ? wav_parse(bytes, size, audio) : -1;
    free(bytes);
    long read = audio->frames;
    for (int c = 0; !result && c < audio->channels; c++) {
        long frames = read;
        audio->data[c] = process(audio->data[c], &frames, audio->rate, &effects[mode], c);
        if (!audio->data[c]) result = -1;
        audio->frames = frames;
    }
    if (result) audio_free(audio);
    return result;
}

/* ---- The device stand-in's playback clock ---- */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static int playing, paused, stopped;

JNIEXPORT void JNICALL Java_org_fmod_core_EffectUtils_getMySets(JNIEnv *env, jobject self,
        jfloat chorus_mix, jfloat chorus_rate, jfloat chorus_depth, jfloat distortion,
        jfloat echo_delay, jfloat echo_feedback, jfloat gain, jfloat flange_mix, jfloat flange_depth,
        jfloat flange_rate, jfloat itecho_wetdrymix, jfloat itecho_feedback, jfloat release_time,
        jfloat pitch, jfloat tremolo_frequency, jfloat tremolo_depth, jfloat tremolo_skew,
        jfloat tremolo_spread) {
    Effect mine = {
        .chorus_mix = chorus_mix, .chorus_rate = chorus_rate, .chorus_depth = chorus_depth,
        .distortion = distortion, .echo_delay = echo_delay, .echo_feedback = echo_feedback,
        .gain = gain, .flange_mix = flange_mix, .flange_depth = flange_depth, .flange_rate = flange_rate,
        .itecho_mix = itecho_wetdrymix, .itecho_feedback = itecho_feedback, .release_time = release_time,
        .pitch = pitch, .tremolo_frequency = tremolo_frequency, .tremolo_depth = tremolo_depth,
        .tremolo_skew = tremolo_skew, .tremolo_spread = tremolo_spread,
    };
    effects[0] = mine;
}

JNIEXPORT void JNICALL Java_org_fmod_core_EffectUtils_saveaudio(JNIEnv *env, jobject self,
        jstring input, jstring output, jint mode) {
    Audio audio;
    if (!output || render(env, input, mode, &audio)) return;
    const char *path = (*env)->GetStringUTFChars(env, output, NULL);
    wav_write(path, &audio);
    (*env)->ReleaseStringUTFChars(env, output, path);
    audio_free(&audio);
}

JNIEXPORT void JNICALL Java_org_fmod_core_EffectUtils_effect(JNIEnv *env, jobject self,
        jstring input, jint mode) {
    pthread_mutex_lock(&lock);
    playing = 1;
    paused = stopped = 0;
    pthread_mutex_unlock(&lock);

    Audio audio;
    int readable = !render(env, input, mode, &audio);
    double left = readable && audio.rate ? (double) audio.frames / audio.rate : 0;
    audio_free(&audio);

    pthread_mutex_lock(&lock);
    while (readable && !stopped && left > 0) {
        if (paused) {
            pthread_cond_wait(&changed, &lock);
            continue;
        }
        struct timespec start, until;
        clock_gettime(CLOCK_REALTIME, &start);
        until = start;
        until.tv_sec += (time_t) left;
        until.tv_nsec += (long) ((left - floor(left)) * 1e9);
        if (until.tv_nsec >= 1000000000L) { until.tv_sec++; until.tv_nsec -= 1000000000L; }
        pthread_cond_timedwait(&changed, &lock, &until);
        struct timespec now;
        clock_gettime(CLOCK_REALTIME, &now);
        left -= (now.tv_sec - start.tv_sec) + (now.tv_nsec - start.tv_nsec) / 1e9;
    }
    int ended = readable && !stopped;
    playing = 0;
    pthread_mutex_unlock(&lock);

    if (ended) {
        jclass complete = (*env)->FindClass(env, "com/garlato/silkaudioeffects/model/AudioComplete");
        if (complete) {
            (*env)->CallStaticVoidMethod(env, complete,
                    (*env)->GetStaticMethodID(env, complete, "audioComplete", "()V"));
        }
    }
}

static void set(int *flag, int value) {
    pthread_mutex_lock(&lock);
    if (playing) {
        *flag = value;
        pthread_cond_broadcast(&changed);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_fmod_core_EffectUtils_play(JNIEnv *env, jobject self) { set(&paused, 0); }

JNIEXPORT void JNICALL Java_org_fmod_core_EffectUtils_pause(JNIEnv *env, jobject self) { set(&paused, 1); }

JNIEXPORT void JNICALL Java_org_fmod_core_EffectUtils_release(JNIEnv *env, jobject self) { set(&stopped, 1); }
