/*
 * Turns swipe gestures into a one-character direction code stored in a static buffer. A view hands
 * its touches to onTouch, which passes them to a GestureDetector. The detector calls onFling when
 * a swipe ends, and onFling records the direction. The buffer and its length are static, so every
 * instance writes to the same pair.
 */
package com.calroro.camplayer.vlc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint({ "ClickableViewAccessibility" })
public class VlcViewMonitor implements View.OnTouchListener, GestureDetector.OnGestureListener
{
    private GestureDetector mGestureDetector;
    // Shared by every instance; after onFling ends, index 0 holds the code and index 1 holds '\n'.
    private static char[] sendBuf = new char[500];
    private static int sendLen;
    private static final int FLING_MIN_DISTANCE = 125;
    // With a minimum of zero, any nonzero speed on the tested axis passes.
    private static final int FLING_MIN_VELOCITY = 0;

    public VlcViewMonitor(Context context)
    {
        mGestureDetector = new GestureDetector(context, this);
    }
    @Override
    public boolean onDown(MotionEvent e)
    {
        return true;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    { 
       // Branches are tried in order (left, right, up, down), so a diagonal swipe long enough on
       // both axes counts as horizontal. For example, x going from 400 to 200 gives 200 > 125, so
       // the code is 3.
       if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE) 
               && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) 
           { 
           // Fling left
        	sendBuf[0] = 3;
        	sendBuf[sendLen+1] = '\n';
        	sendLen = sendLen+2;
           
           } else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE) 
                   && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) { 
               // Fling right
        	sendBuf[0] = 2;
           	sendBuf[sendLen+1] = '\n';
           	sendLen = sendLen+2;
           } else if ((e1.getY() - e2.getY() > FLING_MIN_DISTANCE) 
                   && (Math.abs(velocityY) > FLING_MIN_VELOCITY)) { 
               // Fling up
        	   sendBuf[0] = 1;
              	sendBuf[sendLen+1] = '\n';
              	sendLen = sendLen+2;
           } else if ((e2.getY() - e1.getY() > FLING_MIN_DISTANCE) 
                   && (Math.abs(velocityY) > FLING_MIN_VELOCITY)) { 
               // Fling down
        	   sendBuf[0] = 0;
              	sendBuf[sendLen+1] = '\n';
              	sendLen = sendLen+2;
           } 
           // Runs after every fling, matched or not. If no branch matched, index 0 keeps the code
           // from the previous fling.
           sendBuf[1] = '\n';
           sendLen = 2;
        // Returning false reports the fling as not consumed.
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e)
    {
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }
    @Override
    public void onShowPress(MotionEvent e)
    {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The detector's result is returned unchanged; for ACTION_DOWN that is onDown's true, so the
        // later move and up events reach the detector and a fling is seen.
        return mGestureDetector.onTouchEvent(event);
    }
}
