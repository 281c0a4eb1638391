/*
 * Binds a mobile barcode. The user enters the barcode, a verify code and a captcha, and submitBind
 * checks them locally before calling bindMobileBarcode. A successful response moves to the UI
 * thread and opens the account chooser; when that succeeds, the codes are stored, auto-sync is
 * enabled and the screen finishes with RESULT_OK. A failed response loads a new captcha and shows
 * the returned message. Each step is reached only through the callback of the step before.
 */
package valneria.viewcontroller.einvoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.App;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.helper.einvoice.EInvoiceHelper;
import valneria.utils.DialogHelper;
import valneria.utils.Logger;
import valneria.utils.PrefUtils;

import api.CloudRepository;

import analytics.Analytics;

import app.theme.ThemedActivity;

public class EInvoiceBindActivity extends ThemedActivity {

    @BindView(R.id.img_captcha)
    public ImageView mImgCaptcha;

    @BindView(R.id.btn_bind)
    public Button mBtnBind;

    @BindView(R.id.edit_cellphone)
    public EditText mEditCellPhone;

    @BindView(R.id.edit_verify)
    public EditText mEditVerify;

    @BindView(R.id.edit_captcha)
    public EditText mEditCaptcha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_einvoice_bind);
        ButterKnife.bind(this);

        Analytics.logScreen(this, "手機條碼綁定頁面");
        refreshCaptcha();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back closes the screen; repeats from a held key go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeScreen();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick
    public void onViewClicked(View view) {
        main.vibrateAsync(this);

        switch (view.getId()) {
            case R.id.btn_faq:
                Intent intent = new Intent();
                intent.setClass(this, EInvoiceDescActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_back:
                closeScreen();
                break;

            case R.id.btn_bind:
                submitBind();
                break;

            // Tapping the captcha image loads a new one.
            case R.id.img_captcha:
                refreshCaptcha();
                break;

            default:
                break;
        }
    }

    public final void closeScreen() {
        finish();
    }

    public final void submitBind() {
        final String mobileCode = mEditCellPhone.getText().toString();
        final String verifyCode = mEditVerify.getText().toString();
        final String captcha = mEditCaptcha.getText().toString();

        // Checks run in order and only the first failure is shown as a toast. A verify code of
        // 'abc' has three characters, below the minimum of 4, so it shows einv_plz_verify.
        if (PrefUtils.isEmpty(mobileCode) || (!PrefUtils.isValidMobile(mobileCode))) {
            PrefUtils.showToast(this, getString(R.string.einv_plz_cellphone));
        } else if (PrefUtils.isEmpty(verifyCode) || verifyCode.length() < 4) {
            PrefUtils.showToast(this, getString(R.string.einv_plz_verify));
        } else if (PrefUtils.isEmpty(captcha)) {
            PrefUtils.showToast(this, getString(R.string.einv_plz_captcha));
        } else {
            // The callback's string is passed on as the mobile code on success and as the error
            // text on failure.
            new EInvoiceHelper(this).bindMobileBarcode(EInvoiceBindActivity.this, mobileCode, verifyCode, captcha, (result, message) -> {
                onBindResponse(verifyCode, result, message);
            });
        }
    }

    private void onBindResponse(final String verifyCode, boolean isSuccess, String mobileCode) {
        if (isSuccess) {
            bindOnMainThread(mobileCode, verifyCode);
        } else {
            Logger.error("API Bind error : " + mobileCode);
            // A new captcha is loaded before the alert so the next attempt uses a new image.
            loadCaptcha();
            DialogHelper.showAlertDialog(this, getString(R.string.dlg_default_title), mobileCode);
        }
    }

    public final void bindOnMainThread(String mobileCode, String verifyCode) {
        // runOnUiThread runs requestBind at once when already on the UI thread and otherwise posts
        // it there.
        runOnUiThread(() -> requestBind(mobileCode, verifyCode));
    }

    // 尋找手機條碼要綁定的對象
    private void requestBind(String mobileCode, String verifyCode) {
        // Skips the chooser when the screen is already finishing.
        if (!isFinishing()) {
            new EInvoiceHelper(this).showAccountChooser(EInvoiceBindActivity.this, (result) -> {
                onBindResult(mobileCode, verifyCode, result);
            });
        }
    }

    // 取得綁定結果後
    private void onBindResult(String mobileCode, String verifyCode, boolean success) {
        // Values are stored through the application context; a false result leaves the screen open
        // with the form as entered.
        if (success) {
            EInvoiceHelper.setMobileCode(App.getAppContext(), mobileCode);
            EInvoiceHelper.setVerifyCode(App.getAppContext(), verifyCode);
            EInvoiceHelper.setAutoSyncBarcode(App.getAppContext(), true);

            // 記錄手機條碼流量
            Analytics.logEvent(this, "手機條碼-綁定成功");

            setResult(RESULT_OK);
            closeScreen();
        }
    }

    public final void refreshCaptcha() {
        loadCaptcha();
    }

    public final void loadCaptcha() {
        CloudRepository.loadLoginCaptcha(this, mImgCaptcha);
    }
}
