/*
 * Holds the app's custom permission names as string constants so code can refer to them by field
 * name.
 */
package com.elbefen.smarthic.app;

/**
 * Every permission name here embeds the application id "com.elbefen.smarthic.app".
 */
public final class Manifest {
  public static final class permission {
    public static final String MESSAGE = "com.elbefen.smarthic.app.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.elbefen.smarthic.app.permission.MIPUSH_RECEIVE";
    public static final String C2D_MESSAGE = "com.elbefen.smarthic.app.permission.C2D_MESSAGE";
    /**
     * Unlike the other constants, this name carries a different package suffix and a prefix of its
     * own.
     */
    public static final String app = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.wkl.smarthic.app";
  }
}
