/*
 * Static help screen for the widget that vibrates and closes when back is pressed.
 */
package valneria.viewcontroller.einvoice;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.valneria.R;
import com.lib.valneria.main;

import app.theme.ThemedActivity;

public class TeachWidgetActivity extends ThemedActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_teach_widget);
    // Binding registers only the back-button click; this activity has no view fields.
    ButterKnife.bind(this);
  }

  @OnClick(R.id.btn_back)
  public void onViewClicked() {
    main.vibrateAsync(TeachWidgetActivity.this);
    finish();
  }
}
