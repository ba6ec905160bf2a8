/*
 * Stand-in for the game engine's activity base class (the engine is not rebuilt here). It keeps
 * only what the bridge uses: getContext() gives the activity that is running.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	/**
	 * Only records the activity; the engine's onCreate also loads native code and builds its GL
	 * view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}
}
