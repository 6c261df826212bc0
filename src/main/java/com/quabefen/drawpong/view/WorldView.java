/*
 * Draws a world map of adventures as rotated status icons joined by stretched line images, and
 * turns taps into listener callbacks. setWorld copies the world's adventures, picks one random
 * rotation for each, loads the icon and line bitmaps, then asks for a redraw. onDraw and the touch
 * code read the adventure and rotation lists side by side by index, and both expect setWorld to
 * have run first. The status icons and line bitmap are static and shared by all instances, while
 * the two banner bitmaps belong to each view and load lazily.
 */
package com.quabefen.drawpong.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.quabefen.drawpong.DrawPongActivity;
import com.quabefen.drawpong.R;
import com.quabefen.drawpong.ThemesUtil;
import com.quabefen.drawpong.status.level.story.Adventure;
import com.quabefen.drawpong.status.level.story.World;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class WorldView extends View {
	
	/**
	 * onAdventureSelected fires for a tap on an unlocked adventure; onItemNotPurchasedClicked gets
	 * the world's name when the band on a locked world is tapped.
	 */
	public interface WorldViewListener {
		public void onAdventureSelected( Adventure pAdv );
		public void onItemNotPurchasedClicked(String pWorldId);
	}
		
	private WorldViewListener mListener;
	
	private static Random sRandom = new Random();
    /**
     * Shared status icons, decoded once and kept until onThemeChanged clears them.
     */
    private static Bitmap mUnlockedBitmap;
    private static Bitmap mPassedBitmap;
    private static Bitmap mLockedBitmap;
    private static Bitmap mLineBitmap;
    
    /**
     * Banner images decoded on first draw that needs them and dropped by onLowMemory.
     */
    private Bitmap mLockedWorldBitmap;
    private Bitmap mCommingSoonBitmap;
    
    /**
     * Screen width divided by 320, so adventure coordinates use a 320-wide layout; on a
     * 720-pixel-wide screen it is 2.25 and mX 100 lands at x 225.
     */
    private float mDensity;
    private World mCurrentWorld;
    private ArrayList<Adventure> mAdventures;
    /**
     * Runs parallel to mAdventures: entry i holds the rotation in degrees for adventure i.
     */
    private ArrayList<Integer> mRotations;
    private DisplayMetrics mOutMetrics;
    
    /**
     * Metrics come from the whole display, not the view's own size, so mDensity follows the full
     * screen width.
     */
    public WorldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	
        mOutMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mOutMetrics);

        mAdventures = new ArrayList<Adventure>();
        mRotations = new ArrayList<Integer>();
        calculateDensity();
    }
    
    public WorldView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	
        mOutMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mOutMetrics);

        mAdventures = new ArrayList<Adventure>();
        mRotations = new ArrayList<Integer>();
        calculateDensity();
    }
    
    private void calculateDensity() {
        mDensity = mOutMetrics.widthPixels / 320F;
    }
    
    public void setWorld(World currentWorld) {
    	mCurrentWorld = currentWorld;
    	
    	// Both lists are cleared together so their lengths stay equal, and the rotations are drawn
    	// again each time a world is set.
    	mAdventures.clear();
    	mRotations.clear();
    	mAdventures.addAll( currentWorld.mAdventures );
    	 
    	for( int i=0; i < mAdventures.size(); ++i ) {
            // These two themes only get right-angle turns, e.g. nextInt(4) of 3 gives 270; other
            // themes get any whole degree from 0 to 359.
            if (DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_BITS) || DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_TELESKETCH)) 
            	mRotations.add( sRandom.nextInt(4) * 90 );
            else
            	mRotations.add( sRandom.nextInt(360) );
    	}
        
        loadBitmapsIfRequired(getContext(), mOutMetrics.densityDpi); //Load bitmaps on demand
        
        try {
        	if( DrawPongActivity.mTheme.equals(DrawPongActivity.THEME_DEFAULT))
        		mLineBitmap = BitmapFactory.decodeStream(getResources().getAssets().open("gfx/line.png"));
        	else {
        		// A themed line image is tried in the assets first, then at the same relative path
        		// under the app's files directory; if that also fails the stack trace is printed
        		// and mLineBitmap keeps its earlier value.
        		String fileName = "gfx/"+DrawPongActivity.mTheme+"/line.png";
        		try {
        			mLineBitmap = BitmapFactory.decodeStream(getResources().getAssets().open(fileName));
        		} catch (Exception e) {
        			File imageFile = new File(getContext().getFilesDir(), fileName);
        			mLineBitmap = BitmapFactory.decodeStream(new FileInputStream(imageFile));
        		}
        	}
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        //redraw
    	postInvalidate();
    }

    /**
     * Each status icon is decoded only while null and tagged with the given dpi, so getScaledWidth
     * at that same dpi returns its raw pixel size.
     */
    public static void loadBitmapsIfRequired(Context context, int dpi) {
    	 if (mPassedBitmap == null) {
             mPassedBitmap = BitmapFactory.decodeResource(context.getResources(), ThemesUtil.findResForCurrentTheme("mnu_adventure_complete"));
             mPassedBitmap.setDensity(dpi);
         }
         if (mLockedBitmap == null) {
             mLockedBitmap = BitmapFactory.decodeResource(context.getResources(), ThemesUtil.findResForCurrentTheme("mnu_adventure_locked"));
             mLockedBitmap.setDensity(dpi);
         }
         if (mUnlockedBitmap == null) {
             mUnlockedBitmap = BitmapFactory.decodeResource(context.getResources(), ThemesUtil.findResForCurrentTheme("mnu_adventure_unlocked"));
             mUnlockedBitmap.setDensity(dpi);
         }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        
        // Half the locked icon's width, used both to place the rotation pivot and to trim
        // connecting lines so they stop at the icon edges.
        float separationFactor = mLockedBitmap.getScaledWidth( mOutMetrics.densityDpi ) * .5f; 
        for( int i = 0; i < mAdventures.size(); ++i ) {
        	Adventure adv = mAdventures.get(i);
        	
        	Bitmap toDraw = mLockedBitmap;
        	if( adv.wasPassedAlready() ) 
        		toDraw = mPassedBitmap;
        	else if( adv.isUnLocked() )
        		toDraw = mUnlockedBitmap;
        	
        	Matrix drawMatrix = new Matrix();
        	// The translate puts the icon's top-left at centre minus half its size; the pivot adds
        	// separationFactor back, so it sits at the centre when the icon matches the locked
        	// icon's width. With mDensity 2, mX 100 and width 60: top-left 170, pivot 200.
        	drawMatrix.setRotate( mRotations.get(i), 
        			adv.mX * mDensity - (toDraw.getWidth())/2 + separationFactor, 
        			adv.mY * mDensity - (toDraw.getHeight())/2 + separationFactor );
        	drawMatrix.preTranslate(adv.mX * mDensity  - (toDraw.getWidth())/2, 
        			adv.mY * mDensity - (toDraw.getHeight())/2 );
        	canvas.drawBitmap(toDraw, drawMatrix, paint);
        	 
        	//draw the lock indicator
        	for( int j=0; j<adv.mLockedBy.size(); ++j) {
        		// One line is drawn from each adventure listed as locking this one, ending at this
        		// adventure.
        		String lockId = adv.mLockedBy.get(j);
        		Adventure lock = adv.mWorld.getAdventureById(lockId);
        		
        		Matrix m = new Matrix();

        		// len is in layout units and cos/sin give the unit direction from lock to adv.
        		// Lock (0,0) to adv (30,40): len 50, cos 0.6, sin 0.8; with mDensity 2 and
        		// separationFactor 30, the line is 100-60=40 pixels long and starts 18,24 pixels
        		// from the lock's centre.
        		float len = (float) Math.sqrt((lock.mX-adv.mX)*(lock.mX-adv.mX) 
        				+ (lock.mY-adv.mY)*(lock.mY-adv.mY));
        		float cosValue = (adv.mX-lock.mX)/len;
        		float sinValue = (adv.mY-lock.mY)/len;
        		len = mDensity*len-(2*separationFactor);
    			float initialX = lock.mX*mDensity + cosValue*separationFactor;
    			float initialY = lock.mY*mDensity + sinValue*separationFactor;
    			// The matrix first scales the image to the trimmed length along x, then moves its
    			// origin to the start point, then rotates about that point to face the target.
    			m.setSinCos(sinValue, cosValue, initialX, initialY);
    			m.preTranslate(initialX, initialY);
        		
    			m.preScale(len/mLineBitmap.getWidth(), 1f);
        		canvas.drawBitmap(mLineBitmap, m, paint);
        	}
        }

        //Handle world state messages and buttons
        if( mCurrentWorld.mCommingSoon ) {
        	// Decoded here only once, then reused until onLowMemory clears it.
        	if( mCommingSoonBitmap == null ) {
        		mCommingSoonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.coming_soon);
        		mCommingSoonBitmap.setDensity(mOutMetrics.densityDpi);
        	}
        	
        	Matrix m = new Matrix();
        	// The band is anchored at the top-right corner, turned 66 degrees about it, and scaled
        	// by mDensity over density; for example 2.25 / 2 = 1.125, so its size tracks the
        	// 320-wide layout.
        	m.setRotate(66, mOutMetrics.widthPixels , 0 );
        	m.preTranslate( mOutMetrics.widthPixels, 0 );

        	m.preScale(mDensity/mOutMetrics.density, mDensity/mOutMetrics.density);
    		canvas.drawBitmap(mCommingSoonBitmap, m, paint);
        } 
        else if( mCurrentWorld.isLocked() ) {
        	if( mLockedWorldBitmap == null ) {
        		mLockedWorldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.band_adventure_getitnow);
        		mLockedWorldBitmap.setDensity(mOutMetrics.densityDpi);
        	}
        	
        	Matrix m = new Matrix();
        	// Same placement as the coming-soon band, which the hit test in onTouchEvent depends
        	// on.
        	m.setRotate(66, mOutMetrics.widthPixels , 0 );
        	m.preTranslate( mOutMetrics.widthPixels, 0 );
        	m.preScale(mDensity/mOutMetrics.density, mDensity/mOutMetrics.density);
    		canvas.drawBitmap(mLockedWorldBitmap, m, paint);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning false here leaves the touch unconsumed.
    	if( mListener == null || mCurrentWorld.mCommingSoon )
    		return false;
    	
    	if( mCurrentWorld.isLocked() ) {
    		if( event.getAction() == MotionEvent.ACTION_UP ) {
        		// hit test against the rotated "get it now" band
        		float minY = (float) Math.abs( (event.getX()-mOutMetrics.widthPixels) / Math.tan( 1.152 ) );
        		float maxY = (float) (minY + mLockedWorldBitmap.getWidth() * ((mDensity/mOutMetrics.density)) / Math.sin( 1.152 ));
        		
        		if( event.getY() > minY && event.getY() < maxY )
        			mListener.onItemNotPurchasedClicked( mCurrentWorld.getName() );
        	}
    	}
    	else if( event.getAction() == MotionEvent.ACTION_UP ) {
    		onTouchUpEvent(event);
    	}
    	
    	// Consuming every event, including ACTION_DOWN, is what lets the view receive the later
    	// ACTION_UP.
    	return true;
    }
    
    private void onTouchUpEvent(MotionEvent e) {
    	
    	// The hit box is an unrotated rectangle the size of the locked icon around each
    	// adventure's centre; the first match ends the search, and a locked adventure takes the
    	// tap without a callback.
    	float x = e.getX();
    	float y = e.getY();
    	
    	//TODO: Improve performance using kdtree or some simple tree
    	for( int i = 0; i < mAdventures.size(); ++i ) {
    		Adventure adv = mAdventures.get(i);
    		if( x > adv.mX * mDensity - mLockedBitmap.getScaledWidth(mOutMetrics.densityDpi)/2 &&
    				x < adv.mX * mDensity + mLockedBitmap.getScaledWidth(mOutMetrics.densityDpi)/2 &&
    				y > adv.mY * mDensity - mLockedBitmap.getScaledHeight(mOutMetrics.densityDpi)/2 &&
    				y < adv.mY * mDensity + mLockedBitmap.getScaledHeight(mOutMetrics.densityDpi)/2 ) {
    			
    			if( adv.isUnLocked() )
    				mListener.onAdventureSelected(adv);
    			
    			//TODO: Do something because it is locked!!

    			break; //Dont bubble up
    		}
    			
    	}
    }
    
    public void setListener(WorldViewListener listener) {
		mListener = listener;
	}

    /**
     * Only the banners are released; they are decoded again on the next draw that needs them.
     */
    public void onLowMemory() {
    	mLockedWorldBitmap = null;
		mCommingSoonBitmap = null;
    }

    /**
     * The three status icons are reloaded at once for the new theme, but the line bitmap is only
     * loaded again by the next setWorld.
     */
    public static void onThemeChanged(Context c, int density) {

    	mPassedBitmap = null;
        mLockedBitmap = null;
        mUnlockedBitmap = null;
        mLineBitmap = null;
        
        loadBitmapsIfRequired(c, density); //Load bitmaps on demand
    }
    
}
