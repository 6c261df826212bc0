// Stand-in for the AndEngine single-value shape modifier base (no drawing): eases one value from -> to over a duration.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public abstract class BaseSingleValueShapeModifier implements IShapeModifier {
	protected final float mDuration;
	protected final float mFromValue;
	protected final float mToValue;
	protected final IShapeModifierListener mListener;
	protected final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mFinished;

	protected BaseSingleValueShapeModifier(float pDuration, float pFromValue, float pToValue,
			IShapeModifierListener pListener, IEaseFunction pEaseFunction) {
		mDuration = pDuration;
		mFromValue = pFromValue;
		mToValue = pToValue;
		mListener = pListener;
		mEaseFunction = pEaseFunction;
	}

	protected abstract void onSetValue(Shape pShape, float pValue);

	@Override
	public void onUpdate(float pSecondsElapsed, Shape pShape) {
		if (mFinished) {
			return;
		}
		mSecondsElapsed += pSecondsElapsed;
		if (mSecondsElapsed >= mDuration) {
			onSetValue(pShape, mToValue);
			mFinished = true;
			if (mListener != null) {
				mListener.onModifierFinished(this, pShape);
			}
		} else {
			onSetValue(pShape, mEaseFunction.getPercentageDone(mSecondsElapsed, mDuration, mFromValue, mToValue));
		}
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mSecondsElapsed = 0;
		mFinished = false;
	}
}
