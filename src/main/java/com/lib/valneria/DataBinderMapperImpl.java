/*
 * Data binding mapper that turns a layout resource id and its root view into the matching
 * generated binding class. layoutIds maps seven layout resources to local constants 1 to 7. The
 * view's tag must then equal the "layout/<name>_0" string for that layout before the binding is
 * built. Two reverse lookups turn a tag into a layout id and a BR field id into its name. Layouts
 * not handled here are left to the base adapters mapper returned by collectDependencies.
 */
package com.lib.valneria;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import app.ui.bindings.ActivityAccountEditBinding;
import app.ui.bindings.ActivityFamilyBookBinding;
import app.ui.bindings.ActivityHomeBinding;
import app.ui.bindings.CardFormBinding;
import app.ui.bindings.ProxyWarningBindingImpl;
import app.ui.bindings.TitleBarBindingImpl;
import app.ui.bindings.VipBannerBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_ACTIVITYACCOUNTEDIT = 1;

    private static final int LAYOUT_ACTIVITYFAMILYBOOK = 2;

    private static final int LAYOUT_ACTIVITYHOME = 3;

    private static final int LAYOUT_ACTIVITYINAPPDESC = 4;

    private static final int LAYOUT_DIALOGACCOUNTEDIT = 5;

    private static final int LAYOUT_VIEWNAVIGATIONBAR = 6;

    private static final int LAYOUT_VIEWWEBRETRY = 7;

    /**
     * The capacity of 7 matches the seven layouts put in below.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(7);

    static {
        layoutIds.put(R.layout.activity_account_edit, LAYOUT_ACTIVITYACCOUNTEDIT);
        layoutIds.put(R.layout.activity_family_book, LAYOUT_ACTIVITYFAMILYBOOK);
        layoutIds.put(R.layout.activity_home, LAYOUT_ACTIVITYHOME);
        layoutIds.put(R.layout.activity_in_app_desc, LAYOUT_ACTIVITYINAPPDESC);
        layoutIds.put(R.layout.dialog_account_edit, LAYOUT_DIALOGACCOUNTEDIT);
        layoutIds.put(R.layout.view_navigationbar, LAYOUT_VIEWNAVIGATIONBAR);
        layoutIds.put(R.layout.view_web_retry, LAYOUT_VIEWWEBRETRY);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> mappers = new ArrayList<>(1);
        // Adds the base adapters mapper so that bindings from that library are resolved by it and
        // not by this class.
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return mappers;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an unknown key, and every local constant is at least 1,
        // so any layout not listed skips to the null return.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // Layout roots carry a tag so the layout can be checked; a missing tag throws instead
            // of building a binding.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case builds its binding only when the tag matches that layout; a different tag
            // throws IllegalArgumentException showing the tag it received.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYACCOUNTEDIT: {
                    if ("layout/activity_account_edit_0".equals(tag)) {
                        return new ActivityAccountEditBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_account_edit is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYFAMILYBOOK: {
                    if ("layout/activity_family_book_0".equals(tag)) {
                        return new ActivityFamilyBookBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_family_book is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYHOME: {
                    if ("layout/activity_home_0".equals(tag)) {
                        return new ActivityHomeBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYINAPPDESC: {
                    if ("layout/activity_in_app_desc_0".equals(tag)) {
                        // The activity_in_app_desc layout is bound with VipBannerBinding, and
                        // dialog_account_edit below with CardFormBinding; the binding class names
                        // do not follow the layout names.
                        return new VipBannerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_in_app_desc is invalid. Received: " + tag);
                }
                case LAYOUT_DIALOGACCOUNTEDIT: {
                    if ("layout/dialog_account_edit_0".equals(tag)) {
                        return new CardFormBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_account_edit is invalid. Received: " + tag);
                }
                case LAYOUT_VIEWNAVIGATIONBAR: {
                    if ("layout/view_navigationbar_0".equals(tag)) {
                        return new TitleBarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_navigationbar is invalid. Received: " + tag);
                }
                case LAYOUT_VIEWWEBRETRY: {
                    if ("layout/view_web_retry_0".equals(tag)) {
                        return new ProxyWarningBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_web_retry is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array yields null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        // For a listed layout this only checks that the first view has a tag; no binding is built,
        // and null is returned.
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag or one not in the table gives 0, meaning no layout.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id not listed in InnerBrLookup.
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Held in a nested class so the table is built only when a name is first looked up.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(5);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.badgeHelper, "badgeHelper");
            sKeys.put(BR.dark, "dark");
            sKeys.put(BR.clickListener, "clickListener");
            sKeys.put(BR.title, "title");
        }
    }

    private static class InnerLayoutIdLookup {
        /**
         * Keys match the tag strings checked in getDataBinder, and each one maps back to the same
         * layout resource.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

        static {
            sKeys.put("layout/activity_account_edit_0", R.layout.activity_account_edit);
            sKeys.put("layout/activity_family_book_0", R.layout.activity_family_book);
            sKeys.put("layout/activity_home_0", R.layout.activity_home);
            sKeys.put("layout/activity_in_app_desc_0", R.layout.activity_in_app_desc);
            sKeys.put("layout/dialog_account_edit_0", R.layout.dialog_account_edit);
            sKeys.put("layout/view_navigationbar_0", R.layout.view_navigationbar);
            sKeys.put("layout/view_web_retry_0", R.layout.view_web_retry);
        }
    }
}
