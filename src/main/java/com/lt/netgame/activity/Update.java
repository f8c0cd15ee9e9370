/*
 * Shows the update screen and turns update states into UI: progress text, version text, progress
 * bar, toasts and non-cancelable dialogs. Each dialog button either posts the next UpdateHandler
 * message through postMsg or ends the app through NetGameApp.finishApp. onCreate stores the
 * activity in the static instance that getInstance returns, then posts exactly one starting
 * message: MSG_DOWN_PART, MSG_START_GAME or MSG_INIT, depending on the launch extras and on
 * Game.getInstance(1). Both notifyError and notifyRetry keep their dialog in updateDialog and do
 * nothing while it is still showing. onDestroy releases the drawables and unregisters the activity
 * from NetGameApp.
 */
package com.lt.netgame.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lt.netgame.NetGameApp;
import com.lt.netgame.util.ActivityUtil;
import com.lt.netgame.util.DeviceInfo;
import com.lt.netgame.util.LTLog;
import com.solrolin.xiyou.install.R;

public class Update extends Activity {
	private static final String TAG = "NetGame Update";
	/**
	 * Static and shared by every caller of getInstance. onCreate assigns it, and nothing in this
	 * class sets it back to null.
	 */
	private static Update instance = null;

	/**
	 * The last dialog built by notifyError or notifyRetry. Both methods check whether it is
	 * showing, so at most one of their dialogs is on screen at a time.
	 */
	private Dialog updateDialog = null;

	/**
	 * The ext arguments only choose the log level. With any argument, a null instance is logged as
	 * expected at info level; with none, a null instance is logged as an error. The stored
	 * instance is returned either way and may be null.
	 */
	public static Update getInstance(int... ext){
		if(instance == null){
			if(ext.length > 0){
                LTLog.i(TAG, "Update instacnce is null, default processes!");
			}else{
                LTLog.e(TAG, "Update instacnce is null, this can't be happend!");
            }
		}else{
			if(ext.length > 0){
                LTLog.i(TAG, "Update instacnce is not null, go to update!");
			}
		}
		return instance;
	}

	/**
	 * Drops the layout background bitmap set by setBackground and the progress drawable, then
	 * requests a collection. Any exception, such as a failed cast or a missing view, is only
	 * logged, so onDestroy still goes on to delActivity and super.onDestroy.
	 */
	private void release(){
        try {
            findViewById(R.id.lt_netgame_layout_update).setBackgroundDrawable(null);
            ProgressBar pb = ((ProgressBar) findViewById(R.id.lt_netgame_update_progress_bar1));
            pb.setProgressDrawable(null);

            System.gc();
        } catch (Exception e) {
            LTLog.printStackTrace(e);
        }

    }

