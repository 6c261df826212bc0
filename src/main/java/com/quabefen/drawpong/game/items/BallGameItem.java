/*
 * Pairs a sprite with a kinematic Box2D body through a PhysicsConnector and uses scale animations
 * to switch the body's collisions on and off. The body starts inactive; grow runs a 2-second scale
 * from 0 to 1, and shouldEnableCollision, called repeatedly, activates the body once the scaled
 * width passes 80% of the base width. Once the time to live runs out, addElapsedTime calls shrink
 * each tick: the first call starts a 2-second scale to 0, a later one deactivates the body below
 * the 80% mark, and shouldRemove turns true below 10%. remove resets the state and both modifiers
 * so the same item can grow again.
 */
package com.quabefen.drawpong.game.items;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.status.GameItemType;

import java.util.Random;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.ease.EaseExponentialIn;
import org.anddev.andengine.util.modifier.ease.EaseExponentialOut;

public class BallGameItem extends GameItem {
  /**
   * GROW_1 means growing with the body inactive, GROW_2 grown with the body active, SHRINK_1
   * shrinking, SHRINK_2 shrunk past the threshold with the body inactive.
   */
  private enum BallStatus {
    GROW_1,
    GROW_2,
    SHRINK_1,
    SHRINK_2,
    NORMAL
  }

  /**
   * Normal Ball FixtureDef
   */
  protected static final FixtureDef normalBallFixtureDef =
    PhysicsFactory.createFixtureDef(0.1f, 1f, 0.01f);

  private ScaleModifier mShrinkModifier;
  private ScaleModifier mGrowModifier;
  /**
   * Scaled width at which collisions switch, e.g. a 64-pixel base width gives 51.2.
   */
  private double mActivateScaleValue;

  private BallStatus mStatus;

  /**
   * One generator shared by every ball for random rotations.
   */
  protected static Random sRandom = new Random();

  /**
   * For GRAVITY_BALL, the angle in degrees applied by setPosition.
   */
  public int mValue;

  public BallGameItem(TiledTextureRegion aTextures,
                      GameItemType aType,
                      PhysicsWorld aPhysicsWorld) {
    // Created at (1000, 1000); setPosition later moves it.
    this(new TiledSprite(1000, 1000, aTextures), aType, aPhysicsWorld);
  }

  protected BallGameItem(BaseSprite aShape, GameItemType aType,
      PhysicsWorld aPhysicsWorld) {

    mShape = aShape;
    mLayer = 1;
    mType = aType;

    // SOLID_BALL gets a box body, every other type a circle.
    if (aType != GameItemType.SOLID_BALL) {
      mBody = PhysicsFactory.createCircleBody(aPhysicsWorld, mShape,
                                 BodyDef.BodyType.KinematicBody, normalBallFixtureDef);
    } else {
      mBody = PhysicsFactory.createBoxBody(aPhysicsWorld, mShape,
          BodyDef.BodyType.KinematicBody, normalBallFixtureDef);
    }

    mConnector = new PhysicsConnector(mShape, mBody);
    aPhysicsWorld.registerPhysicsConnector(mConnector);

    setVelocity(0, 0);
    // Stays inactive until shouldEnableCollision reports the grow threshold has been passed.
    mBody.setActive(false);

    mShrinkModifier = new ScaleModifier(
        2f, 1, 0, EaseExponentialIn.getInstance());
    mGrowModifier = new ScaleModifier(
        2f, 0, 1, EaseExponentialOut.getInstance());

    mStatus = BallStatus.NORMAL;

    // Taken from the base width so it does not depend on the current scale.
    mActivateScaleValue = mShape.getBaseWidth() * 0.8f;

  }

