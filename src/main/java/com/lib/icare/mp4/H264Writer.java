/*
 * Writes raw frame bytes one after another into a file through a buffered stream. open deletes any
 * existing file so each recording starts empty, write appends, and close flushes and closes.
 * Failures are only printed, never thrown.
 */
package com.lib.icare.mp4;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class H264Writer {
	private File file = null;
	private BufferedOutputStream bufferedStream = null;
	private FileOutputStream fileStream = null;
    private String path = "";

	public H264Writer() {
		
	}

	public void open(String path) {
		this.path = path;
		try {
			file = new File(path);
			if(file.exists()){
				file.delete();
			}	
			fileStream = new FileOutputStream(file,true);
			bufferedStream = new BufferedOutputStream(fileStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void write(byte[] frameData) {
		try {
			// If open failed the stream is null, so frames are dropped without notice.
			if (bufferedStream != null) {
				bufferedStream.write(frameData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		if(bufferedStream!=null){
			try {
				bufferedStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		if(fileStream!=null){
			try {
				fileStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		file = null;
	}
}
