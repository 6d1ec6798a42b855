/* Stand-in for FMOD's native engine libraries (libfmod and its logging build libfmodL), which no
 * registry serves. The app only loads them; the effect library does the audio work itself.
 * Built under both names. */
int fmod_stand_in_loaded = 1;
