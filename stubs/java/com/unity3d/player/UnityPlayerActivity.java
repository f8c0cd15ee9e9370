/*
 * Stand-in for the Unity player's activity (Unity is not rebuilt here): an Activity showing a
 * plain view where the Unity player would draw.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View player = new View(this);
		player.setBackgroundColor(Color.DKGRAY);
		setContentView(player);
	}
}
