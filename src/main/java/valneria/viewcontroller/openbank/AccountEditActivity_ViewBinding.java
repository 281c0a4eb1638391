/*
 * Connects AccountEditActivity to its layout. Each of four buttons gets a debounced click listener
 * that forwards to the matching handler, and the account_type string array is copied into the
 * target's items field. findRequiredView fails if an id is absent from the layout. unbind detaches
 * the listeners and drops the references, and a second call throws IllegalStateException.
 */
package valneria.viewcontroller.openbank;

import android.view.View;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AccountEditActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    public AccountEditActivity target;

    public View saveView;
    public View backView;
    public View rateBindView;
    public View rateUnbindView;

    public AccountEditActivity_ViewBinding(final AccountEditActivity target, View source) {
        this.target = target;

        // The labelled blocks only group each view's lookup and listener; nothing breaks out of
        // them.
        save:{
            saveView = Utils.findRequiredView(source, R.id.btn_save, "method 'onClickSave'");
            saveView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClickSave(view);
                }
            });
        }

        back:{
            backView = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickFinish'");
            backView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClickFinish(view);
                }
            });
        }

        rateBind:{
            rateBindView = Utils.findRequiredView(source, R.id.tv_rate_bind, "method 'onClickRateBind'");
            rateBindView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClickRateBind(view);
                }
            });
        }

        rateUnbind:{
            rateUnbindView = Utils.findRequiredView(source, R.id.tv_rate_unbind, "method 'onClickRateUnbind'");
            rateUnbindView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onClickRateUnbind(view);
                }
            });
        }

        // This fills the @BindArray field, so items is set before setupSpinner builds the adapter
        // from it.
        target.items = source.getContext().getResources().getStringArray(R.array.account_type);
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        saveView.setOnClickListener(null);
        saveView = null;

        backView.setOnClickListener(null);
        backView = null;

        rateBindView.setOnClickListener(null);
        rateBindView = null;

        rateUnbindView.setOnClickListener(null);
        rateUnbindView = null;
    }
}
