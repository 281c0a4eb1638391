/*
 * Builds the pages of the record-entry screen from a launch Bundle and passes later events to
 * them. The constructor makes either one page for editing a single record (mode "1" with a modeid;
 * modeType 1 expense, 2 income, 3 transfer) or a set of pages chosen by ERecordMode, with page
 * titles in a parallel array. instantiateItem keeps the list pointing at the fragments the pager
 * shows. The other methods reach pages by fixed index or by type to refresh data, pass a picked
 * location or template cycle, or start a scan.
 */
package adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.lib.valneria.R;

import app.calendar.InvoiceEntryFragment;

import valneria.enums.ERecordMode;
import valneria.helper.database.DBMethod;
import valneria.model.DataCycle;
import valneria.utils.PrefUtils;
import valneria.viewcontroller.fragment.ExpenseFragment;
import valneria.viewcontroller.fragment.TempletFragment;
import valneria.viewcontroller.fragment.TransFragment;

import java.util.ArrayList;

public class RecordPagerAdapter extends FragmentPagerAdapter {

    /**
     * fragments and titles share indexes; getCount uses fragments while getPageTitle reads titles.
     */
    public ArrayList<InvoiceEntryFragment> fragments;
    public String[] titles = null;
    /**
     * True only in single-record edit mode, where the lone page sits at index 0; methods that look
     * for the expense page pick their index from this flag.
     */
    public boolean hasPresetType = false;
    public ERecordMode recordMode = ERecordMode.Normal;

    public RecordPagerAdapter(Context context, FragmentManager fm) {
        this(context, fm, null);
    }

    public RecordPagerAdapter(Context context, FragmentManager fm, Bundle bundle) {
        super(fm);
        String mode = null;
        String modeId = null;
        int modeType = 0;
        String date = null;
        // Without a Bundle the adapter runs in Normal mode with no date.
        if (bundle != null) {
            mode = bundle.getString("mode");
            modeId = bundle.getString("modeid");
            modeType = bundle.getInt("modeType");
            bundle.getString("kind");
            date = bundle.getString("exdate");
            // Mode_Recording defaults to 0, and a null from fromInt is replaced with Normal just
            // below.
            this.recordMode = ERecordMode.fromInt(bundle.getInt("Mode_Recording", 0));
        }
        if (recordMode == null) {
            recordMode = ERecordMode.Normal;
        }
        if (this.fragments != null) {
            this.fragments.clear();
        }
        this.fragments = new ArrayList<>();

        // Editing an existing record shows only the page for its type
        if (bundle != null && !PrefUtils.isEmpty(mode) && !PrefUtils.isEmpty(modeId) && mode.equalsIgnoreCase("1")) {
            hasPresetType = true;
            // The record id is passed so the page opens that record rather than a blank entry.
            if (modeType == 1) {
                this.titles = new String[1];
                this.titles[0] = context.getString(R.string.add_record_title1);
                this.fragments.add(ExpenseFragment.newInstance(DBMethod.EKindMode.expense, Integer.valueOf(modeId), this.recordMode));
            } else if (modeType == 2) {
                this.titles = new String[1];
                this.titles[0] = context.getString(R.string.add_record_title2);
                this.fragments.add(ExpenseFragment.newInstance(DBMethod.EKindMode.income, Integer.valueOf(modeId), this.recordMode));
            } else if (modeType == 3) {
                this.titles = new String[1];
                this.titles[0] = context.getString(R.string.add_record_title3);
                this.fragments.add(TransFragment.newInstance(date, this.recordMode, Integer.valueOf(modeId)));
            }
        }

        // Titles follow the page sets built below: Normal 4, Cycle 2, Templet 3.
        if (this.titles == null) {
            switch (recordMode) {
                case Normal:
                    this.titles = new String[4];
                    this.titles[0] = context.getString(R.string.add_record_title0);
                    this.titles[1] = context.getString(R.string.add_record_title1);
                    this.titles[2] = context.getString(R.string.add_record_title2);
                    this.titles[3] = context.getString(R.string.add_record_title3);
                    break;
                case Cycle:
                    this.titles = new String[2];
                    this.titles[0] = context.getString(R.string.add_record_title1);
                    this.titles[1] = context.getString(R.string.add_record_title2);
                    break;
                case Templet:
                    this.titles = new String[3];
                    this.titles[0] = context.getString(R.string.add_record_title1);
                    this.titles[1] = context.getString(R.string.add_record_title2);
                    this.titles[2] = context.getString(R.string.add_record_title3);
                    break;
            }
        }

        // Page order: Normal is template, expense, income, transfer; Cycle is expense, income;
        // Templet is expense, income, transfer, the same order as the titles.
        if (!hasPresetType) {
            this.fragments = new ArrayList<>();
            if (recordMode == ERecordMode.Normal) {
                this.fragments.add(TempletFragment.newInstance());
            }
            this.fragments.add(ExpenseFragment.newInstance(DBMethod.EKindMode.expense, date, this.recordMode));
            this.fragments.add(ExpenseFragment.newInstance(DBMethod.EKindMode.income, date, this.recordMode));
            if (recordMode != ERecordMode.Cycle) {
                this.fragments.add(TransFragment.newInstance(date, recordMode));
            }
        }
    }

