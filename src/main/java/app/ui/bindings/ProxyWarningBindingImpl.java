/*
 * Binds the proxy warning layout, which has no variables. The short constructor maps the view tree
 * into a 4-slot array, with the root ConstraintLayout at slot 0 and the two text views and the
 * retry button at slots 1 to 3. The long constructor passes them to ProxyWarningBinding, tags the
 * root with a string resource and marks everything dirty. executeBindings only clears the flag
 * word, since no view values are bound.
 */
package app.ui.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lib.valneria.R;

public class ProxyWarningBindingImpl extends ProxyWarningBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_warning, 1);
        sViewsWithIds.put(R.id.tv_proxy_warning, 2);
        sViewsWithIds.put(R.id.btn_retry, 3);
    }
    public long mDirtyFlags = -1L;

    public ProxyWarningBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public ProxyWarningBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.rootLayout.setTag(rootLayout.getResources().getString(R.string.tag_main_bg));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the only bit this class sets. Any nonzero value makes hasPendingBindings
            // return true until executeBindings clears it.
            mDirtyFlags = 0x4L;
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
        // Returns false for every id, so any variable set on this binding is reported as not
        // handled.
        return false;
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
