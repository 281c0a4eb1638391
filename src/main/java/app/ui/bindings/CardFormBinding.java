/*
 * Binds a card edit form layout that has no bound variables. The short constructor maps the
 * inflated tree into a 17-slot array using the static id table. The long constructor hands slots 1
 * to 16 to EditFormBinding in its parameter order and keeps slot 0 as the form layout. Dirty state
 * is one flag word guarded by the instance lock: invalidateAll sets it and requests a rebind,
 * hasPendingBindings reports it, and executeBindings only clears it because no view values are
 * computed.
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

public class CardFormBinding extends EditFormBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is left for the
     * root, so the numbers run 1 to 16 and the array size passed below is 17.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_icon, 1);
        sViewsWithIds.put(R.id.spinner_type, 2);
        sViewsWithIds.put(R.id.spinner_card_type, 3);
        sViewsWithIds.put(R.id.title_type, 4);
        sViewsWithIds.put(R.id.edit_type, 5);
        sViewsWithIds.put(R.id.title_init, 6);
        sViewsWithIds.put(R.id.edit_init, 7);
        sViewsWithIds.put(R.id.title_rate, 8);
        sViewsWithIds.put(R.id.edit_rate, 9);
        sViewsWithIds.put(R.id.title_remark, 10);
        sViewsWithIds.put(R.id.edit_remark, 11);
        sViewsWithIds.put(R.id.title_card_no, 12);
        sViewsWithIds.put(R.id.edit_card_no, 13);
        sViewsWithIds.put(R.id.title_card_verify, 14);
        sViewsWithIds.put(R.id.edit_card_verify, 15);
        sViewsWithIds.put(R.id.title_hint1, 16);
    }
    public long mDirtyFlags = -1L;
    public final LinearLayout formLayout;

    public CardFormBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    public CardFormBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows EditFormBinding's parameters, not slot order: for example
        // cardNo takes slot 13 (edit_card_no) and typeIcon takes slot 2 (spinner_type).
        super(bindingComponent, root, 0
            , (EditText) bindings[13]
            , (EditText) bindings[15]
            , (EditText) bindings[7]
            , (EditText) bindings[9]
            , (EditText) bindings[11]
            , (EditText) bindings[5]
            , (ImageView) bindings[1]
            , (Spinner) bindings[3]
            , (Spinner) bindings[2]
            , (TextView) bindings[12]
            , (TextView) bindings[14]
            , (TextView) bindings[16]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[10]
            , (TextView) bindings[4]
            );
        this.formLayout = (LinearLayout) bindings[0];
        this.formLayout.setTag(null);
        setRootTag(root);
        // Starts with the single dirty bit set, so the first executeBindings pass runs and clears
        // it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
            mDirtyFlags = 0;
        }
    }
}
