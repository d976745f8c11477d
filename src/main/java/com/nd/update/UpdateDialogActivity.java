/*
 * Shows either the update prompt or a status dialog in one activity, chosen by an intent extra.
 * The static show methods pack the title, content and flags into the intent, and onCreate unpacks
 * them and builds one of two layouts. In update mode, a serializable OnUserRsp and a Parcelable
 * travel with the intent. The buttons or the back key call onOk or onCancel with that Parcelable
 * before finishing. A force-update flag hides the cancel paths and ignores back presses, so OK is
 * the only way out.
 */
package com.nd.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nd.base.AppContext;
import com.nd.update.prefs.IgnoreStore;
import com.zalvarel.lordevex.R;

import java.io.Serializable;

public class UpdateDialogActivity extends Activity {
	/**
	 * Stored in the intent extras by serialization, so any state a subclass holds travels that way
	 * too.
	 */
	public static abstract class OnUserRsp implements Serializable {
		public abstract void onOk(Parcelable p);

		public abstract void onCancel(Parcelable p);
	}

	/**
	 * Set in each onCreate and never cleared, so dismiss finishes the most recently created
	 * dialog.
	 */
	public static UpdateDialogActivity instance;

	private TextView contentText;
	private Button okButton;
	private Button cancelButton;
	private View wifiIndicator;
	private View closeButton;

	private String content;
	private OnUserRsp userResponse;
	private Parcelable userParcelable;
	private boolean forceUpdate = false;

	@Override
	public void onBackPressed() {
		// With force update on, the back key does nothing and the dialog stays open.
		if (forceUpdate) {
			return;
		}
		if (userResponse != null) {
			userResponse.onCancel(userParcelable);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;

		Bundle b = getIntent().getExtras();
		content = b.getString("content");
		// The key is spelled "force_udate" on both sides and must match showUpdateDialog. Status
		// mode never sets it, so it reads false there.
		forceUpdate = b.getBoolean("force_udate");
		String title = b.getString("title");
		// Status mode sets no callback, so userResponse stays null and back or either button only
		// closes the dialog.
		if(getIntent().getBooleanExtra("showalreadylastest", false)) {
			setupLatestView(title, content);
		}else {
			boolean isInstall = b.getBoolean("isinstall");
			userResponse = (OnUserRsp) b.getSerializable("user_rsp");
			userParcelable = b.getParcelable("parcelable");
			setupUpdateView(isInstall, title, content);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public static void showUpdateDialog(boolean isInstall, String content, String title,
			boolean forceUpdate, Parcelable userParcel, OnUserRsp userRsp) {
		Context context = AppContext.getContext();
		Intent i = new Intent(context, UpdateDialogActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("isinstall", isInstall);
		b.putBoolean("force_udate", forceUpdate);
		b.putString("content", content);
		b.putString("title", title);
		b.putSerializable("user_rsp", userRsp);
		b.putParcelable("parcelable", userParcel);
		i.putExtras(b);
		// NEW_TASK lets a context that is not an activity start the dialog. CLEAR_TOP clears any
		// activities above an existing instance of this dialog.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	public static void showAlreadyLatest(String content, String title) {
		Context context = AppContext.getContext();
		Intent i = new Intent(context, UpdateDialogActivity.class);
		i.putExtra("showalreadylastest", true);
		Bundle b = new Bundle();
		b.putString("content", content);
		b.putString("title", title);
		i.putExtras(b);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	private static final String PREF_INTERVAL_KEY = "app_update_interval";
	/**
	 * Writes 0 under app_update_interval in the default shared preferences. It runs every time the
	 * update view is built.
	 */
	private void resetUpdateInterval() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext
				.getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_INTERVAL_KEY, 0);
		editor.commit();
	}

	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.isConnected()) {
			return true;
		}
		return false;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel and close both record the current time as the ignore time before reporting
			// cancel. OK only reports onOk.
			if (v == cancelButton || v == closeButton) {
				IgnoreStore.setIgnoreTime(System.currentTimeMillis());
				if (userResponse != null) {
					userResponse.onCancel(userParcelable);
				}
			} else if (v == okButton) {
				if (userResponse != null) {
					userResponse.onOk(userParcelable);
				}
			}
			// Every click closes the dialog, whichever button was pressed.
			finish();
		}
	};

	public static void dismiss() {
		if (instance != null) {
			instance.finish();
		}
	}
	
	private void setupLatestView(String title, String content) {
		setContentView(R.layout.lib_updater_lattest_dlg);
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.tv_title)).setText(title);
		}
		contentText = findViewById(R.id.update_content);
		okButton = findViewById(R.id.update_id_ok);
		closeButton = findViewById(R.id.update_id_close);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contentText.requestFocus();
		contentText.setText(content);
	}

	private void setupUpdateView(boolean isInstall, String title, String content) {
		setContentView(R.layout.lib_updater_update_dialog);
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.tv_title)).setText(title);
		}
		contentText = findViewById(R.id.update_content);
		okButton = findViewById(R.id.update_id_ok);
		cancelButton = findViewById(R.id.update_id_cancel);
		wifiIndicator = findViewById(R.id.update_wifi_indicator);
		closeButton = findViewById(R.id.update_id_close);

		// The wifi hint is only shown when a download is still needed and wifi is off
		boolean wifiConnected = isInstall || isWifiConnected();
		// Example: with isInstall false and wifi off, the hint is VISIBLE. With isInstall true, it
		// is always hidden.
		wifiIndicator.setVisibility(wifiConnected ? View.GONE : View.VISIBLE);
		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);

		contentText.requestFocus();
		contentText.setText(content);
		if (isInstall) {
			// The APK is already on the device, so the OK button is relabelled to install.
			okButton.setText("安装");
		}
		if (forceUpdate) {
			// Together with onBackPressed, hiding these buttons leaves OK as the only way out.
			cancelButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
		}
		resetUpdateInterval();
	}
}