    /**
     * FragmentPagerAdapter may return a fragment the FragmentManager already holds instead of one
     * from getItem, for example after the activity is recreated; storing it keeps later calls on
     * the page actually shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        InvoiceEntryFragment fragment = (InvoiceEntryFragment) super.instantiateItem(container, position);
        this.fragments.set(position, fragment);
        return fragment;
    }

    /**
     * Picks index 1 unless one record is being edited, then index 0, and only acts if that page is
     * an ExpenseFragment.
     */
    public void refreshExpenseFragment() {
        if (this.fragments != null && this.fragments.size() > 0) {
            InvoiceEntryFragment fragment = this.fragments.get(!hasPresetType ? 1 : 0);
            if (fragment != null && fragment instanceof ExpenseFragment) {
                fragment.onDataChanged();
            }
        }
    }

    /**
     * Every page gets the picked place and coordinates.
     */
    public void applyLocation(String title, LatLng latLng) {
        for (Fragment fragment : this.fragments) {
            ((InvoiceEntryFragment) fragment).onLocationPicked(title, latLng);
        }
    }

    /**
     * Tells every page its data changed; refreshTemplates limits this to template pages.
     */
    public void refreshTemplateFragments() {
        for (Fragment fragment : this.fragments) {
            ((InvoiceEntryFragment) fragment).onDataChanged();
        }
    }

    /**
     * cycle.Type is used as the page index: in Normal mode 1 is expense, 2 income and 3 transfer,
     * so Type 3 reaches TransFragment at index 3. The lookup happens before the switch, so a Type
     * beyond the page count throws.
     */
    public void dispatchCycle(DataCycle cycle) {
        if (this.fragments == null) return;
        InvoiceEntryFragment fragment = this.fragments.get(cycle.Type);
        switch (cycle.Type) {
            case 1:
            case 2:
                if (fragment instanceof ExpenseFragment) {
                    ((ExpenseFragment) fragment).applyTemplateData(cycle);
                    return;
                }
                return;
            case 3:
                if (fragment instanceof TransFragment) {
                    ((TransFragment) fragment).applyTemplate(cycle);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * type is used directly as the page index, and the text goes to that page's onPhoneNumber.
     */
    public void setFragmentTitle(String title, int type) {
        InvoiceEntryFragment fragment = this.fragments.get(type);
        if (fragment != null) {
            fragment.onPhoneNumber(title);
        }
    }

    /**
     * Always looks at index 1, and only passes the flag if that page is an ExpenseFragment.
     */
    public void setExpenseFlag(boolean flag) {
        if (this.fragments != null && this.fragments.size() > 0) {
            InvoiceEntryFragment fragment = this.fragments.get(1);
            if (fragment != null && (fragment instanceof ExpenseFragment)) {
                ((ExpenseFragment) fragment).setAutoScanOnResume(flag);
            }
        }
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    @Override
    public Fragment getItem(int index) {
        return this.fragments.get(index);
    }

    /**
     * Starts the invoice scan on the expense page: index 1 in Normal mode, 0 in the other modes and
     * when editing a single record.
     */
    public void startQrcodeScan() {
        if (this.fragments == null || this.fragments.isEmpty()) return;
        InvoiceEntryFragment fragment = this.fragments.get(!hasPresetType && recordMode == ERecordMode.Normal ? 1 : 0);
        if (fragment instanceof ExpenseFragment) {
            fragment.startQrScan();
        }
    }

    /**
     * Only TempletFragment pages are refreshed; other pages keep their state.
     */
    public void refreshTemplates() {
        for (Fragment fragment : this.fragments) {
            if (fragment instanceof TempletFragment) {
                ((InvoiceEntryFragment) fragment).onDataChanged();
            }
        }
    }
}
