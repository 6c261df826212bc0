/*
 * Builds a pause dialog over the game with three touch targets, a main-menu button, a resume
 * button and a two-tile sound toggle, plus a fixed picture. The constructor packs every image into
 * one 512x128 texture at 72-pixel steps and places each sprite at an offset from yPos. fadeIn
 * syncs the sound tile with GameStatus and clears the main-menu flag. A touch on menu or resume
 * calls dismiss, and onBack cancels the game only when the menu button set that flag.
 */
package com.quabefen.drawpong.game;

import com.quabefen.drawpong.ChalkBall;
import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.ThemesUtil;
import com.quabefen.drawpong.status.GameStatus;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class PauseScene extends InOutScene {
  /**
   * Top edge of the dialog; each sprite's y is an offset from it, e.g. the menu and sound buttons
   * sit at 165 + 316 = 481.
   */
  private static float yPos = 165.f;

  private Sprite mMenu;
  private Sprite mResume;
  private TiledSprite mSound;

  /**
   * Set by a touch on the menu sprite and cleared on each fadeIn; onBack reads it to choose
   * between cancelling the game and just closing.
   */
  private boolean mGoToMainMenu;

  public PauseScene(DrawPongActivity aActivity) {
    super(aActivity);

    // making the textures
    Texture auxTex = new Texture(512, 128, TextureOptions.BILINEAR);

    TextureRegion mainMenuTextureRegion =
      HdpiResourceTextureSource.createFromResource(auxTex,
          aActivity, ThemesUtil.findResForCurrentTheme("mnu_back_normal"), 0, 0);

    TextureRegion resumeTextureRegion =
      HdpiResourceTextureSource.createFromResource(auxTex,
          aActivity, ThemesUtil.findResForCurrentTheme("mnu_play_normal"), 72, 0);

    // The two sound images sit side by side at x 144 and 216 so the region below can wrap them as
    // one strip of two 72-pixel tiles: tile 0 is sound-off, tile 1 sound-on.
    HdpiResourceTextureSource.createFromResource(
        auxTex, aActivity, ThemesUtil.findResForCurrentTheme("mnu_soundoff_normal"), 144, 0);
    HdpiResourceTextureSource.createFromResource(
        auxTex, aActivity, ThemesUtil.findResForCurrentTheme("mnu_soundon_normal"), 216, 0);
    TiledTextureRegion soundTextureRegion = new TiledTextureRegion(auxTex, 144, 0, 144, 72, 2, 1);

    TextureRegion pausedIcon = DrawPongActivity.loadTextureFromAssetsOrFiles(
        auxTex, aActivity, "klauss_pause.png", 288, 0);
    // Uploaded once, after every region has been placed in the shared texture.
    aActivity.loadTexture(auxTex);

    // create background for this scene
    setBackgroundEnabled(false);

    Sprite bg =
      new Sprite(17, yPos, aActivity.mMessagesTextureRegion);

    mMenu = new Sprite(57, yPos + 316, mainMenuTextureRegion);
    mResume = new Sprite(204, yPos + 330, resumeTextureRegion);
    mSound = new TiledSprite(351, yPos + 316, soundTextureRegion);
    Sprite auxKlauss = new Sprite(152.f, yPos + 118, pausedIcon);

    getTopLayer().addEntity(bg);
    getTopLayer().addEntity(mResume);
    getTopLayer().addEntity(mMenu);
    getTopLayer().addEntity(mSound);
    getTopLayer().addEntity(auxKlauss);

    createModifiers();
  }

  /* (non-Javadoc)
   * @see com.quabefen.drawpong.game.InOutScene#fadeIn()
   */
  @Override
  protected void fadeIn() {
    // Refreshes the sound tile from the current GameStatus before the scene appears, so it shows
    // the stored setting.
    displaySoundIcon(
        GameStatus.getInstance(mActivity.mScene,
            ((ChalkBall) mActivity.getApplication()).getAchievementsBackend()));
    super.fadeIn();
    // Cleared on each showing so a menu touch from an earlier pause cannot cancel the game later.
    mGoToMainMenu = false;
  }

  @Override
  protected void onBack() {
    // After resume the flag is still false, so only a dismissal started from the menu button calls
    // onGameCanceled.
    if (mGoToMainMenu) {
      mActivity.mScene.onGameCanceled();
    }
  }

  @Override
  public boolean onSceneTouchEvent(TouchEvent aSceneTouchEvent) {
    // Hit tests run in order menu, resume, sound and the first match wins; menu and resume react
    // to any touch action, while the sound toggle acts only on ACTION_UP, so one tap flips it once
    // yet the down and move events are still consumed.
    if (mMenu.contains(aSceneTouchEvent.getX(), aSceneTouchEvent.getY())) {
      mGoToMainMenu = true;
      dismiss();
      return true;
    } else if (mResume.contains(aSceneTouchEvent.getX(), aSceneTouchEvent.getY())) {
      dismiss();
      return true;
    } else if (mSound.contains(aSceneTouchEvent.getX(), aSceneTouchEvent.getY())) {
      GameStatus status =
        GameStatus.getInstance( mActivity.mScene,
            ((ChalkBall) mActivity.getApplication()).getAchievementsBackend());
      if (aSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
        status.toggleSound();
        displaySoundIcon(status);
      }
      return true;
    } else {
      // Touches outside every button are reported as unhandled.
      return false;
    }
  }

  /**
   * Tile 1 is the sound-on image and tile 0 sound-off, matching their load order at x 216 and 144.
   */
  private void displaySoundIcon(GameStatus status) {
    if (status.getEnableSounds()) {
      mSound.setCurrentTileIndex(1);
    } else {
      mSound.setCurrentTileIndex(0);
    }
  }

}
