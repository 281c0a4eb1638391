/*
 * Binds the title bar layout. The constructor maps three views (root, back button, title view),
 * tags them with navigation string resources and builds a callback.ClickHandler from this object
 * and id 1. setTitle, or setVariable with id 4, stores the title and flags it. executeBindings
 * copies the flag word under the lock and clears it, then attaches the click handler on a full
 * invalidation and pushes the title text when the title bit or the full bit is set. onClick defers
 * to clickListener when one is set.
 */
package app.ui.bindings;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lib.valneria.R;

public class TitleBarBindingImpl extends TitleBarBinding implements callback.ClickHandler.ClickListener {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = null;
    // dirty bits: 0x2 title, 0x4 invalidate all
    public long mDirtyFlags = -1L;
    public final ConstraintLayout rootLayout;
    public final android.view.View.OnClickListener clickHandler;

    public TitleBarBindingImpl(DataBindingComponent bindingComponent, View root) {
        // No id table is passed, so the three slots are filled without id lookup; slot 0 is the
        // root layout, slot 1 the back button and slot 2 the title view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public TitleBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageButton) bindings[1]
            , (AppCompatTextView) bindings[2]
            );
        this.backButton.setTag(backButton.getResources().getString(R.string.tag_navigation_color));
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(rootLayout.getResources().getString(R.string.tag_navigation_color));
        this.titleView.setTag(titleView.getResources().getString(R.string.tag_navigation_tint));
        setRootTag(root);
        clickHandler = new callback.ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    public void setTitle(java.lang.String Title) {
        this.title = Title;
        synchronized(this) {
            // ORs in the title bit, so a pending full invalidation (0x4) is kept and both are
            // handled in one pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 4 is title, as setTitle sends.
        if (4 == variableId) {
            setTitle((java.lang.String) variable);
            return true;
        }
        return false;
    }

    // Without a listener the back button finishes the hosting activity.
    @Override
    public final void onClick(int localFieldId, android.view.View view) {
        // Reads the listener once into a local, so the null check and the call see the same value
        // even if clickListener is reassigned meanwhile.
        final  android.view.View.OnClickListener listener = clickListener;
        boolean javaLangObjectNull = false;
        javaLangObjectNull = (listener) == (null);
        if (javaLangObjectNull) {
            if (view != null) {
                view.getContext();
                // Finishes the activity only when the cast result is non-null; a null view leaves
                // the click with no effect.
                if (Activity.class.cast(view.getContext()) != null) {
                    Activity.class.cast(view.getContext()).finish();
                }
            }
        }
        else {
            listener.onClick(view);
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = this.title;
        // 0x6 combines the title bit and the full bit. After setTitle alone, dirtyFlags is 0x2 and
        // 0x2 & 0x6 = 0x2, so the text is set but the click listener is not reattached.
        long dirtyFlagsNo = dirtyFlags & 0x6L;
        if ((dirtyFlags & 0x4L) != 0) {
                this.backButton.setOnClickListener(this.clickHandler);
        }
        if (dirtyFlagsNo != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, title);
        }
    }
}
