/*
 * Connects the barcode screen's layout to EInvoiceBarcodeActivity. The constructor finds each
 * required view, casts it and stores it in the matching activity field. For the seven clickable
 * views it also attaches a debouncing click listener that forwards to onViewClicked. Those seven
 * views are kept here so unbind can detach their listeners. unbind nulls the activity's view
 * fields and these references, and throws on a second call because target is cleared first.
 */
package valneria.viewcontroller.einvoice;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lib.valneria.R;

public class EInvoiceBarcodeActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; its null value marks the bindings as cleared.
     */
    public EInvoiceBarcodeActivity target;

    /**
     * These views are kept only so unbind can remove their click listeners.
     */
    public View viewTextTeachWidget;
    public View viewTextTeachAssign;
    public View viewTextUnbind;
    public View viewBtnChoiceDate;
    public View viewBtnBack;
    public View viewBtnFaq;
    public View viewBtnSync;

    public EInvoiceBarcodeActivity_ViewBinding(EInvoiceBarcodeActivity target, View source) {
        this.target = target;

        // The description strings name the field or method in the exception raised when a view is
        // missing or of the wrong type.
        target.mImgBarcode = Utils.findRequiredViewAsType(source, R.id.img_barcode, "field 'mImgBarcode'", ImageView.class);
        target.mTextBarcode = Utils.findRequiredViewAsType(source, R.id.text_barcode, "field 'mTextBarcode'", TextView.class);
        target.mTextSyncTime = Utils.findRequiredViewAsType(source, R.id.text_sync_time, "field 'mTextSyncTime'", TextView.class);
        View view;
        // Each view is found once, cast for the field and reused for the listener; the same local
        // holds each clickable view in turn.
        view = Utils.findRequiredView(source, R.id.text_teach_widget, "field 'mTextTeachWidget' and method 'onViewClicked'");
        target.mTextTeachWidget = Utils.castView(view, R.id.text_teach_widget, "field 'mTextTeachWidget'", TextView.class);
        viewTextTeachWidget = view;
        // The debouncing listener filters rapid repeat clicks before calling onViewClicked, whose
        // switch tells the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_teach_assign, "field 'mTextTeachAssign' and method 'onViewClicked'");
        target.mTextTeachAssign = Utils.castView(view, R.id.text_teach_assign, "field 'mTextTeachAssign'", TextView.class);
        viewTextTeachAssign = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mSwitchBrightness = Utils.findRequiredViewAsType(source, R.id.switch_brightness, "field 'mSwitchBrightness'", SwitchCompat.class);
        target.mSwitchAutosync = Utils.findRequiredViewAsType(source, R.id.switch_autosync, "field 'mSwitchAutosync'", SwitchCompat.class);
        view = Utils.findRequiredView(source, R.id.text_unbind, "field 'mTextUnbind' and method 'onViewClicked'");
        target.mTextUnbind = Utils.castView(view, R.id.text_unbind, "field 'mTextUnbind'", TextView.class);
        viewTextUnbind = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_choice_date, "field 'mBtnChoiceDate' and method 'onViewClicked'");
        target.mBtnChoiceDate = Utils.castView(view, R.id.btn_choice_date, "field 'mBtnChoiceDate'", Button.class);
        viewBtnChoiceDate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Back, FAQ and sync have no activity field; only their listeners are attached.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onViewClicked'");
        viewBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_faq, "method 'onViewClicked'");
        viewBtnFaq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_sync, "method 'onViewClicked'");
        viewBtnSync = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        final EInvoiceBarcodeActivity barcodeActivity = target;
        if (barcodeActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so any later call throws at the check above.
        target = null;

        barcodeActivity.mImgBarcode = null;
        barcodeActivity.mTextBarcode = null;
        barcodeActivity.mTextSyncTime = null;
        barcodeActivity.mTextTeachWidget = null;
        barcodeActivity.mTextTeachAssign = null;
        barcodeActivity.mSwitchBrightness = null;
        barcodeActivity.mSwitchAutosync = null;
        barcodeActivity.mTextUnbind = null;
        barcodeActivity.mBtnChoiceDate = null;

        // Removes the listeners, which hold the activity captured from the constructor.
        viewTextTeachWidget.setOnClickListener(null);
        viewTextTeachWidget = null;
        viewTextTeachAssign.setOnClickListener(null);
        viewTextTeachAssign = null;
        viewTextUnbind.setOnClickListener(null);
        viewTextUnbind = null;
        viewBtnChoiceDate.setOnClickListener(null);
        viewBtnChoiceDate = null;
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnFaq.setOnClickListener(null);
        viewBtnFaq = null;
        viewBtnSync.setOnClickListener(null);
        viewBtnSync = null;
    }
}
