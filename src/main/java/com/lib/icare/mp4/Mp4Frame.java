/*
 * Holds one frame's bytes and an int type as public fields.
 */
package com.lib.icare.mp4;

public class Mp4Frame {
	public byte[] data=null;
	public int type=0;
}
