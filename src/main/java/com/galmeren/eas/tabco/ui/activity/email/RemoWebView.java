/*
 * WebView subclass for showing a message, created with a back reference to the ReadMail screen
 * that hosts it. Touch dispatch and touch events go straight to WebView, and each gesture listener
 * callback returns false or does nothing. Long clicks are reported as handled without calling the
 * superclass.
 */
package com.galmeren.eas.tabco.ui.activity.email;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class RemoWebView extends WebView implements GestureDetector.OnGestureListener 
{
	public static final int DURATION = 150;
	public static final float MAX_SCALE = (float) 2.5;
	public static final float MIN_SCALE = (float) 0.5;
	public static final float ZOOM = (float) 0.1;

	
	protected GestureDetector mGestureDetector = null;
	
	protected float x1, y1, x2, y2;
	protected float x1_pre, y1_pre;
	
	protected float dist_delta;
	protected float dist_curr = -1.0F;
	protected float dist_pre = -1.0F;
	
	protected float x_scale = 1.0F;
	protected float y_scale = 1.0F;
	
	private long mLastGestureTime;
	int lastaction = -1;
	long lastactionTime = 0L;
	
	public static final int GROW   = 0;
	public static final int SHRINK = 1;
	
	/**
	 * Reset to 2 on every size change.
	 */
	int         bSuppressScrollCount = 0;    	
	/**
	 * Set only by the two-argument constructor and null otherwise.
	 */
	ReadMail parentMessageView = null;
	
	
	public RemoWebView(Context context) {
		super(context);
	}
	
	/**
	 * Turns off the drawing cache and creates a GestureDetector with this view as its listener.
	 * The one-argument constructor leaves both the parent reference and the detector null.
	 */
	public RemoWebView(Context context, ReadMail viewMessage) 
	{
		super(context);
		setDrawingCacheEnabled(false);		
		parentMessageView = viewMessage; 
		mGestureDetector = new GestureDetector(this);		
	}
	public void blockNetwork(boolean bNetwork) {
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean bResult = super.dispatchTouchEvent(event);
		return bResult;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		bSuppressScrollCount = 2;
		super.onSizeChanged(w, h, oldw, oldh);		
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public boolean onHandlePinchTouch(View pCanvas, MotionEvent event)
	{
		return false;
	}

	/**
	 * Every gesture callback reports the event as not consumed.
	 */
	public boolean onDown(MotionEvent e) 
	{
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		return false;
	}

	public void onLongPress(MotionEvent e) 
	{
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	public void onShowPress(MotionEvent e) 
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
	/**
	 * Returns true without calling the superclass, so the long click counts as handled and
	 * WebView's default long-click handling is skipped.
	 */
	public boolean performLongClick() 
	{
		return true;
	}
	
	/**
	 * The WebView processes every touch, and its result is returned so callers see whether the
	 * event was handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean bResult = super.onTouchEvent(event);
		
		return bResult;
	}
}
