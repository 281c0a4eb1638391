/*
 * Abstract base for edit form bindings that accepts the sixteen form views in a fixed order but
 * stores none of them. It passes only the binding component, the root and the local field count on
 * to ViewDataBinding, so subclasses keep whatever view references they need.
 */
package app.ui.bindings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class EditFormBinding extends ViewDataBinding {

    public EditFormBinding(Object _bindingComponent, View _root, int _localFieldCount
        , EditText cardNo
        , EditText cardVerifyNo
        , EditText initAmount
        , EditText interestRate
        , EditText remark
        , EditText type
        , ImageView icon
        , Spinner typeCard
        , Spinner typeIcon
        , TextView titleCardNo
        , TextView titleCardVerify
        , TextView titleHint
        , TextView titleInit
        , TextView titleRate
        , TextView titleRemark
        , TextView titleType
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
