/*
 * Wraps DialogHelper.showInputDialog so that each confirmed name is checked and then written
 * through DatabaseHelper or a raw SQLiteDatabase. The three add dialogs share one pattern:
 * checkName screens a cancel or a blank name, a duplicate test refuses an existing name, and after
 * the write the list is reread through a new DBMethod and passed to ListCallback.
 * showKindEditDialog instead updates the given DataKind in place and signals through
 * KindEditCallback. kindTable picks the table by mode for both the insert and the rename.
 */
package app.feature;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lib.valneria.R;

import valneria.helper.database.DBMethod;
import valneria.helper.database.DBMethod.EKindMode;
import valneria.helper.database.DatabaseHelper;
import valneria.model.DataBase;
import valneria.model.DataKind;
import valneria.utils.DialogHelper;
import valneria.utils.PrefUtils;

import java.util.List;

/**
 * Name dialogs that add a kind, a sub-kind or an item from the record form, or add or rename a
 * kind on the category screen. The add dialogs hand back the reloaded list, whose last entry is
 * the new one.
 */
public class KindEditDialog {

    /**
     * Each answer to an add dialog ends in exactly one call: onListChanged after a write,
     * onEmptyName for a blank name, and onCancelled for a cancel or a duplicate.
     */
    public interface ListCallback {
        void onListChanged(List<? extends DataBase> list);

        void onEmptyName();

        void onCancelled();
    }

    /**
     * Fired only after a successful insert or rename, once kind.Title already holds the new name.
     */
    public interface KindEditCallback {
        void onKindEdited();
    }

