package com.lib.icare.mp4;

public class FrameData {
	public byte[] data=null;
	public int size=0;
}
