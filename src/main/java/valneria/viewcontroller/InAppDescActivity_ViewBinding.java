/*
 * Attaches debounced click listeners for four views in InAppDescActivity's layout; no fields on
 * the activity are assigned. The two purchase images share onViewClick, which receives the clicked
 * view to tell them apart, while the privacy link and the VIP recheck button call no-argument
 * handlers. unbind detaches all four listeners, and calling it a second time throws.
 */
package valneria.viewcontroller;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.lib.valneria.R;

public final class InAppDescActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and used as the already-unbound marker.
     */
    public InAppDescActivity target;

    public View imgBuyView;
    public View imgBuyGroupView;
    public View privacyView;
    public View researchVipView;

    public InAppDescActivity_ViewBinding(final InAppDescActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.img_buy, "method 'onViewClick'");
        imgBuyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_buy_group, "method 'onViewClick'");
        imgBuyGroupView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });
        // The privacy link's id differs from the field name, so a layout change must keep
        // tv_privacy1.
        view = Utils.findRequiredView(source, R.id.tv_privacy1, "method 'onPrivacy'");
        privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrivacy();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_research_vip, "method 'onRecheckVip'");
        researchVipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRecheckVip();
            }
        });
    }

    @Override
    public void unbind() {
        InAppDescActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing listeners ends the references from the views back to the activity through the
        // anonymous listeners.
        imgBuyView.setOnClickListener(null);
        imgBuyView = null;
        imgBuyGroupView.setOnClickListener(null);
        imgBuyGroupView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;
        researchVipView.setOnClickListener(null);
        researchVipView = null;
    }
}
