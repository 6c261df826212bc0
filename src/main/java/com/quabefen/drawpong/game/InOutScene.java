package com.quabefen.drawpong.game;

import com.quabefen.drawpong.DrawPongActivity;

import org.anddev.andengine.entity.layer.Layer;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.shape.modifier.IShapeModifier;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.ease.EaseExponentialIn;
import org.anddev.andengine.util.modifier.ease.EaseExponentialOut;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

/**
 * Base of the overlays shown over the game as its child scene: fadeIn scales them in and stops the
 * game's updates, dismiss scales them out, and once they have gone the game goes on and onBack runs.
 * A tap dismisses, unless a subclass handles touches itself.
 */
public abstract class InOutScene extends Scene {
	private static final float DURATION = 0.3f;

	protected DrawPongActivity mActivity;
	private Shape mPanel;
	private IShapeModifier mInModifier;
	private IShapeModifier mOutModifier;
	private boolean mDismissing;

	public InOutScene(DrawPongActivity activity) {
		super(1);
		mActivity = activity;
	}

	/**
	 * Called once the entities are in the top layer. The first entity, the panel, carries the
	 * modifiers whose end is the end of the fade.
	 */
	protected void createModifiers() {
		mPanel = getTopLayer().getEntity(0);
		mInModifier = new ScaleModifier(DURATION, 0, 1, EaseExponentialOut.getInstance());
		mOutModifier = new ScaleModifier(DURATION, 1, 0, new IShapeModifier.IShapeModifierListener() {
			@Override
			public void onModifierFinished(IShapeModifier modifier, Shape shape) {
				mActivity.mScene.clearChildScene();
				onBack();
			}
		}, EaseExponentialIn.getInstance());
	}

	protected void fadeIn() {
		mDismissing = false;
		scaleAll(0, 1, mInModifier, EaseExponentialOut.getInstance());
		mActivity.mScene.setChildScene(this, false, true, true);
	}

	public void dismiss() {
		if (!mDismissing) {
			mDismissing = true;
			scaleAll(1, 0, mOutModifier, EaseExponentialIn.getInstance());
		}
	}

	private void scaleAll(float from, float to, IShapeModifier panelModifier, IEaseFunction ease) {
		Layer layer = getTopLayer();
		for (int i = 0; i < layer.getEntityCount(); i++) {
			Shape shape = layer.getEntity(i);
			shape.clearShapeModifiers();
			if (shape == mPanel) {
				panelModifier.reset();
				shape.addShapeModifier(panelModifier);
			} else {
				shape.addShapeModifier(new ScaleModifier(DURATION, from, to, ease));
			}
		}
	}

	@Override
	public boolean onSceneTouchEvent(TouchEvent touchEvent) {
		if (touchEvent.getAction() == TouchEvent.ACTION_UP) {
			dismiss();
		}
		return true;
	}

	/**
	 * Runs when the overlay has gone.
	 */
	protected void onBack() {
	}
}
