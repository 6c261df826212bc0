// Stand-in for the AndEngine IShapeModifier (no drawing): changes a shape over time.
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.Shape;

public interface IShapeModifier {
	void onUpdate(float pSecondsElapsed, Shape pShape);

	boolean isFinished();

	void reset();

	interface IShapeModifierListener {
		void onModifierFinished(IShapeModifier pShapeModifier, Shape pShape);
	}
}
