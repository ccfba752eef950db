package com.encoder.util;

/** Stand-in for the native IMA ADPCM encoder: only its state reset is called. */
public class EncADPCM {
    static int predicted = 0;
    static int stepIndex = 0;

    public static void ResetEncoder() {
        predicted = 0;
        stepIndex = 0;
    }
}