    /**
     * Position of the row with the given ID, or 0 when no row has it.
     */
    public static int indexOfId(List<? extends DataBase> list, int id) {
        // For example, rows with IDs 4, 7 and 9 give 1 for id 7 and 0 for id 5, the same as a
        // match in the first row.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).ID == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Account icon number check: 11 is the liability (credit card) icon.
     */
    public static boolean isValidKindId(int iconNumber) {
        // Every other number passes, including 0 and negative numbers.
        return iconNumber != 11;
    }

    public void showAddItemDialog(final Activity activity, final ListCallback callback) {
        DialogHelper.showInputDialog(activity, activity.getString(R.string.out_in_dlg_add4), "",
                (confirmed, name) -> {
                    if (!checkName(activity, confirmed, name, callback)) return;
                    // Only the confirmed, non-blank name reaches this point; when the name exists
                    // nothing is written.
                    if (DBMethod.isItemExist(activity, name)) {
                        refuseDuplicate(activity, callback);
                        return;
                    }
                    DatabaseHelper db = new DatabaseHelper(activity);
                    db.addItem(name);
                    db.close();
                    // The list is reread from the database, not patched in memory, so the callback
                    // sees the table as it now stands.
                    callback.onListChanged(new DBMethod().getItems(activity));
                });
    }

    public void showAddKindDialog(final Activity activity, final ListCallback callback, final EKindMode mode) {
        DialogHelper.showInputDialog(activity, activity.getString(R.string.out_in_dlg_add1), "",
                (confirmed, name) -> {
                    if (!checkName(activity, confirmed, name, callback)) return;
                    // The duplicate check and the insert both happen in insertKind, on one
                    // connection; false means nothing was written.
                    if (!insertKind(activity, mode, name)) {
                        refuseDuplicate(activity, callback);
                        return;
                    }
                    callback.onListChanged(new DBMethod().getKinds(activity, mode));
                });
    }

    public void showAddSubKindDialog(final Activity activity, final ListCallback callback, final EKindMode mode,
                                     final DataKind kind) {
        DialogHelper.showInputDialog(activity, activity.getString(R.string.out_in_dlg_add2), "",
                (confirmed, name) -> {
                    if (!checkName(activity, confirmed, name, callback)) return;
                    // The test gets only the mode and the name, not kind, so whether a name is
                    // taken is settled across the mode, not within this parent kind.
                    if (DBMethod.subKindTextExists(activity, mode, name)) {
                        refuseDuplicate(activity, callback);
                        return;
                    }
                    DatabaseHelper db = new DatabaseHelper(activity);
                    // Expense writes an expense sub-kind; every other mode writes an income
                    // sub-kind.
                    if (mode == EKindMode.expense) {
                        db.addExpenseSubKind(kind.ID, name);
                    } else {
                        db.addIncomeSubKind(kind.ID, name);
                    }
                    db.close();
                    callback.onListChanged(new DBMethod().getSubKinds(activity, mode, kind));
                });
    }

    /**
     * A new kind is inserted; an existing one is renamed in the table and in the given object.
     */
    public void showKindEditDialog(final Activity activity, final boolean isNew, final DataKind kind,
                                   final KindEditCallback callback, final EKindMode mode) {
        String title = activity.getString(isNew ? R.string.out_in_dlg_add1 : R.string.kind_dlg_edit);
        DialogHelper.showInputDialog(activity, title, isNew ? "" : kind.Title, (confirmed, name) -> {
            // A cancel here fires no callback, unlike the list dialogs, which call onCancelled.
            if (!confirmed) return;
            if (PrefUtils.isBlank(name)) {
                PrefUtils.showToast(activity, activity.getString(R.string.kind_dlg_empty));
                return;
            }
            if (isNew) {
                if (!insertKind(activity, mode, name)) {
                    PrefUtils.showToast(activity, activity.getString(R.string.kind_dlg_exist));
                    return;
                }
            } else {
                DatabaseHelper db = new DatabaseHelper(activity);
                // Sets the kindtext column of row kind.ID in the mode's table.
                db.updateField(kindTable(mode), kind.ID, "kindtext", name);
                db.close();
            }
            // Both paths end here, so for a new kind the object passed in only carries the title;
            // its ID is not set by this method.
            kind.Title = name;
            callback.onKindEdited();
        });
    }

    private static String kindTable(EKindMode mode) {
        // Expense maps to kind_table and every other mode to in_kind_table.
        return mode == EKindMode.expense ? "kind_table" : "in_kind_table";
    }

    /**
     * False when a kind of that name already exists.
     */
    private static boolean insertKind(Activity activity, EKindMode mode, String name) {
        String table = kindTable(mode);
        DatabaseHelper helper = new DatabaseHelper(activity);
        SQLiteDatabase db = helper.getDatabase();
        // The table name is one of kindTable's two constants, while the user's name travels as a
        // bound argument, so it is matched exactly.
        Cursor cursor = db.rawQuery("SELECT _id FROM " + table + " WHERE kindtext=?", new String[]{name});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        if (!exists) {
            // A new kind gets rate "1" and the picture key k99 for expense or i99 for income.
            db.execSQL("INSERT INTO " + table + " (kindtext,rate,pic) VALUES (?,?,?)",
                    new Object[]{name, "1", mode == EKindMode.expense ? "k99" : "i99"});
        }
        db.close();
        return !exists;
    }

    private static boolean checkName(Activity activity, boolean confirmed, String name, ListCallback callback) {
        // A cancel is checked before the name, so a blank name on a cancelled dialog reports
        // onCancelled and shows no toast.
        if (!confirmed) {
            callback.onCancelled();
            return false;
        }
        if (PrefUtils.isBlank(name)) {
            PrefUtils.showToast(activity, activity.getString(R.string.kind_dlg_empty));
            callback.onEmptyName();
            return false;
        }
        return true;
    }

    private static void refuseDuplicate(Activity activity, ListCallback callback) {
        // A duplicate reports onCancelled, so through the callback it cannot be told apart from a
        // user cancel.
        PrefUtils.showToast(activity, activity.getString(R.string.kind_dlg_exist));
        callback.onCancelled();
    }
}
