/*
 * Sends an adventure pass or fail report as an HTTP GET on its own thread. The constructor used
 * decides the kind: the two-argument one builds a pass report, the other stores the failure
 * position, speed and paint values. run builds the query string from the stored fields and prints
 * any exception instead of throwing it, so start() keeps the network call off the caller's thread.
 */
package com.quabefen.drawpong.status.level.story;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReportThread extends Thread {
	private String mId;
	private int mCurrentX;
	private String mVersionName;
	private boolean mPassed;
	private int mBallPos;
	private float mSpeed;
	private int mCurrentPaint;

	public ReportThread(String aAdvId, float currentX, float xPos, float scroll,
			float currentPaint, String versionName) {
		this.mId = aAdvId;
		// Positions and paint are cut to whole numbers; speed stays a float.
		this.mCurrentX = (int) currentX;
		this.mBallPos = (int) xPos;
		mSpeed = scroll;
		mCurrentPaint = (int) currentPaint;
		mPassed = false;
		this.mVersionName = versionName;
	}

	/**
	 * The pass report leaves the position, speed and paint fields at their defaults, and run does
	 * not send them.
	 */
	public ReportThread(String aAdvId, String versionName) {
		this.mId = aAdvId;
		mPassed = true;
		this.mVersionName = versionName;
	}

	@Override
	public void run() {

		HttpClient httpclient;
		HttpGet get;
		try {
			httpclient = new DefaultHttpClient();
			String requestString;
			if (mPassed) {
				requestString = "http://reports.example/reportPass.php?adventureId="
						+ this.mId + "&version=" + mVersionName;
			} else {
				requestString = "http://reports.example/reportFail.php?adventureId="
						+ this.mId
						+ "&version="
						+ mVersionName
						+ "&scrollX="
						+ this.mCurrentX
						+ "&ballX="
						+ mBallPos
						+ "&remainingPaint="
						+ this.mCurrentPaint
						+ "&ballSpeed="
						+ mSpeed;
			}
			get = new HttpGet(requestString);

			// The response is neither read nor checked.
			httpclient.execute(get);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}
}
