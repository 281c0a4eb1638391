/*
 * Shows the stored DataCycle list through a TemplateAdapter and switches between a normal mode and
 * an edit mode. In normal mode, tapping a row hands the cycle to the hosting
 * ExpenseManagerActivity. In edit mode, tapping opens an edit/delete menu and rows can be dragged
 * to reorder. The editMode field is the shared state: toggleEditMode flips it and pushes it into
 * both the adapter and the drag-capable list view. Adding or editing an entry starts
 * ExpenseManagerActivity for a result, and onDataChanged re-reads the adapter and re-evaluates the
 * empty-list hint. Views are bound in onCreateView and released in onDestroyView, so the view
 * fields are null outside that window.
 */
package valneria.viewcontroller.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import adapters.TemplateAdapter;

import app.calendar.InvoiceEntryFragment;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.enums.EEditMode;
import valneria.enums.ERecordMode;
import valneria.model.DataCycle;
import valneria.ui.widget.DropListener;
import valneria.ui.widget.RowListener;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;
import valneria.utils.ThemeLib;
import valneria.view.DragNDropListView;
import valneria.viewcontroller.ExpenseManagerActivity;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TempletFragment extends InvoiceEntryFragment {
    @BindView(R.id.listview)
    public ListView mListView;
    @BindView(R.id.btn_edit)
    public Button mBtnEdit;
    @BindView(R.id.bottom)
    public RelativeLayout mBottom;
    @BindView(R.id.bg_transview)
    public RelativeLayout mBgTransview;
    @BindView(R.id.btn_add)
    public Button mBtnAdd;
    @BindView(R.id.text_hint)
    public TextView mTextHint;
    public Unbinder unbinder;
    public TemplateAdapter adapter;
    /**
     * Kept on the fragment rather than on the views, so a view rebuilt in onCreateView enables
     * dragging again if the fragment is still in a non-Normal mode.
     */
    public EEditMode editMode;

    /**
     * Starts in Normal mode with no adapter. The adapter is built in onCreateView, or lazily by
     * reloadAdapter or toggleEditMode if either runs first.
     */
    public TempletFragment() {
        editMode = EEditMode.Normal;
        adapter = null;
    }

    public static InvoiceEntryFragment newInstance() {
        return newInstanceWithKey(null);
    }

    /**
     * The id argument is neither stored nor passed on, so both factories return a plain new
     * instance.
     */
    public static InvoiceEntryFragment newInstanceWithKey(String id) {
        InvoiceEntryFragment fragment = new TempletFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached here and the returned view is
        // added by the fragment host.
        View view = inflater.inflate(R.layout.fragment_templet, null);
        // Binding must run before any @BindView field is touched. The unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        adapter = new TemplateAdapter(getActivity());

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setOnItemLongClickListener(itemLongClickListener);
        // Drag handling applies only when the bound list is a DragNDropListView. Dragging starts
        // enabled only if editMode is already something other than Normal.
        if (mListView instanceof DragNDropListView)
        {
            ((DragNDropListView) mListView).setDropListener(dropListener);
            ((DragNDropListView) mListView).setDragListener(dragListener);
            ((DragNDropListView) mListView).setDragEnable(editMode != EEditMode.Normal);
        }

        // Only shows the hint for an empty list; hiding it again after data arrives is done by
        // onDataChanged.
        if (adapter.getCount() <= 0 )
        {
            mTextHint.setVisibility(View.VISIBLE);
        }

        applyTheme();
        return view;
    }

    /**
     * Refreshes the list after a reorder. It creates the adapter if absent or otherwise re-reads
     * its cycles, then gives it the current edit mode and sets it on the list again.
     */
    public void reloadAdapter () {
        if (adapter == null) {
            adapter = new TemplateAdapter(getActivity());
        } else {
            adapter.reloadCycles();
        }

        adapter.setEditMode(editMode);
        adapter.notifyDataSetChanged();
        mListView.setAdapter(adapter);
        // Runs after the reload and reattach, so order numbers are assigned from the cycles just
        // re-read rather than from the stale list.
        adapter.renumberOrders();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Nulls every bound view field and detaches the button listeners, so mListView, mTextHint
        // and the buttons stay null until the next onCreateView.
        unbinder.unbind();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDataChanged() {
        // May run before onCreateView or after onDestroyView, so both the adapter and the hint view are
        // null-checked.
        if (adapter != null) {
            adapter.reloadCycles();
            adapter.notifyDataSetChanged();

            if (mTextHint != null)
            {
                if (adapter.getCount() > 0 ) {
                    mTextHint.setVisibility(View.GONE);
                } else {
                    mTextHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Dereferences mBottom and both buttons, so it needs the view to be bound. The colors come
     * from the current ThemeLib.
     */
    public final void applyTheme(){
        ThemeLib lib = new ThemeLib(getActivity());

        mBottom.setBackgroundResource(lib.getBgResource(ThemeLib.EBgMode.BottomBtnBG));

        // The same BtnTextColor id is resolved as a color for both buttons, so edit and add always
        // share one text color.
        mBtnEdit.setTextColor(ContextCompat.getColor(getActivity(), lib.getBgResource(ThemeLib.EBgMode.BtnTextColor)));
        mBtnAdd.setTextColor(ContextCompat.getColor(getActivity(), lib.getBgResource(ThemeLib.EBgMode.BtnTextColor)));

    }

    @OnClick({R.id.btn_edit, R.id.btn_add})
    public void onViewClicked(View view){
        // The vibration fires for either button before the dispatch on the clicked view's id.
        main.vibrateAsync(getActivity());
        int id = view.getId();
        if (id == R.id.btn_edit) {
            toggleEditMode();
        } else if (id == R.id.btn_add) {
            startAddTemplet();
        }
    }

    /**
     * Opens ExpenseManagerActivity in Templet record mode for a new entry. Request code 1002
     * separates this result from the edit request (1001) started in handleItemAction.
     */
    public final void startAddTemplet () {
        Intent intent = new Intent();
        intent.setClass(this.getActivity(), ExpenseManagerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("kind", "1001");
        bundle.putInt("modeType", 1);
        bundle.putInt("Mode_Recording", ERecordMode.Templet.getValue());
        intent.putExtras(bundle);

        startActivityForResult(intent, 1002);
    }

    /**
     * Normal becomes Edit and Edit becomes Normal, with the button label switched to match. Any
     * other mode value leaves both unchanged, but that value is still pushed to the list and
     * adapter below.
     */
    public final void toggleEditMode () {
        switch (editMode) {
            case Normal:
                editMode = EEditMode.Edit;
                mBtnEdit.setText(getString(R.string.btn_edit_done));
                break;
            case Edit:
                editMode = EEditMode.Normal;
                mBtnEdit.setText(getString(R.string.btn_edit));
                break;
        }

        if (mListView instanceof DragNDropListView) {
            ((DragNDropListView) mListView).setDragEnable(editMode != EEditMode.Normal);
        }

        // An absent adapter is created here so that setEditMode below has a target.
        if (adapter == null) {
            adapter = new TemplateAdapter(getActivity());
        }

        adapter.setEditMode(editMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * index is the row chosen in the menu built by showItemMenu: 0 edits, 1 deletes, and any other
     * value only vibrates.
     */
    public final void handleItemAction (int index, int position) {
        main.vibrateAsync(getActivity());

        if (index == 0) {
            // Example: editing a cycle with ID 7 and Type 2 passes modeid "7" and modeType 2, and
            // the result comes back under request code 1001.
            DataCycle cycle = (DataCycle)adapter.getItem(position);

            Intent intent = new Intent();
            intent.setClass(this.getActivity(), ExpenseManagerActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("mode", "1");
            bundle.putString("modeid", Integer.toString(cycle.ID));
            bundle.putInt("modeType", cycle.Type);
            bundle.putInt("Mode_Recording", ERecordMode.Templet.getValue());
            intent.putExtras(bundle);
            startActivityForResult(intent, 1001);

        }
        if (index == 1) {
            // Deletion goes straight to the adapter with no confirmation step, and the toast
            // reports it afterwards.
            adapter.deleteCycle(position);
            PrefUtils.showToast(getActivity(), getString(R.string.templet_delete));
        }
    }

    public final void showItemMenu (final int position) {
        final List<String> menu = new ArrayList<String>();
        menu.add(getResources().getString(R.string.btn_edit));
        menu.add(getResources().getString(R.string.btn_delete));
        // The menu order must stay aligned with the index checks in handleItemAction (edit first,
        // delete second).
        final CharSequence[] items = menu.toArray(new String[menu.size()]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), DialogHelper.getThemeStyle());

        // The preselected item is 0. Every tap closes the dialog and forwards the tapped index
        // together with the row position captured when the menu opened.
        builder.setSingleChoiceItems(items, 0, (dialog, arg1) -> {
            dialog.cancel();
            handleItemAction(arg1, position);
        });

        //set option title
        builder.setTitle(getResources().getString(R.string.main_menu3_title));

        //Cancel option
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        //Create Option window
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Section headers are ignored without vibrating. In Normal mode a row is handed to
     * notifyCycleSelected, and in Edit mode the row's action menu opens.
     */
    public AdapterView.OnItemClickListener itemClickListener = (AdapterView<?> arg0,
                                                                 View arg1,
                                                                 int arg2, long arg3) -> {

        if  (adapter.isSection(arg2)) {
            return;
        }

        main.vibrateAsync(getActivity());
        switch (editMode) {
            case Normal:
                Object obj = adapter.getItem(arg2);
                // Rows whose item is not a DataCycle are ignored in Normal mode.
                if (obj instanceof  DataCycle) {
                    notifyCycleSelected((DataCycle)obj);
                }
                break;
            case Edit:
                showItemMenu(arg2);
                break;
        }
    };

    /**
     * A long press opens the action menu in either mode. Returning true in every branch consumes
     * the event, so the short-click listener does not also fire.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = (parent, view, position, id) -> {
        if  (adapter.isSection(position)) {
            return true;
        }

        main.vibrateAsync(getActivity());
        showItemMenu(position);
        return true;
    };

    /**
     * Reorder path: the adapter's onDrop applies the move from position from to position to.
     * reloadAdapter then re-reads and renumbers, and invalidateViews redraws the visible rows.
     */
    public DropListener dropListener = (from, to) -> {
        // The type check skips the drop when the list is showing some other adapter.
        if (mListView.getAdapter() instanceof TemplateAdapter) {
            adapter.onDrop(from, to);
            reloadAdapter();
            mListView.invalidateViews();
        }
    };

    /**
     * Pairs a highlight with a restore on a row. onButtonClick hides the row, remembers its
     * background and paints the ARGB highlight color. onViewClick shows the row again and puts the
     * remembered background back.
     */
    public RowListener dragListener = new RowListener() {
        int highlightColor = 0xE0FFFFFF;
        // Holds one background at a time, so it only matches the row most recently passed to
        // onButtonClick.
        Drawable savedBackground;

        @Override
        public void onButtonClick(View v) {
            v.setVisibility(View.INVISIBLE);
            savedBackground = v.getBackground();
            v.setBackgroundColor(highlightColor);

            // findViewById returns null when the row has no preIcon_Kind view, so the icon is
            // toggled only when present.
            ImageView iconKind = v.findViewById(R.id.preIcon_Kind);
            if (iconKind != null) {
                iconKind.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onItemMove(int from, int to, ListView list) {
        }

        @Override
        public void onViewClick(View v) {
            v.setVisibility(View.VISIBLE);
            v.setBackgroundDrawable(savedBackground);

            ImageView iconKind = v.findViewById(R.id.preIcon_Kind);
            if (iconKind != null) {
                iconKind.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Selection is dropped unless the result of getActivity() is an ExpenseManagerActivity.
     */
    public final void notifyCycleSelected(DataCycle cycle) {
        FragmentActivity obj = getActivity();

        if (obj instanceof ExpenseManagerActivity ) {
            ((ExpenseManagerActivity)obj).openCycle(cycle);
        }
    }
}
