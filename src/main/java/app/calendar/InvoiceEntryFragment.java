/*
 * A base fragment for an entry screen that opens helpers (QR scanning, a date picker, a
 * camera-or-clear image chooser, square cropping and speech recognition) and passes what they
 * return to empty hook methods a subclass can override, such as onInvoiceScanned, onDateSelected,
 * onImageCropped and onVoiceResultSelected. Results come back through onActivityResult, which
 * checks the older ZXing scan first and then picks a branch by request code: 9001 scanner, 1234
 * speech and 203 crop, plus 121, 10005 and 8001, which no method here starts. The public fields
 * photoPath and location keep the last cropped file path and picked coordinates.
 */
package app.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import analytics.Analytics;
import app.feature.PermissionHelper;
import app.location.LocationTracker;
import app.theme.ThemedFragment;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.BitmapUtils;
import valneria.utils.CropFileCache;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.view.CWSpinner;
import valneria.viewcontroller.ExpenseManagerActivity;
import valneria.viewcontroller.QrcodeScannerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InvoiceEntryFragment extends ThemedFragment implements CWSpinner.OpenListener {

    /**
     * Absolute path of the last cropped image copied into the cache, set only in the 203 branch,
     * and reset to empty when the second option of chooseImageSource is picked.
     */
    public String photoPath = "";

    /**
     * Called through CWSpinner.OpenListener when a spinner opens, so the host's bottom tool is
     * hidden while the spinner is in use.
     */
    @Override
    public void onOpen() {
        refreshParent();
    }

    public void closeActivity() {
        Activity mActivity = getActivity();
        mActivity.finish();
    }

    /**
     * Has an effect only inside ExpenseManagerActivity; any other host, or a null activity, fails
     * the instanceof test and nothing happens.
     */
    public void refreshParent() {
        Activity mActivity = getActivity();
        if (mActivity instanceof ExpenseManagerActivity) {
            ((ExpenseManagerActivity) mActivity).hideBottomTool();
        }
    }

    public void onDataChanged() {
    }

    /**
     * Hides the soft keyboard of the focused view, if any.
     */
    public void hideKeyboard() {
        Activity mActivity = getActivity();
        // A detached fragment and a window with no focused view both leave view null, so nothing
        // is hidden.
        View view = mActivity == null ? null : mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Coordinates from the last 10005 result; null until such a result arrives.
     */
    public LatLng location;

    /**
     * Shows only a toast when the permission helper returns false; otherwise main.newScanEngine
     * chooses between the in-app QrcodeScannerActivity, whose result returns under code 9001, and
     * the ZXing IntentIntegrator flow.
     */
    public void startQrScan() {
        Activity mActivity = getActivity();
        // Returns without doing anything when the fragment is not attached to an activity.
        if (mActivity == null) return;
        if (PermissionHelper.requestCodeQRCodePermissions(getHostActivity())) {
            if (main.newScanEngine) {
                main.showToast(getActivity(), getResources().getString(R.string.scanhint), true);
                Intent newintent = new Intent(getActivity(), QrcodeScannerActivity.class);
                newintent.putExtra("AutoFocus", true);
                newintent.putExtra("UseFlash", false);
                startActivityForResult(newintent, 9001);
            } else {
                // This path's result is read by IntentIntegrator.parseActivityResult at the top of
                // onActivityResult.
                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
                integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
            }
        } else {
            PrefUtils.showToast(getHostActivity(), getString(R.string.warrning_camera_permission));
        }
    }

    /**
     * Receives the scanned text from either scanner path; it does nothing here.
     */
    public void onInvoiceScanned(String code) {
    }

    public void onPhoneNumber(String number){

    }

    /**
     * Opens the host's calculator with the field's current text, then hides the soft keyboard for
     * that field; only the calculator step depends on the host being ExpenseManagerActivity.
     */
    public void applyTextInput(EditText retter) {
        Activity mActivity = getActivity();
        if (mActivity instanceof ExpenseManagerActivity) {
            ((ExpenseManagerActivity) mActivity).showCalculator(retter.getText().toString());
        }
        if (retter != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(retter.getWindowToken(), 0);
        }
    }

    /**
     * Starts the picker on the date in the field when the field holds one in year/month/day form,
     * otherwise on today, and gives the chosen date to onDateSelected as year/MM/dd.
     */
    public void pickDate(final EditText input) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (!PrefUtils.isEmpty(input.getText().toString())) {
            try {
                // The middle part becomes a 0-based month for the dialog, so a field reading Y/3/7
                // opens with month 2 and day 7.
                String k[] = input.getText().toString().split("/");
                year = Integer.valueOf(k[0]);
                month = Integer.valueOf(k[1]) - 1;
                day = Integer.valueOf(k[2]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        DatePickerDialog retter = new DatePickerDialog(getActivity(), DialogHelper.getThemeStyle(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0, int year, int monthOfYear,
                                  int dayOfMonth) {
                // One is added back to the 0-based monthOfYear before month and day pass through
                // main.padTwoDigits.
                onDateSelected(input, new StringBuilder().append(year).append("/")
                        .append(main.padTwoDigits(monthOfYear + 1)).append("/").append(main.padTwoDigits(dayOfMonth)));
            }
        }, year, month, day);
        retter.show();
    }

    public void onDateSelected(EditText input, StringBuilder date) {
    }

    /**
     * Item 0 runs cameraAction and item 1 clears photoPath and puts the placeholder drawable back
     * into v when v is given; the dialog is cancelled before either action runs.
     */
    public void chooseImageSource(final ImageView v, Runnable cameraAction) {
        List<String> modes = new ArrayList<String>();
        modes.add(getResources().getString(R.string.main_menu9_1));
        modes.add(getResources().getString(R.string.main_menu9_2));
        final CharSequence[] items = modes.toArray(new String[modes.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogHelper.getThemeStyle());
        // Item 0 appears checked at first, but nothing runs until a tap.
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
                if (item == 0) {
                    cameraAction.run();
                }
                if (item == 1) {
                    photoPath = "";
                    if (v != null) {
                        v.setImageResource(R.drawable.coolpix);
                    }
                }
            }
        });
        builder.setTitle(getResources().getString(R.string.main_menu9_title));
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens the cropper under request code 203 with a fixed 1:1 ratio and guidelines on, giving no
     * source image; without permission only a toast appears.
     */
    public void startCropImage() {
        if (PermissionHelper.requestCameraPermissions(getActivity())) {
            CropImageOptions cropOptions = new CropImageOptions();
            cropOptions.fixAspectRatio = true;
            cropOptions.aspectRatioX = 1;
            cropOptions.aspectRatioY = 1;
            cropOptions.guidelines = CropImageView.Guidelines.ON;
            startActivityForResult(new CropImageContract().createIntent(getContext(),
                    new CropImageContractOptions(null, cropOptions)), 203);
        } else {
            PrefUtils.showToast(getActivity(), getString(R.string.warrning_camera_and_storage_permission));
        }
    }

    public void onImageCropped(Bitmap photo) {
    }

    /**
     * Free-form speech recognition returns under code 1234; if starting it throws, for example
     * because no recognizer activity exists, a toast is shown instead.
     */
    public void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        try {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.soft_voicetxt));
            startActivityForResult(intent, 1234);
        } catch (Exception e) {
            main.showToast(getActivity(), getResources().getString(R.string.soft_voice), true);
        }
    }

    public void onVoiceResultSelected(String found) {
    }

    public void onLocationPicked(String address, LatLng location) {
    }

    public void onCameraDone() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // ZXing is checked before any request-code branch; a non-null result with null contents
        // counts as a failed scan and only shows a toast.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            String code = result.getContents();
            if (code != null) {
                onInvoiceScanned(code);
            } else {
                PrefUtils.showToast(getActivity(), getString(R.string.msg_scan_invoice_fail));
            }
        } else if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {
            String resultLog = intent.getStringExtra("content");
            if (resultLog != null) {
                onInvoiceScanned(resultLog);
            } else {
                String S1 = "記一筆-掃描發票失敗";
                Analytics.logEvent(getActivity(), S1);
                PrefUtils.showToast(getActivity(), getString(R.string.msg_scan_invoice_fail));
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> result2 = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            final List<String> modes = new ArrayList<String>();
            modes.clear();
            for (int i = 0; i < result2.size(); i++) {
                modes.add(result2.get(i));
            }
            final CharSequence[] items = modes.toArray(new String[modes.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogHelper.getThemeStyle());
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    onVoiceResultSelected(modes.get(item));
                    dialog.cancel();
                }
            });
            builder.setTitle(getResources().getString(R.string.in_selectvoice));
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }else if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            Bundle b = intent.getExtras();
            onPhoneNumber(b.getString("Number"));
        } else if (requestCode == 10005 && resultCode == Activity.RESULT_OK) {
            double lat = intent.getExtras().getDouble("Bundle_GPS_Lat");
            double lon = intent.getExtras().getDouble("Bundle_GPS_Lon");
            location = new LatLng(lat, lon);
            String address = LocationTracker.getAddress(getHostActivity(), location.latitude, location.longitude);
            onLocationPicked(address, location);
        } else if (requestCode == 8001 && resultCode == Activity.RESULT_OK) {
            onCameraDone();
        } else if (requestCode == 203) {
            CropImageView.CropResult resultCrop = new CropImageContract().parseResult(resultCode, intent);
            // A null parse is recorded to Crashlytics and returns early, so this is the only path
            // that skips super.onActivityResult.
            if (resultCrop == null) {
                IllegalArgumentException e = new IllegalArgumentException("No activityResult received!");
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // photoPath changes only after the copy into the cache succeeds; the decode
                    // passes 300 to decodeSampledBitmap, and any exception in these steps is
                    // recorded, so onImageCropped is not called.
                    Uri croppedImageUri = CropFileCache.getCroppedUri(resultCrop);
                    Context ctx = requireContext();
                    File retfile = CropFileCache.copyUriToCacheFile(ctx, croppedImageUri);
                    photoPath = retfile.getAbsolutePath();
                    Bitmap photo = BitmapUtils.decodeSampledBitmap(Uri.fromFile(retfile), 300);
                    onImageCropped(photo);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (resultCode == 204) {
                Exception ex = CropFileCache.getCropError(resultCrop);
                if (ex != null) {
                    Toast.makeText(getActivity(), "Cropping failed: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }
        // Every other result, including codes no branch matched, still reaches the superclass
        // here.
        super.onActivityResult(requestCode, resultCode, intent);
    }


}
