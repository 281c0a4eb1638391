/*
 * Attaches debounced click listeners for ItemActivity's next-time and last-time buttons, both
 * forwarding to onViewClicked with the clicked view so the activity can tell them apart. unbind
 * removes both listeners, and calling it a second time throws.
 */
package valneria.viewcontroller;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.lib.valneria.R;

public class ItemActivity_ViewBinding implements Unbinder {
    public ItemActivity target;

    public View nextTimeView;
    public View lastTimeView;

    /**
     * Both views are required, so a layout without either id fails here rather than on first
     * click.
     */
    public ItemActivity_ViewBinding(final ItemActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_next_time, "method 'onViewClicked'");
        nextTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_last_time, "method 'onViewClicked'");
        lastTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ItemActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        nextTimeView.setOnClickListener(null);
        nextTimeView = null;
        lastTimeView.setOnClickListener(null);
        lastTimeView = null;
    }
}
