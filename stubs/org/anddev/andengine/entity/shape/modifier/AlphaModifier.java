// Stand-in for the AndEngine AlphaModifier (no drawing): eases the shape's alpha.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.util.modifier.ease.EaseLinear;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class AlphaModifier extends BaseSingleValueShapeModifier {
	public AlphaModifier(float pDuration, float pFrom, float pTo) {
		this(pDuration, pFrom, pTo, null, EaseLinear.getInstance());
	}

	public AlphaModifier(float pDuration, float pFrom, float pTo, IEaseFunction pEaseFunction) {
		this(pDuration, pFrom, pTo, null, pEaseFunction);
	}

	public AlphaModifier(float pDuration, float pFrom, float pTo, IShapeModifierListener pListener,
			IEaseFunction pEaseFunction) {
		super(pDuration, pFrom, pTo, pListener, pEaseFunction);
	}

	@Override
	protected void onSetValue(Shape pShape, float pValue) {
		pShape.setAlpha(pValue);
	}

	@Override
	public AlphaModifier clone() {
		return new AlphaModifier(mDuration, mFromValue, mToValue, mListener, mEaseFunction);
	}
}
