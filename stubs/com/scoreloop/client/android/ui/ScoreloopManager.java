// Stand-in for the Scoreloop UI library's manager: keeps achievements, awards and submitted
// scores on this device (no network) and reports each score as submitted.
package com.scoreloop.client.android.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.model.Achievement;

public class ScoreloopManager {
	private final Map<String, Achievement> mAchievements = new HashMap<String, Achievement>();
	private final Set<String> mAchievedAwards = new HashSet<String>();
	private final List<Number[]> mScores = new ArrayList<Number[]>();
	private OnScoreSubmitObserver mObserver;

	public synchronized Achievement getAchievement(String awardName) {
		Achievement a = mAchievements.get(awardName);
		if (a == null) {
			a = new Achievement(awardName);
			mAchievements.put(awardName, a);
		}
		return a;
	}

	/**
	 * Both flags are ignored here: no toast is shown and nothing is submitted.
	 */
	public synchronized void achieveAward(String awardId, boolean showToast, boolean submitNow) {
		mAchievedAwards.add(awardId);
	}

	public synchronized Set<String> getAchievedAwards() {
		return new HashSet<String>(mAchievedAwards);
	}

	/** Each entry is { score, mode }. */
	public synchronized List<Number[]> getSubmittedScores() {
		return new ArrayList<Number[]>(mScores);
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		mObserver = observer;
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		synchronized (this) {
			mScores.add(new Number[] { score, mode });
		}
		// The observer always hears success on the main looper, with no network submit.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mObserver != null) {
					mObserver.onScoreSubmit(OnScoreSubmitObserver.STATUS_SUCCESS_SCORE, null);
				}
			}
		});
	}
}
