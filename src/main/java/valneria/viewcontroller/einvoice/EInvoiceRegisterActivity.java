/*
 * Runs a three-step signup for a mobile invoice barcode: a phone number, then an email plus an
 * image captcha, then a code typed with a second captcha. The int field step drives almost
 * everything. The show*StepNow methods set it and redraw the step indicator and input row, the
 * text watchers and the next button branch on it, and saveStepStateNow writes it with the
 * collected values to PrefUtils. EInvoiceHelper sends the email-step request and the final bind. A
 * successful bind opens an account chooser, stores the barcode values app-wide and finishes with
 * RESULT_OK. A timed waiting mask with an animated dog covers the code step while the SMS is
 * expected.
 */
package valneria.viewcontroller.einvoice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lib.valneria.App;
import com.lib.valneria.R;

import valneria.helper.einvoice.EInvoiceHelper;
import valneria.utils.DialogHelper;
import valneria.utils.Logger;
import valneria.utils.PrefUtils;

import api.CloudRepository;

import analytics.Analytics;

import java.util.Timer;
import java.util.TimerTask;

import app.theme.ThemedActivity;
import app.settings.Servers;
import androidx.core.content.ContextCompat;

public class EInvoiceRegisterActivity extends ThemedActivity {

    ImageView backIcon;
    RelativeLayout upperLayout;
    RelativeLayout step2Layout;
    RelativeLayout step3Layout;
    TextView step1Text;
    TextView step2Text;
    TextView step3Text;
    ImageView step1Icon;
    ImageView step2Icon;
    ImageView step3Icon;
    View progressOne;
    View progressTwo;

    RelativeLayout inputLayout;
    ImageView inputIcon;
    EditText inputEdit;

    RelativeLayout contentLayout;
    TextView descriptionText;
    TextView agreeText;
    TextView ruleText;
    RelativeLayout waitingMask;
    ImageView dogAnim;
    TextView dogSaidText;
    TextView gotVerifyCodeButton;
    ProgressBar progressBar;
    TextView progressStateText;
    Button nextButton;
    TextView haveBarcodeText;

    /**
     * Shown one at a time by the timer in startWaitingAnimation, picked by dogMessageIndex modulo
     * the array length, so after the fourth message the first one comes back.
     */
    private final String[] dogMessages = new String[]{
            "柴柴努力傳訊中,\n等一下就會收到財政部的簡訊囉!",
            "開獎後,若有中獎柴柴會主動通知您!\n",
            "設定帳戶自動領獎後,\n柴柴會主動把獎金匯給您喔!",
            "使用載具儲存雲端發票,\n還可享有專屬對獎機會!"
    };
    /**
     * Created while the activity is built on the main thread, so anything posted to it runs on the
     * UI thread. The dog-message TimerTask relies on this to update views, and onDestroy clears
     * all pending posts.
     */
    private Handler handler = new Handler();
    /**
     * Only ever increments; the modulo at the use site keeps the array index in range.
     */
    private int dogMessageIndex;
    /**
     * Null until the waiting screen first starts. It is cancelled when returning to the email step
     * and in onDestroy.
     */
    private Timer timer;

    /**
     * One non-cancellable dialog shared by showProgressNow and dismissProgress while
     * registerBarcode is pending; only its message changes between uses.
     */
    ProgressDialog progressDialog;

    /**
     * These captcha views are bound by ButterKnife.bind in onCreate, which must run before any
     * step view method touches rl_captcha.
     */
    @BindView(R.id.img_captcha)
    ImageView img_captcha;
    @BindView(R.id.rl_captcha)
    RelativeLayout rl_captcha;
    @BindView(R.id.edit_captcha)
    EditText edit_captcha;

    /**
     * Filled step by step: mobileNumber on a valid step-1 click, email on a valid step-2 click,
     * bindingCode on step 3. The empty defaults let the step views call setText on them without
     * null checks.
     */
    String mobileNumber = "";
    String email = "";
    String bindingCode = "";

    /**
     * Current step, 1 to 3. Every click handler and watcher switches on it. Only the show*StepNow
     * methods and the back icon's decrement change it.
     */
    private int step = 1;
    /**
     * True when the user said in the email-used dialog that the email already holds a barcode.
     * Step 3 then asks for the barcode verification code instead of waiting for an SMS.
     */
    private boolean hasRegistered = false;
    /**
     * Set once the email step has been shown. Step 3 starts the waiting animation only when this
     * is true.
     */
    private boolean verifyCodeRequested = false;

