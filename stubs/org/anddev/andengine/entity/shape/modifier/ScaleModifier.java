// Stand-in for the AndEngine ScaleModifier (no drawing): eases the shape's scale.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public class ScaleModifier extends BaseSingleValueShapeModifier {
	public ScaleModifier(float pDuration, float pFrom, float pTo, IEaseFunction pEaseFunction) {
		this(pDuration, pFrom, pTo, null, pEaseFunction);
	}

	public ScaleModifier(float pDuration, float pFrom, float pTo, IShapeModifierListener pListener,
			IEaseFunction pEaseFunction) {
		super(pDuration, pFrom, pTo, pListener, pEaseFunction);
	}

	@Override
	protected void onSetValue(Shape pShape, float pValue) {
		pShape.setScale(pValue);
	}
}
