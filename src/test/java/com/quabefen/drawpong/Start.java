package com.quabefen.drawpong;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start: runs StartRun (the launcher activity under Robolectric) and exits, since Robolectric
 * leaves a non-daemon thread behind. mvn -q test-compile exec:exec@start
 */
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartRun.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