    /**
     * @param savedInstanceState bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up before the step display runs, because the show*StepNow methods write
        // to nearly all of them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_einvoice_register);
        // ButterKnife binds the captcha fields here; showPhoneStepNow below already uses
        // rl_captcha.
        ButterKnife.bind(this);

        backIcon = (ImageView) findViewById(R.id.iv_back);
        upperLayout = (RelativeLayout) findViewById(R.id.rl_upper);
        RelativeLayout step1Layout = (RelativeLayout) findViewById(R.id.rl_step_1);
        step2Layout = (RelativeLayout) findViewById(R.id.rl_step_2);
        step3Layout = (RelativeLayout) findViewById(R.id.rl_step_3);
        step1Text = (TextView) findViewById(R.id.tv_step_1);
        step2Text = (TextView) findViewById(R.id.tv_step_2);
        step3Text = (TextView) findViewById(R.id.tv_step_3);
        step1Icon = (ImageView) findViewById(R.id.iv_step_1);
        step2Icon = (ImageView) findViewById(R.id.iv_step_2);
        step3Icon = (ImageView) findViewById(R.id.iv_step_3);
        progressOne = findViewById(R.id.progress_one);
        progressTwo = findViewById(R.id.progress_two);

        inputLayout = (RelativeLayout) findViewById(R.id.rl_input);
        inputIcon = (ImageView) findViewById(R.id.iv_input_icon);
        inputEdit = (EditText) findViewById(R.id.edit_input);

        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        descriptionText = (TextView) findViewById(R.id.tv_description);
        agreeText = (TextView) findViewById(R.id.tv_i_agree);
        ruleText = (TextView) findViewById(R.id.tv_rule);
        waitingMask = (RelativeLayout) findViewById(R.id.rl_waiting_mask);
        dogAnim = (ImageView) findViewById(R.id.anim_dog);
        dogSaidText = (TextView) findViewById(R.id.tv_dog_said);
        gotVerifyCodeButton = (TextView) findViewById(R.id.btn_got_verifycode);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressStateText = (TextView) findViewById(R.id.tv_progress_state);
        nextButton = (Button) findViewById(R.id.btn_next);
        haveBarcodeText = (TextView) findViewById(R.id.tv_have_barcode);

        // 設定等待動畫
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("請稍後");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);

        // ORs in the underline flag so that existing paint flags such as antialiasing stay set.
        haveBarcodeText.setPaintFlags(haveBarcodeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // In onCreate step still holds its initializer value of 1, so the phone step is what gets
        // shown here.
        switch (step) {
            case 1:
                showPhoneStepNow();
                break;
            case 2:
                showEmailStepNow();
                break;
            case 3:
                showSmsStepNow();
                break;
            default:
                showPhoneStepNow();
                break;
        }

        // Runs after the step display so that updateCaptchaLayout sees the final step; on step 1
        // it just hides the captcha row.
        setupCaptchaView();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) timer.cancel();
        // Drops dog-message runnables already posted by the timer thread, so none of them reach
        // views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the activity started with request code 1000 returns RESULT_OK, this screen closes
        // as well.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 監聽控制項們
     */
    private void setupListeners() {
        // The back icon steps the flow backwards; only on step 1 does it close the screen.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (step) {
                    case 3:
                        // The decrement comes first, so resetStep gets the target step. From 3:
                        // step becomes 2, resetStepData(2) clears the saved email and saved
                        // hasRegistered, then the email step refills the input from the email
                        // field, which is still set.
                        step--;
                        resetStep(step);
                        showEmailStep(EInvoiceRegisterActivity.this);
                        break;
                    case 2:
                        // From 2 to 1, resetStepData(1) clears the saved mobile and email and the
                        // email field. mobileNumber is kept, so the phone step shows it again.
                        step--;
                        resetStep(step);
                        showPhoneStep(EInvoiceRegisterActivity.this);
                        break;
                    default:
                        closeActivity(EInvoiceRegisterActivity.this);
                        break;
                }
            }
        });
        // Tapping the header or content background drops the keyboard and moves focus to the next
        // button.
        upperLayout.setOnClickListener(stepClickListener);
        contentLayout.setOnClickListener(stepClickListener);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (step) {
                    case 1:
                        // Check mobile number
                        if (PrefUtils.isValidMobile(inputEdit.getText().toString())) {
                            mobileNumber = inputEdit.getText().toString();
                            hideKeyboard(EInvoiceRegisterActivity.this);
                            // showEmailStep sets step to 2 before saveStepState runs, so the saved
                            // step is 2 together with the mobile number.
                            showEmailStep(EInvoiceRegisterActivity.this);
                            saveStepState(EInvoiceRegisterActivity.this);
                        } else {
                            PrefUtils.showToast(EInvoiceRegisterActivity.this, "請確認手機號碼輸入格式是否正確");
                        }
                        break;
                    case 2:
                        // The next button is never disabled, only restyled, so every step checks
                        // its input again here on click.
                        if (PrefUtils.isValidEmail(inputEdit.getText().toString())) {
                            email = inputEdit.getText().toString();
                            String veriftCode = edit_captcha.getText().toString();
                            // An empty captcha stops the click with a toast before any request
                            // goes out.
                            if (veriftCode.isEmpty()) {
                                PrefUtils.showToast(EInvoiceRegisterActivity.this, "請輸入圖形驗證碼！");
                                return;
                            }
                            showProgress(EInvoiceRegisterActivity.this, "正在向財政部申請手機條碼...");
                            EInvoiceHelper eInvoiceHelper = new EInvoiceHelper(EInvoiceRegisterActivity.this);
                            // The progress dialog stays up until this callback dismisses it, on
                            // success and on failure alike.
                            eInvoiceHelper.registerBarcode(mobileNumber, email, veriftCode, (success, data) -> {
                                dismissProgress(EInvoiceRegisterActivity.this);
                                if (data != null) {
                                    Logger.log("API registerBarcode callback : " + data);
                                }
                                // With no response body the code becomes "-1" and the message
                                // null. That skips the 403/406 branch and, through
                                // PrefUtils.isEmpty, just reloads the captcha.
                                final String code = data != null ? data.get("statusCode").getAsString() : "-1";
                                String message = data != null ? data.get("message").getAsString() : null;

                                if (success) {
                                    hideKeyboard(EInvoiceRegisterActivity.this);
                                    // A fresh registration means an SMS is on its way, so step 3
                                    // shows the SMS variant with the waiting mask.
                                    hasRegistered = false;
                                    showSmsStep(EInvoiceRegisterActivity.this);
                                    saveStepState(EInvoiceRegisterActivity.this);
                                } else {
                                    // Status 403 or 406 opens the email-used dialog. Any other
                                    // failure reloads the captcha, after showing the server
                                    // message if there is one.
                                    if (!code.equals("403") && !code.equals("406")) {
                                        if (!PrefUtils.isEmpty(message)) {
                                            showMessageDialog(EInvoiceRegisterActivity.this, message);
                                            refreshCaptcha();
                                        } else {
                                            refreshCaptcha();
                                        }
                                    } else {
                                        checkEmailRegistered(EInvoiceRegisterActivity.this);
                                    }
                                }
                            });
                        } else {
                            PrefUtils.showToast(EInvoiceRegisterActivity.this, "請確認Email輸入格式是否正確");
                        }
                        break;
                    case 3:
                        // At least four characters are needed. Shorter input makes the click do
                        // nothing, with no toast.
                        if (inputEdit.getText().toString().length() > 3) {

                            bindingCode = inputEdit.getText().toString();
                            String verifyCode = edit_captcha.getText().toString();
                            if (verifyCode.isEmpty()) {
                                PrefUtils.showToast(EInvoiceRegisterActivity.this, "請輸入圖形驗證碼！");
                                return;
                            }

                            // bindingCode is kept in a field so the success lambda can pass it on
                            // as the verify code.
                            new EInvoiceHelper(EInvoiceRegisterActivity.this)
                                    .bindMobileBarcode(EInvoiceRegisterActivity.this,
                                            mobileNumber, bindingCode, verifyCode,
                                            (success, result) -> {
                                                if (success) {
                                                    // The callback's result string, not mobileNumber, is
                                                    // passed on as the mobile argument and is later
                                                    // stored by setMobileCode.
                                                    requestBindFor(EInvoiceRegisterActivity.this, result, bindingCode);
                                                } else {
                                                    Logger.log("API Bind error : " + result);
                                                    // refreshCaptcha also clears edit_captcha, which
                                                    // through its watcher greys out the button again.
                                                    refreshCaptcha();
                                                    DialogHelper.showAlertDialog(EInvoiceRegisterActivity.this, getString(R.string.dlg_default_title), result);
                                                }
                                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Restyles the button whenever the captcha changes. The captcha must be non-empty on steps
        // 2 and 3, along with a valid email on step 2 or at least four characters of code on step
        // 3.
        edit_captcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (step) {
                    case 1:
                        break;
                    case 2:
                        if (s.length() <= 0 || !PrefUtils.isValidEmail(inputEdit.getText().toString())) {
                            setNextButtonState(false, "下一步");
                            break;
                        }
                        setNextButtonState(true, "下一步");
                        break;
                    case 3:
                        if (s.length() <= 0 || inputEdit.getText().length() < 4) {
                            setNextButtonState(false, "確認");
                            break;
                        }
                        setNextButtonState(true, "確認");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Mirrors the captcha watcher from the input field's side, so either field can complete
        // the requirements and light up the button.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                switch (step) {
                    case 1:
                        // Fewer than 9 characters leave the button style as it was. For example,
                        // deleting from 10 valid digits down to 8 keeps it green until another
                        // change reaches 9 or more.
                        if (s.length() < 9) {
                            break;
                        }
                        if (PrefUtils.isValidMobile(s.toString())) {
                            setNextButtonState(true, "下一步");
                        } else {
                            setNextButtonState(false, "下一步");
                        }
                        break;
                    case 2:
                        // With fewer than 5 characters and a captcha already typed, the style is
                        // left unchanged. Otherwise it goes green only for a valid email and a
                        // non-empty captcha.
                        if (s.length() < 5 && edit_captcha.getText().length() > 0) {
                            break;
                        }
                        if (PrefUtils.isValidEmail(s.toString()) && edit_captcha.getText().length() > 0) {
                            setNextButtonState(true, "下一步");
                        } else {
                            setNextButtonState(false, "下一步");
                        }
                        break;
                    case 3:
                        // Example: the code "1234" with captcha "ab" enables the button; deleting
                        // the captcha makes it grey again.
                        if (s.length() >= 4 && edit_captcha.getText().length() > 0) {
                            setNextButtonState(true, "確認");
                        } else {
                            setNextButtonState(false, "確認");
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The input icon follows the field's focus by giving its drawable a pressed-and-enabled
        // state, which a selector drawable can use to switch images.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Drawable drawable = inputIcon.getDrawable();
                if (hasFocus) {
                    drawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
                } else {
                    drawable.setState(new int[]{});
                }
            }
        });
        // On an IME Next or Done action the field loses focus. Only step 3 submits from the
        // keyboard; the other steps return false and leave the action to default handling.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    inputEdit.clearFocus();

                    if (step == 3) {
                        nextButton.performClick();
                        return true;
                    }

                    return false;
                }

                return false;
            }
        });
        haveBarcodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Servers.url maps the given address before it opens in whatever app handles
                // ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Servers.url("https://www.sample-service.example/site/service-privacy")));
                startActivity(browserIntent);
            }
        });
    }

    private void setupCaptchaView() {
        // The click listener goes on the captcha image, so tapping it loads a new captcha.
        updateCaptchaLayout();
        img_captcha.setOnClickListener(this::onCaptchaClick);
    }

    /**
     * Hides the captcha row on step 1. On steps 2 and 3 it sizes and shows the row and loads a new
     * image.
     */
    private void updateCaptchaLayout() {
        if ((step != 2) && (step != 3)) {
            // 不是第2/第三步 ， 把驗證圖示隱藏
            rl_captcha.setVisibility(View.GONE);
        } else {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            inputLayout.measure(widthMeasureSpec, heightMeasureSpec);
            ViewGroup.LayoutParams layoutParams = rl_captcha.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Converts 56 dp to pixels for the current screen; at density 2.0 this gives 112 px.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, this.getResources().getDisplayMetrics());
            rl_captcha.setLayoutParams(layoutParams);
            rl_captcha.setVisibility(View.VISIBLE);
            // Every entry into step 2 or 3 passes through here, so each one starts with a fresh
            // captcha image and an empty captcha field.
            refreshCaptcha();
        }
    }

    private void onCaptchaClick(View view) {
        refreshCaptcha();
    }

    private void refreshCaptcha() {
        // Clearing the text fires the captcha watcher with length 0, which greys out the button on
        // steps 2 and 3.
        edit_captcha.setText("");
        // Step 2 loads the register captcha and step 3 the login captcha into the same ImageView;
        // step 1 loads nothing.
        if (step == 2) {
            // 申請手機條碼（下一步）的第2步，加入圖形驗證碼
            CloudRepository.loadRegisterCaptcha(this, img_captcha);
        } else if (step == 3) {
            // 確認的第3步，加入圖形驗證碼
            CloudRepository.loadLoginCaptcha(this, img_captcha);
        }
    }

    /**
     * Shared by the header and content taps. It hides the keyboard and hands focus to the next
     * button so the input field shows as unfocused.
     */
    private View.OnClickListener stepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(EInvoiceRegisterActivity.this);
            inputEdit.clearFocus();
            nextButton.requestFocus();
        }
    };

    /**
     * 關閉畫面
     */
    private void finishActivity() {
        finish();
    }

    /**
     * @param message message
     */
    private void showMessageDialog(final EInvoiceRegisterActivity activity, String message) {
        // Wrappers such as this one forward to the *Now method on the given activity; the click
        // and dialog callbacks pass this activity.
        activity.showMessageDialogNow(message);
    }

    private void showMessageDialogNow(String message) {
        inputEdit.clearFocus();
        // Input focus is cleared first so the icon selector drops its focused look while the
        // dialog is up.
        app.invoice.DialogHelper.showConfirmDialog(this, "提示訊息", message, "確定");
    }

    /**
     * @param enable   enable
     * @param label    label of next button
     */
    private void setNextButtonState(boolean enable, String label) {
        // Only the background, text colour and label change; isEnabled is never touched, so the
        // button stays clickable in both states.
        if (enable) {
            nextButton.setBackgroundResource(R.drawable.button_next_step);
            nextButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        } else {
            nextButton.setBackgroundResource(R.drawable.button_next_step_undone);
            nextButton.setTextColor(Color.parseColor("#888888"));
        }
        nextButton.setText(label);
    }

    private void resetStep(int step) {
        resetStepData(step);
    }

    /**
     * Writes the preferences for going back to a step. Each target step clears what was collected
     * from it onward.
     */
    private void resetStepData(int step) {
        if (step == 1) {
            PrefUtils.putInt(this, "register_step", 1);
            PrefUtils.putString(this, "register_mobile", "");
            PrefUtils.putString(this, "register_email", "");
            this.email = "";
        } else if (step == 2) {
            PrefUtils.putInt(this, "register_step", 2);
            PrefUtils.putString(this, "register_email", "");
            PrefUtils.putBoolean(this, "hasRegistered", false);
        } else if (step == 0) {
            PrefUtils.putInt(this, "register_step", 1);
            PrefUtils.putString(this, "register_mobile", "");
            PrefUtils.putString(this, "register_email", "");
            this.mobileNumber = "";
            this.email = "";
        }
    }

    private void saveStepState(EInvoiceRegisterActivity activity) {
        activity.saveStepStateNow();
    }

    private void saveStepStateNow() {
        // Step 1 saves only the step number, step 2 adds the mobile number, and step 3 adds the
        // email and hasRegistered as well.
        PrefUtils.putInt(this, "register_step", step);
        if (step == 2) {
            PrefUtils.putString(this, "register_mobile", mobileNumber);
        } else if (step == 3) {
            PrefUtils.putString(this, "register_mobile", mobileNumber);
            PrefUtils.putString(this, "register_email", email);
            PrefUtils.putBoolean(this, "hasRegistered", hasRegistered);
        }
    }

    private void showPhoneStep(EInvoiceRegisterActivity activity) {
        activity.showPhoneStepNow();
    }

    @Override
    public void onBackPressed() {
        // 等待畫面時不可用Back收起畫面
        if (waitingMask.getVisibility() != View.VISIBLE) {
            // While the waiting mask is visible the system back action is swallowed; the back icon
            // still works.
            super.onBackPressed();
        }
    }

    private void closeActivity(EInvoiceRegisterActivity activity) {
        activity.finishActivity();
    }

    private void hideKeyboard(EInvoiceRegisterActivity activity) {
        activity.hideKeyboardNow();
    }

    private void checkEmailRegistered(EInvoiceRegisterActivity activity) {
        activity.checkEmailRegisteredNow();
    }

    private void requestBindFor(EInvoiceRegisterActivity activity, final String mobile, final String code) {
        activity.requestBindOnUiThread(mobile, code);
    }

    private void requestBindOnUiThread(final String mobile, final String code) {
        // Moves the bind follow-up onto the UI thread, because requestBind opens a chooser that
        // shows UI.
        runOnUiThread(() -> requestBind(mobile, code));
    }

    private void showSmsStep(EInvoiceRegisterActivity activity) {
        activity.showSmsStepNow();
    }

    // 選擇帳戶後儲存手機條碼並結束畫面
    private void requestBind(final String mobile, final String code) {
        // If the screen is already finishing, no chooser opens and nothing is stored.
        if (!isFinishing()) {
            // Nothing is stored until the user makes a successful account choice; a failed choice
            // leaves the screen open on step 3.
            new EInvoiceHelper(this).showAccountChooser(this, success -> {
                if (success) {
                    // The application context is used so the stored values do not hold on to this
                    // activity.
                    EInvoiceHelper.setMobileCode(App.getAppContext(), mobile);
                    EInvoiceHelper.setVerifyCode(App.getAppContext(), code);
                    EInvoiceHelper.setAutoSyncBarcode(App.getAppContext(), true);
                    Analytics.logEvent(EInvoiceRegisterActivity.this, "手機條碼-申請成功");
                    // The result is set before finishing so the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finishActivity();
                }
            });
        }
    }

    private void showEmailStep(EInvoiceRegisterActivity activity) {
        activity.showEmailStepNow();
    }

    private void showProgress(EInvoiceRegisterActivity activity, String message) {
        activity.showProgressNow(message);
    }

    private void dismissProgress(EInvoiceRegisterActivity activity) {
        activity.dismissProgress();
    }

    private void showKeyboard(EInvoiceRegisterActivity activity) {
        activity.showKeyboardNow();
    }

    private void checkEmailRegisteredNow() {
        inputEdit.clearFocus();

        // Shown for status 403 or 406. The user's answer either moves to step 3 or returns to
        // email entry.
        app.invoice.DialogHelper.showEmailUsedDialog(this, email, new app.invoice.DialogHelper.EmailChoiceListener() {
            @Override
            public void onChoice(boolean hasRegistered) {
                // This path sets step 3 without calling saveStepState, so the saved step stays at
                // its previous value.
                if (hasRegistered) {
                    EInvoiceRegisterActivity.this.hasRegistered = true;
                    EInvoiceRegisterActivity.this.showSmsStep(EInvoiceRegisterActivity.this);
                } else {
                    // 重新focus到輸入框並跳出鍵盤
                    Handler handler = new Handler();
                    // The 150 ms delay lets the dialog close first. showKeyboardNow then waits
                    // another 100 ms, so the keyboard appears about 250 ms after the choice.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputEdit.requestFocus();
                            EInvoiceRegisterActivity.this.showKeyboard(EInvoiceRegisterActivity.this);
                        }
                    }, 150);
                }
            }
        });
    }

    private void showKeyboardNow() {
        // Delayed by 100 ms on the decor view, so focus and layout changes from the caller settle
        // before the keyboard is asked for.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputEdit.requestFocus();
                // After inputEdit.requestFocus the current focus is normally inputEdit, and the
                // keyboard is shown for that view.
                View view = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) EInvoiceRegisterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    view.requestFocus();
                    imm.showSoftInput(view, 0);
                }
            }
        }, 100);
    }

    private void hideKeyboardNow() {
        // Check if a view has focus:
        View view = this.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left alone.
        if (view != null) {
            InputMethodManager imm;
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showProgressNow(String message) {
        progressDialog.setMessage(message);
        // The message is always updated, but the dialog is shown only while the activity is not
        // finishing.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // A dialog that is not showing is left alone, so this can be called after any outcome.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showEmailStepNow() {
        // Also reached through the back icon from step 3, so it has to undo the step-3 state: the
        // dog views, the animation and the timer.
        step = 2;

        backIcon.setVisibility(View.VISIBLE);

        step2Layout.setBackgroundResource(R.drawable.green_circle);
        step3Layout.setBackgroundResource(R.drawable.login_white_circle);
        rl_captcha.setVisibility(View.VISIBLE);

        step1Icon.setVisibility(View.VISIBLE);
        step2Icon.setVisibility(View.INVISIBLE);
        step3Icon.setVisibility(View.INVISIBLE);
        step1Text.setVisibility(View.INVISIBLE);
        step2Text.setVisibility(View.VISIBLE);
        step3Text.setVisibility(View.VISIBLE);
        step1Text.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        step2Text.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        step3Text.setTextColor(ContextCompat.getColor(this, R.color.txt_step_undone));

        progressOne.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        progressTwo.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        agreeText.setVisibility(View.INVISIBLE);
        ruleText.setVisibility(View.INVISIBLE);
        haveBarcodeText.setVisibility(View.INVISIBLE);

        dogAnim.setVisibility(View.INVISIBLE);
        dogSaidText.setVisibility(View.INVISIBLE);
        // dogAnim's drawable must be an AnimationDrawable; the same cast is made in
        // startWaitingAnimation.
        AnimationDrawable animation = (AnimationDrawable) dogAnim.getDrawable();
        if (animation.isRunning()) {
            animation.stop();
        }
        if (timer != null) timer.cancel();

        inputIcon.setImageResource(R.drawable.selector_icon_email);
        inputEdit.setHint("請輸入 Email 電子信箱");
        descriptionText.setText("*Email作為財政部申請手機條碼與會員用");
        inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                EditorInfo.IME_ACTION_DONE);

        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // Refills the email typed earlier, which matters when arriving back from step 3.
        inputEdit.setText(email);
        inputEdit.clearFocus();

        showKeyboardNow();
        setNextButtonState(false, "下一步");

        // Marks that step 2 has been seen, so a later step 3 shows the waiting mask.
        this.verifyCodeRequested = true;
        updateCaptchaLayout();
    }

    private void showSmsStepNow() {
        // Reached after a successful registerBarcode call or from the email-used dialog.
        // hasRegistered decides which variant is shown.
        step = 3;

        backIcon.setVisibility(View.VISIBLE);

        step2Layout.setBackgroundResource(R.drawable.green_circle);
        step3Layout.setBackgroundResource(R.drawable.green_circle);
        rl_captcha.setVisibility(View.VISIBLE);

        step1Icon.setVisibility(View.VISIBLE);
        step2Icon.setVisibility(View.VISIBLE);
        step3Icon.setVisibility(View.INVISIBLE);
        step1Text.setVisibility(View.INVISIBLE);
        step2Text.setVisibility(View.INVISIBLE);
        step3Text.setVisibility(View.VISIBLE);
        step1Text.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        step2Text.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        step3Text.setTextColor(ContextCompat.getColor(this, android.R.color.white));

        progressOne.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        progressTwo.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        haveBarcodeText.setVisibility(View.INVISIBLE);

        inputIcon.setImageResource(R.drawable.selector_icon_message);
        inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                EditorInfo.IME_ACTION_DONE);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // Empties the field so the email does not carry over as the code. This also makes the
        // input watcher grey out the button.
        inputEdit.setText("");

        // The already-registered variant asks for the barcode verification code right away, with
        // no waiting mask.
        if (hasRegistered) {
            descriptionText.setText("*請輸入手機條碼驗證碼");
            inputEdit.setHint("請輸手機條碼驗證碼");
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setNextButtonState(false, "確認");
            inputEdit.clearFocus();
            showKeyboardNow();
        } else {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("*驗證碼由財政部發送，接收簡訊所需時間約莫1-5分鐘");
            // Indexes 21 to 26 cover the last five characters of the text, the "1-5" time estimate
            // and its unit. The end index is the text length, so a shorter text would make setSpan
            // throw.
            spannableStringBuilder.setSpan(
                    new UnderlineSpan(),
                    21,
                    26,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    21,
                    26,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descriptionText.setText(spannableStringBuilder);
            // 走過第二步才顯示等待畫面
            if (this.verifyCodeRequested) {
                // Coming straight from onCreate the flag is false, and no waiting mask appears.
                startWaitingAnimation();
            }
            inputEdit.setHint("請輸入簡訊驗證碼");

            ruleText.setVisibility(View.VISIBLE);
            agreeText.setVisibility(View.VISIBLE);

            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            setNextButtonState(false, "確認");
        }

        // Shows the captcha row again and loads the login captcha for step 3.
        updateCaptchaLayout();
    }

    private void startWaitingAnimation() {
        // The empty click listener makes the mask take taps, so the controls underneath do not get
        // them.
        waitingMask.setVisibility(View.VISIBLE);
        waitingMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing to prevent touching
            }
        });

        // The bar goes from 0 to 200 over a 10,000 ms countdown that ticks every 500 ms.
        final int MAX_S = 20;
        progressBar.setMax(MAX_S * 10);
        new CountDownTimer(MAX_S * 500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The elapsed milliseconds are scaled by 200/10000, which is one progress unit per
                // 50 ms. For example, 3,000 ms elapsed gives 3000*200/10000 = 60.
                progressBar.setProgress((int) (MAX_S * 500L - millisUntilFinished) * MAX_S * 10 / (MAX_S * 500));
                // The label changes at progress 60 (about 3 s) and 120 (about 6 s). After that the
                // third label shows and the "got code" button appears.
                if (progressBar.getProgress() <= 60) {
                    progressStateText.setText("資訊處理中...");
                } else if (progressBar.getProgress() <= 120) {
                    progressStateText.setText("財政部連線中...");
                } else {
                    progressStateText.setText("簡訊驗證碼寄送中...");
                    gotVerifyCodeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // At the end the bar is set to full. The mask itself stays up until the user taps
                // the button.
                progressBar.setProgress(MAX_S * 10);
            }
        }.start();
        // The button is the only way out of the mask. It hides the mask and brings up the keyboard
        // for the code.
        gotVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingMask.setVisibility(View.INVISIBLE);
                showKeyboard(EInvoiceRegisterActivity.this);
            }
        });

        // Starting the frame animation needs the drawable cast; it is stopped again in
        // showEmailStepNow.
        AnimationDrawable dogAnimation = (AnimationDrawable) dogAnim.getDrawable();
        dogAnimation.start();
        // Each waiting screen gets a new Timer; false makes its thread a non-daemon thread.
        timer = new Timer(false);
        dogMessageIndex = 0;
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the text update is posted to
                // the main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: on the fifth run the index is 4, 4 % 4 = 0, and the first
                        // message is shown again.
                        dogSaidText.setText(dogMessages[dogMessageIndex % dogMessages.length]);
                        dogMessageIndex++;
                    }
                });
            }
        };
        // The first message appears after 100 ms, then changes every 5000 ms. The timer is
        // cancelled in showEmailStepNow and onDestroy.
        timer.scheduleAtFixedRate(timerTask, 100, 5000);
        dogAnim.setVisibility(View.VISIBLE);
        dogSaidText.setVisibility(View.VISIBLE);
    }

    private void showPhoneStepNow() {
        // The phone step starts from a clean step-1 state: grey circles for steps 2 and 3, no
        // captcha and no step 3 extras.
        step = 1;

        backIcon.setVisibility(View.VISIBLE);

        step2Layout.setBackgroundResource(R.drawable.login_white_circle);
        step3Layout.setBackgroundResource(R.drawable.login_white_circle);
        // Set to GONE so the captcha row takes no space in the layout on this step.
        rl_captcha.setVisibility(View.GONE);

        step1Icon.setVisibility(View.INVISIBLE);
        step2Icon.setVisibility(View.INVISIBLE);
        step3Icon.setVisibility(View.INVISIBLE);

        step1Text.setVisibility(View.VISIBLE);
        step2Text.setVisibility(View.VISIBLE);
        step3Text.setVisibility(View.VISIBLE);

        step1Text.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        step2Text.setTextColor(ContextCompat.getColor(this, R.color.txt_step_undone));
        step3Text.setTextColor(ContextCompat.getColor(this, R.color.txt_step_undone));

        progressOne.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        progressTwo.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSuperLightGrey));

        agreeText.setVisibility(View.INVISIBLE);
        ruleText.setVisibility(View.INVISIBLE);
        haveBarcodeText.setVisibility(View.INVISIBLE);

        dogAnim.setVisibility(View.INVISIBLE);
        dogSaidText.setVisibility(View.INVISIBLE);

        inputIcon.setImageResource(R.drawable.selector_icon_phone);
        inputEdit.setHint("請輸入手機號碼");
        descriptionText.setText("*手機號碼作為財政部申請手機條碼與會員用");
        inputEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI |
                EditorInfo.IME_ACTION_DONE);

        // The number input type brings up a numeric keyboard for the mobile number.
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputEdit.setText(mobileNumber);
        // Focus is requested here, and showKeyboardNow requests it again after its 100 ms delay
        // before showing the keyboard.
        inputEdit.requestFocus();

        showKeyboardNow();
    }

}
