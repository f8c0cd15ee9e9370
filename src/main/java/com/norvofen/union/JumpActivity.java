/*
 * Pass-through activity that opens the game entry screen through Tools and then finishes itself.
 */
package com.norvofen.union;

import android.app.Activity;
import android.os.Bundle;

import com.norvofen.union.platform.Tools;

public class JumpActivity  extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.showGameEntryActivity(this);
		finish();
	}
}
