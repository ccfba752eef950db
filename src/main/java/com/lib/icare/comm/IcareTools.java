/*
 * Checks a key pair against a remote HTTP endpoint on a background thread and records the outcome
 * in a static flag. check posts the URL-encoded pair together with the app's package name and sets
 * isEffective only when the response body is exactly "ok". It then hands a status or error string
 * to the listener. Callers read isEffective() afterwards; until a check completes it stays false.
 */
package com.lib.icare.comm;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class IcareTools {

    /**
     * Shared by all callers and written from the worker thread with no synchronization, so a read
     * made before check finishes sees the previous value.
     */
    private static boolean isEffective = false;
    
    public static boolean isEffective() {
        return isEffective;
    }
    
    /**
     * Returns at once; the network call and the listener callback both run on a new thread, so the
     * listener must not touch UI directly. A null activity, ak or ck reports "param(s) error" and
     * leaves the flag unchanged.
     */
    public static void check(final Activity activity, final String ak, final String ck, final IcareToolsInterface icareToolsInterface) {
        new Thread(new Runnable() {
            public void run() {
                if(activity != null && ak != null && ck != null) {
                    String str = null;
                    String pk = activity.getPackageName();
                    try {
                        StringBuffer sb = new StringBuffer();
                        // Builds an application/x-www-form-urlencoded body of the form
                        // ak=...&ck=...&pk=...; the package name comes from the activity.
                        sb.append("ak=").append(URLEncoder.encode(ak, "UTF-8")).append("&")  
                          .append("ck=").append(URLEncoder.encode(ck, "UTF-8")).append("&")  
                          .append("pk=").append(URLEncoder.encode(pk, "UTF-8"));  
                        // Content-Length is computed from these bytes, so the header and the body
                        // always agree.
                        byte[] data = sb.toString().getBytes();  
                        URL url = new URL("http://cms.licence-check.example/customer/check.html");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestProperty("Authorization", "key=" + ck);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("Content-Length", String.valueOf(data.length));  
                        conn.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        OutputStream outputStream = conn.getOutputStream();
                        outputStream.write(data);  
                        outputStream.flush();
                        int responseCode = conn.getResponseCode();
                        // Only HTTP 200 updates the flag. Any other code leaves the previous value
                        // and reports "http response code is N".
                        if (responseCode == 200) {
                            InputStream inStream = conn.getInputStream();
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
                            byte[] buffer = new byte[512];  
                            int len = -1;
                            // Reads the whole body in 512-byte chunks into memory before comparing
                            // it.
                            while( (len=inStream.read(buffer)) != -1){  
                                outStream.write(buffer, 0, len);
                            }  
                            inStream.close();  
                            outStream.close();
                            str = new String(outStream.toByteArray());
                            // An exact, case-sensitive match is required; "ok\n" or "OK" sets the
                            // flag to false.
                            if(str != null && "ok".equals(str)) {
                                isEffective = true;
                            } else {
                                isEffective = false;
                            }
                        } else {
                            str = "http response code is " + conn.getResponseCode();
                        }
                    } catch (Exception e) {
                        // Any failure, including network errors, is reported as the exception
                        // message, which may be null, and the flag is left unchanged.
                        str = e.getMessage();
                    }
                    if(icareToolsInterface != null) {
                        icareToolsInterface.onSurvey(str);
                    }
                } else {
                    if(icareToolsInterface != null) {
                        icareToolsInterface.onSurvey("param(s) error");
                    }
                }
            }
        }).start();
    }
}
