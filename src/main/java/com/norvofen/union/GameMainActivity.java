/*
 * Unity host activity that forwards its lifecycle events and activity results to the static
 * NorvofenUnity facade. Each forwarded call does nothing until NorvofenUnity.init has created an
 * adapter. After onDestroy has run NorvofenUnity.destroy, later events are ignored again until
 * init runs once more.
 */
package com.norvofen.union;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity activity that passes each lifecycle event to the static NorvofenUnity facade. Each override
 * calls super first, so the Unity player handles the event before the SDK adapter sees it.
 */
public class GameMainActivity extends UnityPlayerActivity {

    private String[] permissionsReadPhoneState =new String[] {Manifest.permission.READ_PHONE_STATE};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Creation is not forwarded, so no adapter exists yet at this point; it is built only when
		// NorvofenUnity.init is called.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		NorvofenUnity.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		NorvofenUnity.restart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		NorvofenUnity.newIntent(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		NorvofenUnity.activityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this call NorvofenUnity holds no adapter, no context and no per-activity handlers.
		NorvofenUnity.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NorvofenUnity.resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NorvofenUnity.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		NorvofenUnity.stop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Asks PackageManager whether the context's own package holds the permission. Any exception,
	 * such as one from a null context, gives false, the same result as a denied permission.
	 */
	public boolean checkPermission(Context context, String permission) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
	}

}
