package org.egret.egretruntimelauncher;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.egret.egretruntimelauncher.config.GameConfiguration;

/**
 * Stand-in for the Egret runtime launcher's game screen (the Egret engine isn't rebuilt here):
 * it shows the game that GameConfiguration holds instead of running it.
 */
public class GamePlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText(GameConfiguration.getInstance(this).toString());
		setContentView(tv);
	}
}
