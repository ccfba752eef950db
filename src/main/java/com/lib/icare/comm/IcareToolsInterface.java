/*
 * Single callback that delivers the result text of a check.
 */
package com.lib.icare.comm;

public interface IcareToolsInterface {
    /** The check's answer: the server's reply, or why there is none. */
    void onSurvey(String result);
}
