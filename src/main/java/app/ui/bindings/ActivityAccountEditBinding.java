/*
 * A constructor-built binding: mapBindings walks the root and fills a 14-entry array using
 * sViewsWithIds, the second constructor casts each slot into its final field, and invalidateAll
 * marks the binding dirty and asks for a rebind. All flag reads and writes hold the instance lock,
 * which keeps invalidateAll, hasPendingBindings and executeBindings consistent.
 */
package app.ui.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lib.valneria.R;

/**
 * Binds the account edit screen (layout activity_account_edit). It has no variables or observed
 * fields, so a binding pass only clears the dirty flags.
 */
public class ActivityAccountEditBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other layouts.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are slot indexes in the bindings array.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root LinearLayout and the ids fill slots 1 to 13, matching the 14 slots
        // passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_icon, 1);
        sViewsWithIds.put(R.id.spinner_type, 2);
        sViewsWithIds.put(R.id.edit_title, 3);
        sViewsWithIds.put(R.id.text_init_label, 4);
        sViewsWithIds.put(R.id.text_init_money, 5);
        sViewsWithIds.put(R.id.edit_rate, 6);
        sViewsWithIds.put(R.id.img_currency, 7);
        sViewsWithIds.put(R.id.tv_rate_unbind, 8);
        sViewsWithIds.put(R.id.layout_rate_bind, 9);
        sViewsWithIds.put(R.id.layout_rate_info, 10);
        sViewsWithIds.put(R.id.edit_remark, 11);
        sViewsWithIds.put(R.id.layout_card_no, 12);
        sViewsWithIds.put(R.id.edit_card_no, 13);
    }
    /**
     * Starts with every bit set, so the binding reports pending work even before the constructor's
     * invalidateAll narrows it to 0x1.
     */
    public long mDirtyFlags = -1L;

    public final LinearLayout rootLayout;
    public final ImageView imgIcon;
    public final Spinner spinnerType;
    public final EditText editTitle;
    public final TextView textInitLabel;
    public final TextView textInitMoney;
    public final EditText editRate;
    public final ImageView imgCurrency;
    public final TextView tvRateUnbind;
    public final LinearLayout layoutRateBind;
    public final LinearLayout layoutRateInfo;
    public final EditText editRemark;
    public final LinearLayout layoutCardNo;
    public final EditText editCardNo;

    public ActivityAccountEditBinding(DataBindingComponent bindingComponent, View root) {
        // The count of 14 must cover the highest slot, 13, plus the root in slot 0; otherwise an
        // index would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    public ActivityAccountEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: nothing is observed, so onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // Each cast must match the view type in the layout, or construction throws
        // ClassCastException.
        this.rootLayout = (LinearLayout) bindings[0];
        this.imgIcon = (ImageView) bindings[1];
        this.spinnerType = (Spinner) bindings[2];
        this.editTitle = (EditText) bindings[3];
        this.textInitLabel = (TextView) bindings[4];
        this.textInitMoney = (TextView) bindings[5];
        this.editRate = (EditText) bindings[6];
        this.imgCurrency = (ImageView) bindings[7];
        this.tvRateUnbind = (TextView) bindings[8];
        this.layoutRateBind = (LinearLayout) bindings[9];
        this.layoutRateInfo = (LinearLayout) bindings[10];
        this.editRemark = (EditText) bindings[11];
        this.layoutCardNo = (LinearLayout) bindings[12];
        this.editCardNo = (EditText) bindings[13];
        // rootLayout is the root itself; its tag is cleared before setRootTag stores this binding
        // on the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // The rebind is requested after the lock is released, so executeBindings can take the same
        // lock.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until a binding pass runs.
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables: every id is accepted and ignored.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clears every flag and touches no view, so each later pass finds nothing to do until
            // invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
}