	/**
	 * Decodes the whole resource into a Bitmap and wraps it in a drawable for the root layout.
	 * release later clears that background.
	 */
	private void setBackground(int drawableId){
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId);
        Drawable bd = new BitmapDrawable(bm);
        findViewById(R.id.lt_netgame_layout_update).setBackgroundDrawable(bd);
	}

	/**
	 * Returns at once while an earlier dialog is still showing, so the first error wins and later
	 * ones are dropped. Otherwise it picks a title by type and offers only an Exit button.
	 */
	public void notifyError(int type, String... args){
		if(updateDialog != null && updateDialog.isShowing()){
			return;
		}
		int title = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (type) {
		// sdcard error
		case UpdateHandler.MSG_ERROR_SD_ERROR:
			// This type requires args[0] to hold an Environment media state or "no_enough_space".
			// Any other value falls to the generic SD card title.
			String status = args[0];
			if(Environment.MEDIA_SHARED.equals(status)){
				title = R.string.lt_netgame_string_sdcard_shard;
			}else if(Environment.MEDIA_REMOVED.equals(status)){
				title = R.string.lt_netgame_string_sdcard_removed;
			}else if(Environment.MEDIA_UNMOUNTED.equals(status)){
				title = R.string.lt_netgame_string_sdcard_unmount;
			}else if("no_enough_space".equals(status)){
				title = R.string.lt_netgame_string_sdcard_no_enough_space;
			}else{
				title = R.string.lt_netgame_string_sdcard_error;
			}
			break;
		// unzip apk error
		case UpdateHandler.MSG_ERROR_UNZIP_APK:
			title = R.string.lt_netgame_string_unzip_apk_error;
			break;
		default:
			title = R.string.lt_netgame_string_unkonw_error;
			break;
		}
		// Unknown types reach here with the generic unknown-error title from the default branch,
		// so title is never left at 0.
		builder.setTitle(title);

		// error use exit
		builder.setPositiveButton(R.string.lt_netgame_string_bt_exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NetGameApp.getInstance().finishApp();
			}
		});
		
		// With the dialog not cancelable, Back and outside touches cannot close it, so Exit is the
		// only way forward.
		builder.setCancelable(false);
		updateDialog = builder.show();
	}

	/**
	 * Each case fills in title, message, button labels and listeners, and the code after the
	 * switch assembles them. How args is read depends on type, and cases that index args need
	 * enough elements or they throw ArrayIndexOutOfBoundsException.
	 */
	public void notifyRetry(int type, final String... args){
		if(updateDialog != null && updateDialog.isShowing()){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// A value of -1 means unset: a title of -1 falls back to the warm-tip title, and a button
		// label of -1 leaves that button off.
		int title = -1, positive = -1, neutral = -1, negative = -1;
		String msg = null;
		OnClickListener positiveListener = null, neutralListener = null, negativeListener = null;
		
		switch (type) {
		// no network
		case UpdateHandler.MSG_RETRY_NET_ERROR:
			title = R.string.lt_netgame_string_no_network;
			positive = R.string.lt_netgame_string_bt_retry ;
			neutral = R.string.lt_netgame_string_bt_setting ;
			negative = R.string.lt_netgame_string_bt_exit ;
			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// has network
					if(DeviceInfo.getNetWorkType() != DeviceInfo.NETWORKTYPE_INVALID){
						showToast(R.string.lt_netgame_string_toast_network_ok);
					}
					postMsg(UpdateHandler.MSG_INIT, null, new String[]{});
					ActivityUtil.forceSetDialogShowing(dialog, false);
                    ActivityUtil.disableDialogBT(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			};
			neutralListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Settings passes true to forceSetDialogShowing, while Retry passes false. The
					// two buttons differ in this flag.
					ActivityUtil.openSetting(Update.this);
					ActivityUtil.forceSetDialogShowing(dialog, true);
				}
			};
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};
			break;
		// version error
		case UpdateHandler.MSG_RETRY_CHECKUPDATE_ERROR:
			title = R.string.lt_netgame_string_check_update_error;
			positive = R.string.lt_netgame_string_bt_retry;
			negative = R.string.lt_netgame_string_bt_exit ;
			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.disableDialogBT(dialog, DialogInterface.BUTTON_POSITIVE);
					postMsg(UpdateHandler.MSG_UPDATE, null, new String[]{});
				}
			};
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};
			break;
		case UpdateHandler.MSG_RETRY_DOWN_WARNNING:{
			// Has no title, so the warm-tip title is used, and args[0] supplies the message text.
			// Continue posts MSG_UPDATE_DOWN, the same message the download-error retries post,
			// and the negative button opens settings rather than exiting.
			msg = args[0];
			positive = R.string.lt_netgame_string_bt_continue;
			negative = R.string.lt_netgame_string_bt_setting;

			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.forceSetDialogShowing(dialog, false);
                    ActivityUtil.disableDialogBT(dialog, DialogInterface.BUTTON_POSITIVE);
					postMsg(UpdateHandler.MSG_UPDATE_DOWN, null, new String[]{});
				}
			};
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.openSetting(Update.this);
					ActivityUtil.forceSetDialogShowing(dialog, true);
				}
			};
			}break;
			// down apk error
		case UpdateHandler.MSG_RETRY_UPDATEDOWN_ERROR:
			title = R.string.lt_netgame_string_check_update_down_error;
			positive = R.string.lt_netgame_string_bt_retry;
			negative = R.string.lt_netgame_string_bt_exit ;
			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.disableDialogBT(dialog, DialogInterface.BUTTON_POSITIVE);
					postMsg(UpdateHandler.MSG_UPDATE_DOWN, null, new String[]{});
				}
			};
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};
			break;
			// down sdcard error
		case UpdateHandler.MSG_RETRY_UPDATEDOWN_APK_SD_ERROR:
			title = R.string.lt_netgame_string_check_update_down_apk_sd_error;
			positive = R.string.lt_netgame_string_bt_retry;
			negative = R.string.lt_netgame_string_bt_exit ;
			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.disableDialogBT(dialog, DialogInterface.BUTTON_POSITIVE);
					postMsg(UpdateHandler.MSG_UPDATE_DOWN, null, new String[]{});
				}
			};
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};
			break;
		case UpdateHandler.MSG_RETRY_INSTALL_APK:{
			// Requires two args: args[0] is the dialog message and args[1] the APK path given to
			// installAPK. installAPK receives the static instance rather than Update.this.
			msg = args[0];
			final String path = args[1];
            positive = R.string.lt_netgame_string_bt_install;
            negative = R.string.lt_netgame_string_bt_exit;
            positiveListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                ActivityUtil.forceSetDialogShowing(dialog, true);
                ActivityUtil.installAPK(Update.getInstance(), path);
                }
            };
            negativeListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                NetGameApp.getInstance().finishApp();
                }
            };
        }break;
			// update zip error
		case UpdateHandler.MSG_RETRY_UPDATEUNZIP_ERROR:{
			// args[0] is captured and passed back unchanged as the only argument of
			// MSG_UPDATE_UNZIP when Retry is pressed.
			final String zip = args[0];
			title = R.string.lt_netgame_string_update_zip_error;
			positive = R.string.lt_netgame_string_bt_retry;
			negative = R.string.lt_netgame_string_bt_exit ;
			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.forceSetDialogShowing(dialog, false);
					postMsg(UpdateHandler.MSG_UPDATE_UNZIP, null, new String[]{zip});
				}
			};
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};
			}break;
			// down index error
		case UpdateHandler.MSG_RETRY_DOWN_INDEX_FAIL:
			title = R.string.lt_netgame_string_down_index_error;
			positive = R.string.lt_netgame_string_bt_retry;
			negative = R.string.lt_netgame_string_bt_exit ;
			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Unlike most other Retry buttons, this one posts without calling either
					// ActivityUtil dialog helper first.
					postMsg(UpdateHandler.MSG_COMP_DOWN_INDEX, null, new String[]{});
				}
			};
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};
			break;
			// down part error
		case UpdateHandler.MSG_RETRY_DOWN_PART_FAIL:{
			// Argument order here is ver, path, index, and it is passed to MSG_DOWN_PART in the same order.
			// MSG_RETRY_UNZIP_PART takes index, path instead.
			final String ver = args[0];
			final String path = args[1];
			final String index = args[2];
			title = R.string.lt_netgame_string_down_part_error;
			positive = R.string.lt_netgame_string_bt_retry;
			negative = R.string.lt_netgame_string_bt_exit ;
			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					postMsg(UpdateHandler.MSG_DOWN_PART, null, new String[]{ver, path, index});
				}
			};
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};
			}break;
			// down miss error
		case UpdateHandler.MSG_RETRY_DOWN_MISS_FAIL: 
			title = R.string.lt_netgame_string_down_miss_error;
			positive = R.string.lt_netgame_string_bt_retry;
			negative = R.string.lt_netgame_string_bt_exit ;
			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Forwards the caller's args unchanged to MSG_COMP_DOWN_MISS.
					postMsg(UpdateHandler.MSG_COMP_DOWN_MISS, null, args);
				}
			};
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};
			break;
			// unzip part error
		case UpdateHandler.MSG_RETRY_UNZIP_PART:{
			final String index = args[0];
			final String path = args[1];
			title = R.string.lt_netgame_string_unzip_part_error;
			positive = R.string.lt_netgame_string_bt_retry;
			negative = R.string.lt_netgame_string_bt_exit ;
			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.forceSetDialogShowing(dialog, false);
					postMsg(UpdateHandler.MSG_UNZIP_PART, null, new String[]{index, path});
				}
			};
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};
			}break;
		case UpdateHandler.MSG_RETRY_TIP_APK_UPADTE:{
			// Shows args[0] under the warm-tip title, with a single OK button that ends the app.
			msg = args[0];

			positive = R.string.lt_netgame_string_bt_ok;


			positiveListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};


		}break;
		default:
			// Unrecognised types get only an Exit button, so the user cannot retry from this
			// dialog.
			title = R.string.lt_netgame_string_unkonw_retry;
			negative = R.string.lt_netgame_string_bt_exit ;
			negativeListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetGameApp.getInstance().finishApp();
				}
			};
			break;
		}
		
		if(title != -1){
			builder.setTitle(title);
		}else{
			builder.setTitle(R.string.lt_netgame_string_title_warmtip);
		}
		if(msg != null){
			builder.setMessage(msg);
		}
		
		// For example, MSG_RETRY_CHECKUPDATE_ERROR sets positive and negative but leaves neutral
		// at -1, so its dialog shows only Retry and Exit.
		if(positive != -1){
			builder.setPositiveButton(positive, positiveListener);
		}
		if(neutral != -1){
			builder.setNeutralButton(neutral, neutralListener);
		}
		if(negative != -1){
			builder.setNegativeButton(negative, negativeListener);
		}

		builder.setCancelable(false);
		// show returns the dialog, which is kept so the next notifyError or notifyRetry call can
		// test isShowing.
		updateDialog = builder.show();
	}

	/**
	 * Does nothing unless at least three args are given. It fills the $0$, $1$ and $2$
	 * placeholders of the version template with args[0], args[1] and args[2], and String.replace
	 * substitutes every occurrence of each placeholder.
	 */
	public void refreshVerText(String... args){
		if(args.length >= 3){
			((TextView) findViewById(R.id.lt_netgame_update_version_text)).setText(
					getString(R.string.lt_netgame_string_tip_version_text).replace("$0$", args[0]).replace("$1$", args[1]).replace("$2$", args[2]));
		}
	}
	
	/**
	 * Builds the text from the resource strings in order, then the args in order, skipping either
	 * part when it is null. For example, resIds {a} with args {"42", "%"} gives the text of a
	 * followed by "42%". With both parts null the text becomes empty.
	 */
	public void refreshProText(int[] resIds, String... args){
		TextView tv = (TextView) findViewById(R.id.lt_netgame_update_progress_text);
		String msg = "";
		if(resIds != null){
			for(int resId : resIds){
				msg += getString(resId);
			}
		}

		if(args != null){
			for(String text : args){
				msg += text;
			}
		}

		tv.setText(msg);
	}
	
	/**
	 * A value of -1 hides the bar. Any other value makes the bar visible if it is hidden and sets
	 * it, and ProgressBar clamps values outside 0..max.
	 */
	public void refreshProBar(int pro){
		ProgressBar pb = (ProgressBar) findViewById(R.id.lt_netgame_update_progress_bar1);
		if(pro == -1){
			pb.setVisibility(View.INVISIBLE);
		}else{
			if(pro != -1 && pb.getVisibility() != View.VISIBLE){
                pb.setVisibility(View.VISIBLE);
			}
			pb.setProgress(pro);
		}
	}

	public void refreshNetLock(boolean isLock){

	}

	/**
	 * Shorthand for a toast made from a single resource with no extra text.
	 */
	public void showToast(int resId){
		showToast(new int[]{resId});
	}

	/**
	 * Joins its text the same way refreshProText does, then shows it as a short toast.
	 */
	public void showToast(int[] resIds, String... args){
		String msg = "";
		if(resIds != null){
			for(int resId : resIds){
				msg += getString(resId);
			}
		}
		if(args != null){
			for(String text : args){
				msg += text;
			}
		}

		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Wraps the single ext value in a one-element array. Callers in this class pass null instead,
	 * which selects the int[] overload.
	 */
	public void postMsg(int what, int ext, String... args){
		postMsg(what, new int[]{ext}, args);
	}

	/**
	 * Every message from this activity goes through the UpdateHandler singleton.
	 */
	public void postMsg(int what, int[] ext, String... args){
		UpdateHandler.getInstance().postMsg(what, ext, args);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        LTLog.i(TAG, "onCreate Start");
		super.onCreate(savedInstanceState);

		// Assigned before any postMsg in this method, so getInstance already returns this activity
		// when the starting message is posted.
		instance = this;

		// Loads the native library on every onCreate. System.loadLibrary throws
		// UnsatisfiedLinkError if the library cannot be found.
		System.loadLibrary("Patcher");
		ActivityUtil.setScreenOn(getWindow());
		ActivityUtil.setSensorLand(this);
		
		// Paired with delActivity in onDestroy.
		NetGameApp.getInstance().addActivity(this);

		setContentView(R.layout.lt_netgame_activity_update);
		Bundle bundle = getIntent().getExtras();
        // Launched with a string array under this key, the activity goes straight to MSG_DOWN_PART.
        // That is the same message the MSG_RETRY_DOWN_PART_FAIL retry posts.
        if(bundle != null && bundle.get("call_from_game_down_part") != null){
            setBackground(R.drawable.lt_netgame_update_back);
            postMsg(UpdateHandler.MSG_DOWN_PART, null, bundle.getStringArray("call_from_game_down_part"));
        }else{
            // When Game already exists, MSG_START_GAME is posted and no background bitmap is set.
            if(Game.getInstance(1) != null){
				postMsg(UpdateHandler.MSG_START_GAME, null, new String[]{});
            }else{
                setBackground(R.drawable.lt_netgame_update_back);
                postMsg(UpdateHandler.MSG_INIT, null, new String[]{});
            }
		}

        LTLog.i(TAG, "onCreate End");
	}

	@Override
	protected void onStart() {
        LTLog.i(TAG, "onStart Start");
		super.onStart();
        LTLog.i(TAG, "onStart End");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single menu item with id 0, which onOptionsItemSelected matches to exit the app.
		menu.add(0, 0, 0, R.string.lt_netgame_string_menu_exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// After finishApp, the call still falls through to super for every item.
		if(item.getItemId() == 0){
			NetGameApp.getInstance().finishApp();
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns false for every key without calling super, so Activity's own onKeyDown handling
        // never runs.
        return false;
	}
	
	@Override
	protected void onDestroy() {
        LTLog.i(TAG, "onDestroy Start");

		// Release happens before delActivity and super.onDestroy, while the views can still be
		// looked up by id.
		release();
		NetGameApp.getInstance().delActivity(this);

		super.onDestroy();
        LTLog.i(TAG, "onDestroy End");
	}

}
