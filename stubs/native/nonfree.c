/* Stand-in for the native library "nonfree" that NativeInterface.init loads before "native": nothing of it is
 * called from Java, so the stand-in only has to load. */
