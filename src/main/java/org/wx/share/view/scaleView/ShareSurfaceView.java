/*
 * A SurfaceView subclass whose constructors pass straight to SurfaceView and whose
 * SurfaceHolder.Callback methods are empty. The holder delivers these callbacks only to objects
 * added through getHolder().addCallback; implementing the interface alone does not register them.
 */
package org.wx.share.view.scaleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ShareSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	

	public ShareSurfaceView(Context context) {
		super(context);
	}

	public ShareSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShareSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ShareSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
