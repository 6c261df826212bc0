// Stand-in for the AndEngine Scene (no drawing): layers, update handlers, a child scene and touch routing.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.layer.Layer;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene {
	public interface IOnSceneTouchListener {
		boolean onSceneTouched(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	private final Layer[] mLayers;
	private boolean mBackgroundEnabled = true;
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private Scene mChildScene;
	private boolean mChildModalUpdate;
	private boolean mChildModalTouch;
	private IOnSceneTouchListener mOnSceneTouchListener;

	public Scene(int pLayerCount) {
		mLayers = new Layer[pLayerCount];
		for (int i = 0; i < pLayerCount; i++) {
			mLayers[i] = new Layer();
		}
	}

	public Layer getLayer(int pIndex) {
		return mLayers[pIndex];
	}

	public Layer getTopLayer() {
		return mLayers[mLayers.length - 1];
	}

	public void setBackgroundEnabled(boolean pEnabled) {
		// Stored but never read, since nothing is drawn.
		mBackgroundEnabled = pEnabled;
	}

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	/** Modal draw is kept for the callers only; nothing is drawn. */
	public void setChildScene(Scene pChildScene, boolean pModalDraw, boolean pModalUpdate, boolean pModalTouch) {
		mChildScene = pChildScene;
		mChildModalUpdate = pModalUpdate;
		mChildModalTouch = pModalTouch;
	}

	public void clearChildScene() {
		mChildScene = null;
	}

	public boolean hasChildScene() {
		return mChildScene != null;
	}

	public Scene getChildScene() {
		return mChildScene;
	}

	public void setOnSceneTouchListener(IOnSceneTouchListener pListener) {
		mOnSceneTouchListener = pListener;
	}

	public void onUpdate(float pSecondsElapsed) {
		Scene child = mChildScene;
		if (child == null || !mChildModalUpdate) {
			onManagedUpdate(pSecondsElapsed);
		}
		if (child != null) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	protected void onManagedUpdate(float pSecondsElapsed) {
		for (IUpdateHandler h : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			h.onUpdate(pSecondsElapsed);
		}
		for (Layer layer : mLayers) {
			layer.onUpdate(pSecondsElapsed);
		}
	}

	/** The child scene gets the touch first; a modal child keeps it. */
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		Scene child = mChildScene;
		if (child != null) {
			boolean handled = child.onSceneTouchEvent(pSceneTouchEvent);
			if (handled || mChildModalTouch) {
				return true;
			}
		}
		// Only the listener gets the touch; no touch areas are checked, unlike AndEngine's Scene.
		if (mOnSceneTouchListener != null) {
			return mOnSceneTouchListener.onSceneTouched(this, pSceneTouchEvent);
		}
		return false;
	}
}
