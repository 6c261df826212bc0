// Stand-in for the AndEngine RenderSurfaceView (no drawing): a transparent view that hands touches to the Engine.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.Engine;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setEGLConfigChooser(boolean pWithDepthBuffer) {
	}

	public void setRenderer(Engine pEngine) {
		mEngine = pEngine;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		return mEngine != null ? mEngine.onTouch(this, pEvent) : false;
	}
}
