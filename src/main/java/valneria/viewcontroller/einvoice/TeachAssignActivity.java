/*
 * Help screen that shows two HTML string resources with tappable links and closes when back is
 * pressed.
 */
package valneria.viewcontroller.einvoice;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;
import com.lib.valneria.main;

import app.theme.ThemedActivity;

public class TeachAssignActivity extends ThemedActivity {
  @BindView(R.id.text_message1)
  public TextView mTextMessage1;
  @BindView(R.id.text_message2)
  public TextView mTextMessage2;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_teach_assign);
    ButterKnife.bind(this);

    // Html.fromHtml turns the markup in each resource into styled text.
    mTextMessage1.setText(Html.fromHtml(getString(R.string.str_teach_assign1)));
    mTextMessage2.setText(Html.fromHtml(getString(R.string.str_teach_assign2)));

    // LinkMovementMethod makes link spans respond to taps; without it the links render but do
    // nothing.
    mTextMessage1.setMovementMethod(LinkMovementMethod.getInstance());
    mTextMessage2.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @OnClick(R.id.btn_back)
  public void onViewClicked() {
    // Gives haptic feedback before closing.
    main.vibrateAsync(TeachAssignActivity.this);
    finish();
  }
}
