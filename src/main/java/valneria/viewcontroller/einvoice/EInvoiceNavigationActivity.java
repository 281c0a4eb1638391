/*
 * Entry screen of the e-invoice carrier flow, with buttons that open the FAQ page, the bind screen
 * or the register screen, each for a result. When any child finishes with RESULT_OK, this screen
 * passes RESULT_OK on to its own caller and closes, so a completed flow unwinds back past it.
 */
package valneria.viewcontroller.einvoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;

import app.theme.ThemedActivity;
import app.theme.ThemeManager;

public class EInvoiceNavigationActivity extends ThemedActivity {
  @BindView(R.id.img_yes_apply)
  public ImageView mImgYesApply;
  @BindView(R.id.img_no_apply)
  public ImageView mImgNoApply;

  public final void updateApplyImages()
  {
    // Only a non-light theme swaps the images; in the light theme the layout's own images stay.
    if(!ThemeManager.isLightTheme()) {
      mImgYesApply.setImageResource(R.drawable.yes_apply_dark_theme);
      mImgNoApply.setImageResource(R.drawable.no_apply_dark_theme);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // requestCode is not checked, since all three children share 1001, so a success from any child
    // ends this screen.
    if(RESULT_OK == resultCode)
    {
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_einvoice_navigation);
    ButterKnife.bind(this);

    // Runs after binding so that mImgYesApply and mImgNoApply are set.
    updateApplyImages();
  }

  @OnClick({R.id.btn_back, R.id.btn_faq, R.id.btn_yes_apply, R.id.btn_no_apply})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.btn_back:
        finish();
        break;
      case R.id.btn_faq:
        Intent intentFaq = new Intent();
        intentFaq.setClass(this, EInvoiceDescActivity.class);
        startActivityForResult(intentFaq, 1001);
        break;
      case R.id.btn_yes_apply:
        Intent intentBind = new Intent();
        intentBind.setClass(this, EInvoiceBindActivity.class);
        startActivityForResult(intentBind, 1001);
        break;
      case R.id.btn_no_apply:
        Intent intentApply = new Intent();
        intentApply.setClass(this, EInvoiceRegisterActivity.class);
        startActivityForResult(intentApply, 1001);
        break;
    }
  }
}
