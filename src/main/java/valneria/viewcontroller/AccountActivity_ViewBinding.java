/*
 * Connects AccountActivity's view fields and its click handler to the inflated layout, as
 * ButterKnife bindings do. The constructor looks up each required view by id, stores the typed
 * views in the activity's public fields, and gives seven buttons a DebouncingOnClickListener that
 * forwards the click to onViewClicked. Each clicked view is also kept here so unbind can detach
 * its listener. unbind clears the activity's fields and these listeners and can succeed only once.
 */
package valneria.viewcontroller;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lib.valneria.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AccountActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null and uses that to reject a second call.
     */
    public AccountActivity target;

    /**
     * Kept only so unbind can remove the click listeners from these exact views.
     */
    public View editButtonView;
    public View sortButtonView;
    public View backButtonView;
    public View accountButtonView;
    public View recalcButtonView;
    public View transButtonView;
    public View transDetailButtonView;

    /**
     * Every lookup throws if the id is missing from root or the view has the wrong type; the
     * description strings are used only in that error message.
     */
    public AccountActivity_ViewBinding(AccountActivity activity, View root) {
        this.target = activity;
        activity.totalBalance = Utils.findRequiredViewAsType(root, R.id.totalAcc, "field 'totalBalance'", TextView.class);
        activity.totalAssest = Utils.findRequiredViewAsType(root, R.id.totalAssest, "field 'totalAssest'", TextView.class);
        activity.totalDept = Utils.findRequiredViewAsType(root, R.id.totalDept, "field 'totalDept'", TextView.class);

        View localView;
        // The edit and sort buttons are both stored in activity fields and wired to the click
        // handler, so one lookup serves both.
        localView = Utils.findRequiredView(root, R.id.mBtnEdit, "field 'btnEdit' and method 'onViewClicked'");
        activity.btnEdit = Utils.castView(localView, R.id.mBtnEdit, "field 'btnEdit'", Button.class);
        editButtonView = localView;
        // The debouncing listener drops rapid repeat clicks before forwarding to onViewClicked.
        localView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View button) {
                activity.onViewClicked(button);
            }
        });

        localView = Utils.findRequiredView(root, R.id.mBtnSort, "field 'btnSort' and method 'onViewClicked'");
        activity.btnSort = Utils.castView(localView, R.id.mBtnSort, "field 'btnSort'", Button.class);
        sortButtonView = localView;
        localView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View button) {
                activity.onViewClicked(button);
            }
        });

        activity.accListView = Utils.findRequiredViewAsType(root, R.id.acclist, "field 'accListView'", ListView.class);

        // The back, add, recalculate and transfer buttons have no activity field; only their click
        // listener is set.
        localView = Utils.findRequiredView(root, R.id.btn_back, "method 'onViewClicked'");
        backButtonView = localView;
        localView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View button) {
                activity.onViewClicked(button);
            }
        });

        localView = Utils.findRequiredView(root, R.id.mBtnAccount_acc, "method 'onViewClicked'");
        accountButtonView = localView;
        localView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View button) {
                activity.onViewClicked(button);
            }
        });

        localView = Utils.findRequiredView(root, R.id.mBtnRecalc_acc, "method 'onViewClicked'");
        recalcButtonView = localView;
        localView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View button) {
                activity.onViewClicked(button);
            }
        });

        localView = Utils.findRequiredView(root, R.id.mBtnTrans_acc, "method 'onViewClicked'");
        transButtonView = localView;
        localView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View button) {
                activity.onViewClicked(button);
            }
        });

        localView = Utils.findRequiredView(root, R.id.mBtnTransDetail_acc, "method 'onViewClicked'");
        transDetailButtonView = localView;
        localView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View button) {
                activity.onViewClicked(button);
            }
        });
    }

    @Override
    public void unbind() {
        AccountActivity activity = this.target;
        // A second call throws instead of clearing already-null state.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        activity.totalBalance = null;
        activity.totalAssest = null;
        activity.totalDept = null;
        activity.btnEdit = null;
        activity.btnSort = null;
        activity.accListView = null;

        // Listeners are detached so the views no longer call into the activity after unbinding.
        this.editButtonView.setOnClickListener(null);
        this.editButtonView = null;
        this.sortButtonView.setOnClickListener(null);
        this.sortButtonView = null;
        this.backButtonView.setOnClickListener(null);
        this.backButtonView = null;
        this.accountButtonView.setOnClickListener(null);
        this.accountButtonView = null;
        this.recalcButtonView.setOnClickListener(null);
        this.recalcButtonView = null;
        this.transButtonView.setOnClickListener(null);
        this.transButtonView = null;
        this.transDetailButtonView.setOnClickListener(null);
        this.transDetailButtonView = null;
    }
}
