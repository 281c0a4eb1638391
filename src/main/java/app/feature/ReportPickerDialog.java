/*
 * Shows a bottom sheet with six report tiles and a cancel label, and reports which tile was
 * tapped. show inflates the sheet, makes this object the click handler for all seven views, sizes
 * the tile area and opens the dialog. onClick maps the tapped view back to its position and always
 * closes the sheet.
 */
package app.feature;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lib.valneria.R;

import valneria.utils.DisplayUtils;

/**
 * 報表選擇器
 */
public class ReportPickerDialog implements View.OnClickListener {


    public BottomSheetDialog bottomSheet = null;
    public OnPickListener listener = null;

    /**
     * A view's position in this array is the page index passed to onPick: grid_item1 gives 0 and
     * grid_item6 gives 5.
     */
    public int[] gridItemIds = new int[]
            {
                    R.id.grid_item1,
                    R.id.grid_item2,
                    R.id.grid_item3,
                    R.id.grid_item4,
                    R.id.grid_item5,
                    R.id.grid_item6
            };

    public interface OnPickListener {
        void onPick(int pageIndex);
    }


    /**
     * Replaces any earlier listener and dialog reference, so only the most recent show receives
     * picks and is dismissed by onClick.
     */
    public void show(final Activity activity, OnPickListener paramListener) {

        listener = paramListener;

        View sheet = LayoutInflater.from(activity).inflate(R.layout.dialog_report_picker, null);
        sheet.findViewById(R.id.text_cancel).setOnClickListener(this);

        for (int id : gridItemIds) {
            sheet.findViewById(id).setOnClickListener(this);
        }

        final ConstraintLayout groupView = (ConstraintLayout) sheet.findViewById(R.id.group_view);
        groupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Once is enough: setting the params lays out again, which would call this again.
                groupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) groupView.getLayoutParams();
                // The tile area gets half the screen height, so a 2400-pixel screen gives it 1200
                // pixels.
                params.height = DisplayUtils.getScreenHeight(activity) / 2;
                groupView.setLayoutParams(params);
            }
        });

        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(sheet);
        bottomSheet.show();
    }

    @Override
    public void onClick(View v) {

        // Starts at -1 so that the cancel label, or any view not in the list, closes the sheet
        // without calling onPick.
        int pickIndex = -1;

        for (int i = 0; i < gridItemIds.length; i++) {

            if (v.getId() == gridItemIds[i]) {
                pickIndex = i;
            }
        }

        if (pickIndex >= 0 && listener != null) {
            listener.onPick(pickIndex);
        }

        // Dismisses on every click, including cancel. This relies on show having created
        // bottomSheet.
        bottomSheet.dismiss();
    }

}
