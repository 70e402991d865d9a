/*
 * Stand-in for the Lime engine's activity (the engine itself is not part of this project). It
 * gives the game screens what they use: mView, a plain view where the engine would render, and
 * getInstance(), the running activity.
 */
package org.haxe.lime;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class GameActivity extends Activity {

	private static GameActivity instance;

	protected View mView;

	public static GameActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mView = new View(this);
		mView.setBackgroundColor(0xff202040);
	}
}
