package com.galmeren.eas.tabco.ui.activity;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.galmeren.eas.database.AccountDAO;
import com.galmeren.eas.util.AccountUtils;

/**
 * The app's device administrator (policies in R.xml.device_admin). Its Controller applies the
 * selected account's password policy to the device.
 */
public class DeviceLock extends DeviceAdminReceiver {

	/**
	 * Started by UserSelection with request 141. It asks for device administration when the app is
	 * not yet an administrator, then applies the password policy of the account's DB_EAS_ACCOUNT
	 * row: with DEV_PASS_ENABLED 1 the device password needs PASS_COMPLEXCITY's quality (0
	 * alphanumeric, 1 numeric, else any) and at least MIN_PASS_LENGTH characters. RESULT_OK when
	 * the policy is in force, RESULT_CANCELED when administration was refused.
	 */
	public static class Controller extends Activity {
		private static final int REQUEST_ENABLE = 1;
		private DevicePolicyManager mDPM;
		private ComponentName mDeviceAdmin;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
			mDeviceAdmin = new ComponentName(this, DeviceLock.class);
			if (mDPM.isAdminActive(mDeviceAdmin)) {
				applyPolicy();
			} else {
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
				startActivityForResult(intent, REQUEST_ENABLE);
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_ENABLE) {
				if (resultCode == RESULT_OK) {
					applyPolicy();
				} else {
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}

		private void applyPolicy() {
			AccountDAO acd = new AccountDAO(this);
			try {
				Cursor mCursor = acd.select(this, "DB_EAS_ACCOUNT" + AccountUtils.ihashCode());
				if (mCursor.moveToFirst()
						&& mCursor.getInt(mCursor.getColumnIndexOrThrow("DEV_PASS_ENABLED")) == 1) {
					int iComplexcity = mCursor.getInt(mCursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
					int iPassLength = mCursor.getInt(mCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
					int quality = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
					if (iComplexcity == 0)
						quality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
					else if (iComplexcity == 1)
						quality = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
					mDPM.setPasswordQuality(mDeviceAdmin, quality);
					if (iPassLength > 0)
						mDPM.setPasswordMinimumLength(mDeviceAdmin, iPassLength);
				}
				mCursor.close();
			} finally {
				if (acd != null)
					acd.close();
			}
			setResult(RESULT_OK);
			finish();
		}
	}
}
