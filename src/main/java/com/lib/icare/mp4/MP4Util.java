/*
 * Exposes native routines for MP4 muxing, for G.711 A-law audio encoding and decoding, and for
 * converting a raw H.264 file to MP4. The three native libraries are loaded once, when the class
 * is first used, before any method can be called.
 */
package com.lib.icare.mp4;

import android.util.Log;

public class MP4Util {
	static
	{
		try {
			// Load order is kept. A missing library throws UnsatisfiedLinkError, which is an Error
			// and not an Exception, so this catch does not handle it.
			System.loadLibrary("CameraShooting");
			System.loadLibrary("faac");
			System.loadLibrary("icareMp4");
		} catch (Exception e) {
			Log.i("AAAA", "load mp4 lib error");
		}
	}
	 public static native int initMp4Encoder(String path,int videoWidth,int videoHeight);
	 public static native void closeMp4Encoder();
	 public static native int mp4VEncode(byte[] yuv420spData,int nLen,int nTimeStamp);
	 public static native int mp4AEncode(byte[] pcmbuf,int bufLen);
	 public static native int decodeG711A(byte[] decBuf,int nSize,byte[] pcm,int pcmSize);
	 public static native int encodeG711A(byte[] pcmbuf,int bufLen,byte[] encbuf,int nSize);	 
	 public static native int h264tomp4Convert(String h264path,String mp4path);
}
