package com.decoder.util;

/** Stand-in for the native IMA ADPCM decoder: only its state reset is called. */
public class DecADPCM {
    static int predicted = 0;
    static int stepIndex = 0;

    public static void ResetDecoder() {
        predicted = 0;
        stepIndex = 0;
    }
}
