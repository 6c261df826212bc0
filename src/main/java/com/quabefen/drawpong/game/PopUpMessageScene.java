/*
 * Shows a message dialog holding wrapped text plus either a character picture chosen by index or
 * an item icon. The constructor loads three pictures into one shared texture, builds a sprite for
 * each plus a fourth from the activity's safe-ground region, and parks them off-screen. Each
 * setValues call clears the listener, rewraps the text to mMaxWidth, swaps which sprite is on the
 * top layer and calls fadeIn; the overloads taking a listener set it afterwards because the inner
 * call clears it. onBack passes the last shown index to the listener, if one is set.
 */
package com.quabefen.drawpong.game;

import android.graphics.Color;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.status.GameItemType;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * This scene is for shows a dialog to the player, show information or give feedback about the
 * game.
 */
public class PopUpMessageScene extends InOutScene {
  /**
   * Indices into mKlauss; KLAUSS_SAFEGROUND (3) has no entry in klaussTextureMap and is built from
   * the activity's safe-ground region instead.
   */
  public static final int KLAUSS_ABOUT = 0;
  public static final int KLAUSS_EMPTYCHALK = 1;
  public static final int KLAUSS_PAINTING = 2;
  public static final int KLAUSS_SAFEGROUND = 3;

  private Sprite[] mKlauss;
  protected TextureRegion[] klaussTextureMap;
  private ChangeableText mDesc;
  /**
   * Index of the picture now on the top layer; each setValues removes it before adding the next,
   * so only one picture is attached at a time.
   */
  private int mLastKlauss;
  private Sprite bg;
  private Shape mIcon;

  /**
   * Background width less 60 pixels of margin; text wider than this is split onto further lines.
   */
  private float mMaxWidth;

  private OnPopUpMessageDismissListener mListener;
  private DrawPongActivity mActivity;

  public PopUpMessageScene(DrawPongActivity activity) {
    super(activity);

    loadVanKlaussTextures(activity);
    mActivity = activity;
    float yPos = 162.f;

    // create background for this scene
    setBackgroundEnabled(false);

    bg = new Sprite(17, yPos, activity.mMessagesTextureRegion);
    mMaxWidth = bg.getWidth() - 60;

    // One slot past the three loaded regions so index 3 can hold the safe-ground sprite.
    mKlauss = new Sprite[klaussTextureMap.length + 1];
    for (int i = 0; i < klaussTextureMap.length; ++i) {
      // Placed off-screen at (500, 2000); each is moved into the dialog when it is shown.
      mKlauss[i] = new Sprite(500, 2000, klaussTextureMap[i]);
    }
    mKlauss[KLAUSS_SAFEGROUND] = new Sprite(500, 2000, activity.mSafeGroundTextureRegion);

    // The text buffer holds up to 200 characters after line splitting.
    mDesc = new ChangeableText(47, yPos + 260, activity.mFontSmall, "", 200);
    int textColor = activity.getResources().getColor(activity.mDefaultColorId);
    // Resource colour channels run 0 to 255 and are scaled to the 0 to 1 range the text expects,
    // e.g. 255 becomes 1.0.
    mDesc.setColor(Color.red(textColor) / 255.f, Color.green(textColor) / 255.f,
        Color.blue(textColor) / 255.f);

    // Initial icon uses the first tiled region of GOAL_BALL; the icon overload of setValues
    // replaces it.
    mIcon = new TiledSprite(
        215, yPos + 161, mActivity.itemsTextureMap.get(GameItemType.GOAL_BALL)[0]);

    mLastKlauss = KLAUSS_ABOUT;
    mKlauss[mLastKlauss].setPosition(152.f, yPos + 118);

    getTopLayer().addEntity(bg);
    getTopLayer().addEntity(mDesc);
    getTopLayer().addEntity(mKlauss[mLastKlauss]);
    getTopLayer().addEntity(mIcon);

    createModifiers();
  }

  public void setValues(int aKlauss, String aDesc,
      OnPopUpMessageDismissListener aNewListener) {
    setValues(aKlauss, aDesc);
    // Assigned after the inner call, which resets the listener to null.
    mListener = aNewListener;
  }

  public void setValues(String aDesc, GameItemType aIconType,
      OnPopUpMessageDismissListener aNewListener) {
    setValues(aDesc, aIconType);
    mListener = aNewListener;
  }

  /**
   * Swaps the shown Klauss sprite for aKlauss, which must be 0 to 3, moves it into the dialog,
   * drops the item icon and shows the dialog.
   */
  public void setValues(int aKlauss, String aDesc) {
    mListener = null;
    mDesc.setText(mActivity.splitByLines(aDesc, mMaxWidth));
    getTopLayer().removeEntity(mKlauss[mLastKlauss]);
    mLastKlauss=aKlauss;
    // Placed from the background's y, giving the same spot the constructor used (162 + 118 = 280).
    mKlauss[mLastKlauss].setPosition(152.f, bg.getY() + 118);
    getTopLayer().addEntity(mKlauss[mLastKlauss]);
    // In picture mode the item icon is taken off the layer.
    getTopLayer().removeEntity(mIcon);
    fadeIn();
  }

  public void setValues(String aDesc, GameItemType aIconType) {
    mListener = null;
    mDesc.setText(mActivity.splitByLines(aDesc, mMaxWidth));
    getTopLayer().removeEntity(mKlauss[mLastKlauss]);
    // The KLAUSS_ABOUT sprite is re-added without setPosition, so it relies on the constructor
    // having already placed it inside the dialog.
    mLastKlauss=KLAUSS_ABOUT;
    getTopLayer().addEntity(mKlauss[mLastKlauss]);
    getTopLayer().removeEntity(mIcon);
    // A new icon sprite is created on each call and replaces the one just removed.
    mIcon = new TiledSprite(215, bg.getY() + 161, mActivity.itemsTextureMap.get(aIconType)[0]);
    mIcon.setScale(1.f);
    getTopLayer().addEntity(mIcon);
    fadeIn();
  }

  @Override
  public void onBack() {
    if (mListener != null) {
        // In icon mode this reports KLAUSS_ABOUT, since that overload always resets the index to
        // it.
        mListener.onTutorialDismissed(mLastKlauss);
    }
  }

  /**
   * This function loads the Van Klauss textures for the popUps
   */
  private void loadVanKlaussTextures(DrawPongActivity activity) {
    Texture vanKlaussTex = new Texture(512, 128, TextureOptions.BILINEAR);

    // Three regions at x 0, 160 and 336 of one 512-wide texture, uploaded together.
    klaussTextureMap = new TextureRegion[3];
    klaussTextureMap[KLAUSS_ABOUT] = DrawPongActivity.loadTextureFromAssetsOrFiles(
        vanKlaussTex, activity, "klauss_aboutball.png", 0, 0);
    klaussTextureMap[KLAUSS_EMPTYCHALK] = DrawPongActivity.loadTextureFromAssetsOrFiles(
        vanKlaussTex, activity, "klauss_emptychalk.png", 160, 0);
    klaussTextureMap[KLAUSS_PAINTING] = DrawPongActivity.loadTextureFromAssetsOrFiles(
        vanKlaussTex, activity, "klauss_painting.png", 336, 0);

    activity.loadTexture(vanKlaussTex);
  }
}
