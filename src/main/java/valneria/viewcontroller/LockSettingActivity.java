/*
 * Runs a step-by-step screen for setting or changing the app's lock pattern. In change mode the
 * user first redraws the stored pattern, then draws a new one, then draws it again to confirm, and
 * only then is it saved through AppLockHelper. The int field state holds the current step, and
 * onComplete, onCleared and the three buttons all branch on it, so together they act as one state
 * machine. The candidate pattern is kept in pattern between the choose and confirm steps. onCreate
 * must call findViews before bindListeners and initMode, because both use the view fields that
 * findViews fills.
 */
package valneria.viewcontroller;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.lib.valneria.R;

import valneria.utils.PrefUtils;

import app.feature.AppLockHelper;

import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;

import java.util.List;

import app.theme.BaseLockActivity;

public class LockSettingActivity extends BaseLockActivity {

    public ImageView backButton;           // top-left back button
    public TextView guideText;             // main guide message
    public TextView errorText;             // small error message for retry, etc.

    public Button
        leftButton,              // retry
        rightButton,             // continue / save
        firstStepButton          // back to the first step
    ;

    public PatternLockView patternLockView;

    /**
     * Holds the output of PatternLockUtils.patternToString. In the old-pattern step it holds the
     * attempt being checked; in the choose step it holds the candidate that the confirm step must
     * match exactly.
     */
    public String pattern;               // store the pattern set by user

    public int state;                    // current step: 498 enter old pattern, 904 choose new pattern, 784 confirm new pattern

    /**
     * Attaches every listener, so findViews must already have run.
     */
    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Haptics are switched off only when the preference is disabled; otherwise the view keeps
        // its own default.
        if (!PrefUtils.isHapticEnabled(this)) {
            patternLockView.setEnableHapticFeedback(false);
        }
        patternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() { }
            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) { }
            // a pattern has been drawn
            @Override
            public void onComplete(List<PatternLockView.Dot> patternDots) {

                // This length check runs before any step check, so a pattern shorter than four
                // dots is rejected in every step and state stays as it was. For example, a
                // three-dot drag in the choose step shows the wrong mode and the error text but
                // keeps the step at choose.
                if (patternDots.size() < 4) {
                    guideText.setText(R.string.lock_wrong_pattern);
                    errorText.setVisibility(View.VISIBLE);
                    patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                }
                else if (state == 498) {
                    // Only an exact string match with the stored lock moves the flow on to the
                    // choose step; any other drawing leaves the step unchanged so the user can try
                    // again.
                    String lockNumber = AppLockHelper.getLockNumber(LockSettingActivity.this);

                    pattern = PatternLockUtils.patternToString(patternLockView, patternDots);
                    if (!pattern.equals(lockNumber)) {
                        guideText.setText(R.string.lock_wrong_pattern);
                        errorText.setText(R.string.lock_wrong_old_pattern);
                        patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                        errorText.setVisibility(View.VISIBLE);
                    } else {
                        guideText.setText(R.string.lock_choose_pattern);
                        patternLockView.clearPattern();
                        state = 904;
                    }
                }
                else if (state == 904) {
                    // Each drawing in the choose step replaces the candidate and shows retry and
                    // continue. The step does not change here; only the continue button moves the
                    // flow on to confirm.
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    guideText.setText(R.string.lock_record_save);

                    pattern = PatternLockUtils.patternToString(patternLockView, patternDots);
                }
                else if (state == 784) {
                    // A mismatch does not reset the step by itself. Instead it shows
                    // firstStepButton, which lets the user return to choosing a new pattern.
                    if (!pattern.equals(PatternLockUtils.patternToString(patternLockView, patternDots))) {
                        guideText.setText(R.string.lock_wrong_pattern);
                        errorText.setText(R.string.lock_wrong_first_pattern);
                        errorText.setVisibility(View.VISIBLE);
                        patternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                        firstStepButton.setVisibility(View.VISIBLE);
                    } else {
                        guideText.setText(R.string.lock_unlock_pattern);
                        // On a match the pattern is saved at once, and the screen closes after a
                        // 500 ms delay so the success text stays visible briefly.
                        AppLockHelper.saveLockNumber(LockSettingActivity.this, pattern);

                        // delay 0.5s then finish()
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                }
            }
            @Override
            public void onCleared() {
                // Every clear hides the error text. In the choose and confirm steps the guide text
                // also switches to the release prompt.
                errorText.setVisibility(View.GONE);
                if (state == 904 || state == 784) {
                    guideText.setText(R.string.lock_release_after_complete);
                }
            }
        });

        // ++ Retry button
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry: in the confirm step it closes the screen without saving; in the choose
                // step it restores the choose prompt so a new candidate can be drawn.
                patternLockView.clearPattern();
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                if(state == 784) { finish(); }
                else if(state == 904) {
                    guideText.setText(R.string.lock_choose_pattern);
                }
            }
        });

        // ++ Continue button
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue: from the choose step it moves to confirm and keeps pattern as the
                // value to match; from the confirm step it saves pattern and closes.
                patternLockView.clearPattern();
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                if (state == 904) {
                    state = 784;
                    guideText.setText(R.string.lock_draw_again);
                }
                else if (state == 784) {
                    AppLockHelper.saveLockNumber(LockSettingActivity.this, pattern);
                    finish();
                }
            }
        });

        //First Step button
        firstStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the choose step. The old candidate stays in pattern until the next
                // drawing in that step overwrites it.
                state = 904;
                guideText.setText(R.string.lock_choose_pattern);
                errorText.setVisibility(View.GONE);
                firstStepButton.setVisibility(View.GONE);
                patternLockView.clearPattern();
            }
        });
    }

    public final void initMode() {
        // Any mode extra other than "Setting" starts at the old-pattern step, so the stored
        // pattern has to be entered before a new one can be chosen.
        String mode = getIntent().getStringExtra("Mode");

        if (mode.equals("Setting")) {
            state = 904;
            guideText.setText(R.string.lock_choose_pattern);
        }
        else {
            state = 498;
            guideText.setText(R.string.lock_enter_old_pw);
        }
    }

    public final void findViews() {
        backButton = findViewById(R.id.btn_back);
        guideText = findViewById(R.id.tv_guide);
        errorText = findViewById(R.id.tv_error);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        firstStepButton = findViewById(R.id.btn_first_step);
        patternLockView = findViewById(R.id.pattern_lock_view);
        RelativeLayout relativeLayout = findViewById(R.id.toolbar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting);

        // The order matters: views are looked up first, then listeners are attached, then the
        // starting step and prompt are set.
        findViews();
        bindListeners();
        initMode();
    }
}
