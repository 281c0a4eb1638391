/*
 * Settings screen for the app lock: a passcode on/off switch, a row to change the passcode, and a
 * fingerprint-unlock switch. onCreate creates FingerHelper on Android M and later, then finds
 * views and attaches listeners in that order. onResume calls refreshLockState so the screen
 * follows the stored passcode after LockSettingActivity returns. A blank stored lock number means
 * the lock is off, and the fingerprint choice is kept under "key_open_finger_printer".
 */
package valneria.viewcontroller;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.lib.valneria.R;

import app.theme.BaseLockActivity;

import valneria.helper.fingerprint.FingerHelper;
import valneria.utils.PrefUtils;

import app.feature.AppLockHelper;

public class LockMenuActivity extends BaseLockActivity
{
	public RelativeLayout lockRow,changeCodeRow,fingerprintRow;
	public ImageView backButton;
	public Switch lockSwitch,fingerprintSwitch;
	/**
	 * Stays null below Android M, so refreshLockState touches it only inside the same version
	 * check.
	 */
	public FingerHelper fingerHelper = null;
	
	
	public final void refreshLockState(){
		// A blank lock number hides the dependent rows. Unchecking lockSwitch here also fires its
		// listener when the state changes, clearing the fingerprint preference.
		if(PrefUtils.isBlank(AppLockHelper.getLockNumber(this))){
			changeCodeRow.setVisibility(View.GONE);
			fingerprintRow.setVisibility(View.GONE);
			lockSwitch.setChecked(false);
			fingerprintSwitch.setChecked(false);
		}else{
			changeCodeRow.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if(fingerHelper.getErrorState() == FingerHelper.FingerErrorState.None) {
					fingerprintRow.setVisibility(View.VISIBLE);
				} else {
					fingerprintRow.setVisibility(View.GONE);
				}
			} else {
				fingerprintRow.setVisibility(View.GONE);
			}
			// The switch reflects the saved preference even while the fingerprint row is hidden.
			fingerprintSwitch.setChecked(PrefUtils.getBoolean(this, "key_open_finger_printer",false));
		}
	}

	public final void setupListeners() {
		lockRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a row flips its switch, which in turn fires that switch's change
				// listener.
				lockSwitch.setChecked(!lockSwitch.isChecked());
			}
		});

		fingerprintRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
			}
		});

		changeCodeRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LockMenuActivity.this,LockSettingActivity.class);
				intent.putExtra("Mode","Change");
				startActivity(intent);
			}
		});
		
		// Set before the listener is attached, so the initial check does not open
		// LockSettingActivity.
		if(!PrefUtils.isBlank(AppLockHelper.getLockNumber(this))){
			lockSwitch.setChecked(true);
		}

		lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch on opens LockSettingActivity in "Setting" mode. If no
				// passcode is saved there, refreshLockState in onResume turns the switch back off.
				if(lockSwitch.isChecked()) {
					Intent intent = new Intent(LockMenuActivity.this,LockSettingActivity.class);
					intent.putExtra("Mode", "Setting");
					startActivity(intent);
				}else{
					// Turning it off clears the passcode, hides the dependent rows and disables
					// fingerprint unlock, so fingerprint is never left on without a passcode.
					AppLockHelper.saveLockNumber(LockMenuActivity.this,"");
					changeCodeRow.setVisibility(View.GONE);
					fingerprintRow.setVisibility(View.GONE);
					PrefUtils.putBoolean(LockMenuActivity.this, "key_open_finger_printer",false);
				}
			}
		});

		fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PrefUtils.putBoolean(LockMenuActivity.this, "key_open_finger_printer",fingerprintSwitch.isChecked());
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	public final void findViews() {
		lockRow = (RelativeLayout) findViewById(R.id.rl_lock);
		changeCodeRow = (RelativeLayout) findViewById(R.id.rl_change_code);
		fingerprintRow = (RelativeLayout) findViewById(R.id.rl_fingerprint);
		backButton = (ImageView) findViewById(R.id.btn_back);
		lockSwitch = (Switch) findViewById(R.id.switch_lock);
		fingerprintSwitch = (Switch) findViewById(R.id.switch_fingerprint);

		RelativeLayout mToolbar = findViewById(R.id.toolbar);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_menu);
		// FingerHelper is created only on Android M and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			fingerHelper = new FingerHelper(this);
		}

		findViews();
		setupListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLockState();
	}
}
