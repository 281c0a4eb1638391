package com.lib.valneria;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import valneria.enums.ERecordMode;
import valneria.viewcontroller.ExpenseManagerActivity;

/**
 * Has two jobs. When a launcher asks it to create a shortcut, it returns the shortcut description
 * as its result. When it is launched any other way, such as from that shortcut, it opens the
 * expense screen in normal record mode. Either way it finishes right away.
 */
public class ShortCut extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied through main before any text is loaded, so the shortcut
        // name below is in that language.
        main.setLocale(this, main.languageCode);
        final Intent intent = getIntent();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
            createShortcutResult();
            finish();
        } else {
            try {
                // The incoming intent is reused and pointed at ExpenseManagerActivity; the extras
                // ask for kind "1001", mode type 1 and the normal record mode.
                intent.setClass(ShortCut.this, ExpenseManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("kind", "1001");
                bundle.putInt("modeType", 1);
                bundle.putInt("Mode_Recording", ERecordMode.Normal.getValue());
                intent.putExtras(bundle);
                // NEW_TASK and EXCLUDE_FROM_RECENTS replace any earlier flags, and this activity
                // is finished right after the launch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivityForResult(intent, 1001);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void createShortcutResult() {
        final Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(this, this.getClass());
        // The shortcut's launch intent is ACTION_MAIN on this same class, so tapping the shortcut
        // reopens ShortCut without the create-shortcut action and takes the branch that opens the
        // expense screen.
        final ComponentName KMM = new ComponentName(this.getPackageName(),
                "com.lib.valneria.ShortCut");
        final Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(KMM);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.addCategory(Intent.ACTION_PICK_ACTIVITY);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getResources().getString(R.string.widget_QuickName));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.drawable.bquick));
        // The launcher reads the inner intent, name and icon from these extras in the result.
        setResult(RESULT_OK, shortcutIntent);
    }

}
