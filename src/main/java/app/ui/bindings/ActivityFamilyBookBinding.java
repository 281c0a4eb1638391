package app.ui.bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the family book page (activity_family_book). The layout has no variables or
 * expressions: FamilyBookActivity reaches its views through ButterKnife.
 */
public class ActivityFamilyBookBinding extends ViewDataBinding {

    public ActivityFamilyBookBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