  public void shrink() {
    synchronized (this) {
      // Only a rest or fully grown ball starts shrinking; a ball still in GROW_1 ignores the call,
      // and SHRINK_2 makes it a no-op.
      if (mStatus == BallStatus.NORMAL || mStatus == BallStatus.GROW_2) {
        mShape.addShapeModifier(mShrinkModifier);
        mStatus = BallStatus.SHRINK_1;
      } else if (mStatus == BallStatus.SHRINK_1 &&
          mShape.getWidthScaled() < mActivateScaleValue) {
        // A later call, once the sprite has shrunk below the threshold, turns collisions off.
        mBody.setActive(false);
        mStatus = BallStatus.SHRINK_2;
      }
    }
  }

  public void grow() {
    synchronized (this) {
      // Grow always restarts from GROW_1 with the body inactive, whatever the previous state.
      mBody.setActive(false);
      mStatus = BallStatus.GROW_1;
      mShape.addShapeModifier(mGrowModifier);
    }
  }

  @Override
  public void setPosition(float aXPos, float aYPos, PhysicsWorld aWorld) {
    super.setPosition(aXPos, aYPos, aWorld);
    if (hasSpecialRotation()) {
        // Degrees to radians, e.g. an mValue of 90 gives about 1.571.
        mBody.setTransform(mBody.getWorldCenter(), (float) (mValue * Math.PI / 180.0));
    } else {
      if (!keepUnrotated()) {
          // Any other rotatable ball gets a random angle in [0, 2π).
          mBody.setTransform(mBody.getWorldCenter(), (float) (sRandom.nextFloat() * 2.0f * Math.PI));
      }
    }
  }

  /**
   * This will define the cases where the ball must not be randomly rotated
   */
  private boolean hasSpecialRotation() {
    return mType == GameItemType.GRAVITY_BALL;
  }

  /**
   * This function define the cases where the ball should not be rotated.
   */
  private boolean keepUnrotated() {
    // Under the BITS theme every ball other than GRAVITY_BALL also stays unrotated.
    return mType == GameItemType.PLAY_BALL ||
    			 mType == GameItemType.FAST_BALL ||
    			 mType == GameItemType.SOLID_BALL ||
    			 mType == GameItemType.SENSOR_BALL ||
    			 mType == GameItemType.BOMB_BALL ||
    			 DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_BITS);

  }

  public boolean shouldEnableCollision() {
    synchronized (this) {
      // Returns true only on the single GROW_1 to GROW_2 transition, when the body is activated.
      if (mStatus == BallStatus.GROW_1 && mShape.getWidthScaled() > mActivateScaleValue) {
        mBody.setActive(true);
        mStatus = BallStatus.GROW_2;
        return true;
      }
      return false;
    }
  }

  public boolean shouldRemove() {
    // Both conditions must hold, e.g. expired and under 6.4 pixels wide for a 64-pixel base.
    return mTimeToLive <= 0
        && mShape.getWidthScaled() < mShape.getBaseWidth() * 0.1;
  }

  @Override
  public void remove(PhysicsWorld aPhysicsWorld, Scene aMainScene) {
    super.remove(aPhysicsWorld, aMainScene);
    // Back to NORMAL with fresh modifiers, so the next shrink or grow starts from the beginning.
    mStatus = BallStatus.NORMAL;
    mShape.clearShapeModifiers();
    mGrowModifier.reset();
    mShrinkModifier.reset();
  }

  /**
   * To animate the ball when its time to live is over
   */
  @Override
  public void addElapsedTime(long aElapsedTime) {
    super.addElapsedTime(aElapsedTime);
    if (mTimeToLive <= 0) {
      // Called on every tick after expiry so the shrink states can advance as the scale drops.
      shrink();
    }
  }

  /**
   * Set the value for a ball game item
   * @param aValue
   */
  public void setValue(int aValue) {
    mValue = aValue;
  }

  @Override
  public void clean(PhysicsWorld aPhysicsWorld) {
    // The connector is unregistered before the base class cleans up.
    aPhysicsWorld.unregisterPhysicsConnector(mConnector);
    super.clean(aPhysicsWorld);
  }
}
