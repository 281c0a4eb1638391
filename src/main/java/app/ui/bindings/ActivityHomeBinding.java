package app.ui.bindings;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lib.valneria.BR;
import com.lib.valneria.R;

import helper.BadgeAdapterHelper;

/**
 * Binding of activity_home: the view shown only to users without VIP, and the badge helper
 * variable.
 */
public class ActivityHomeBinding extends ViewDataBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.non_vip_view, 1);
    }
    // dirty bits: 0x1 badgeHelper, 0x2 invalidate all
    public long mDirtyFlags = -1L;
    public final View nonVipView;
    public BadgeAdapterHelper badgeHelper;

    public ActivityHomeBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    public ActivityHomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.nonVipView = (View) bindings[1];
        // The layout tag is only needed to find this binding; the theme code reads the view tags.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.badgeHelper == variableId) {
            setBadgeHelper((BadgeAdapterHelper) variable);
            return true;
        }
        return false;
    }

    public void setBadgeHelper(BadgeAdapterHelper badgeHelper) {
        this.badgeHelper = badgeHelper;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.badgeHelper);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The layout has no expressions: the variable is only held for the activity.
    }
}
