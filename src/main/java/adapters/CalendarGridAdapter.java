/*
 * Fills a month calendar grid: the first seven cells hold weekday names, and the cells after them
 * hold day numbers with that day's in and out amounts from rec_table. The constructor calls setup,
 * which finds the weekday column of the 1st, picks a 42- or 49-cell grid, sizes the GridView and
 * loads acc_table. The per-day totals come from loadMonthTotals, which setup does not call.
 * getView then walks the cells using the shared firstDayFound, firstDayOffset and finished fields,
 * so it relies on cells being requested in ascending position after setup has run.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.DisplayUtils;

import valneria.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarGridAdapter extends BaseAdapter
{
    /**
     * Split from a comma-separated string resource; getView reads indexes 0 to 6, so it needs at
     * least seven entries.
     */
    public String[] weekNames=null;
    public LayoutInflater inflater;
    public Context context = null;
    /**
     * 0/1 flag set once the cell holding the 1st has been reached; setup clears it before and
     * after its own pass.
     */
    public int firstDayFound =0;
    /**
     * Cell index of the 1st. Setup computes 0 to 6 from the first seven cells, but getView
     * recomputes it from positions after the header row, which gives 7 to 13.
     */
    public int firstDayOffset =0;
    /**
     * Set to 1 by getView once the month's last day has been drawn, so every later cell falls into
     * the blank branch.
     */
    public int finished = 0;
    public int year =2011;
    /**
     * One-based month; each Calendar call subtracts one.
     */
    public int month =6;
    /**
     * Value returned by getCount; setup sets 42 or 49, counting the seven header cells.
     */
    public int dayCount = 7*7;

    /**
     * Day number text per cell position, empty for header and blank cells; setup appends 49
     * entries and getView overwrites them by position.
     */
    public List<String> dayLabels = new ArrayList<String>();

    /**
     * Amounts for the cell being drawn, read from the totals lists in getView.
     */
    public float dayOutTotal=0;
    public float dayInTotal=0;
    /**
     * Indexed by day of month after loadMonthTotals fills 32 slots; index 0 stays zero.
     */
    public List<Float> inTotals=new ArrayList<Float>();
    public List<Float> outTotals=new ArrayList<Float>();

    /**
     * Compared case-insensitively with each day's year/month/day string to pick the highlighted
     * cell.
     */
    public String selectedDate=null;


    // Accounts loaded from acc_table
    public List<Integer> accountIds=new ArrayList<Integer>();
    public List<String> accountNames=new ArrayList<String>();
    public List<String> accountTypes =new ArrayList<String>();
    public List<String> accountCodes=new ArrayList<String>();

    /**
     * Clears, then refills the four parallel account lists, so repeated calls don't duplicate
     * entries; entry i of each list comes from the same acc_table row, taken from columns 0, 1, 2
     * and 4.
     */
    public final void loadAccounts(Context context)
    {
        DatabaseHelper dbHelper =new DatabaseHelper(context);

        accountNames.clear();
        accountIds.clear();
        accountCodes.clear();
        accountTypes.clear();
        Cursor c= dbHelper.queryTable("acc_table");
        if(c.moveToFirst())
        {
            do
            {
                accountNames.add(c.getString(1));
                accountIds.add(c.getInt(0));
                accountCodes.add(c.getString(4));
                accountTypes.add(c.getString(2));
            }while(c.moveToNext());
        }
        c.close();
        dbHelper.close();
    }

    public  List<String> getDayLabels()
    {
        return dayLabels;
    }

    /**
     * Returns the inTotals entry minus the outTotals entry for the index, e.g. in 300 and out 120
     * give 180; an index outside either list gives 0.
     */
    public float getBalance(int index)
    {
        float bal=0;
        if(index<0 || index>=outTotals.size()||index>=inTotals.size())
            return bal;
        float inVal=outTotals.get(index).floatValue();
        float outVal=inTotals.get(index).floatValue();
        bal=outVal-inVal;
        return bal;
    }

    /**
     * Resets the layout state for a new month, finds the 1st's column, chooses six or seven rows
     * and reloads the accounts. The grid height uses this.context, so that field must be set
     * before this runs, as the constructor does.
     */
    public void setup(Context context,GridView gridCalendar,int year_,int month_)
    {
        weekNames = context.getString(R.string.weeklist).split(",");
        inflater=LayoutInflater.from(context);
        year = year_;
        month = month_;
        firstDayFound=0;
        finished = 0;
        firstDayOffset=0;

        for(int i=0;i<7*7;i++)
        {
            dayLabels.add("");
        }
        Calendar c = Calendar.getInstance();


        for(int currentDay = 0; currentDay <7*7; currentDay++)
        {
            // Column number 1 to 7, matching Calendar.DAY_OF_WEEK, which runs from Sunday as 1 to
            // Saturday as 7.
            int currentDayInFirstWeek = (currentDay % 7) + 1;
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month -1);
            c.set(Calendar.DATE, 1);
            c.get(Calendar.DAY_OF_WEEK);
            if(firstDayFound==0)
            {
                //Set date and recheck
                c.set(Calendar.DATE, 1);
                // Only the first seven cells can match, so firstDayOffset ends between 0 and 6; a
                // month starting on Wednesday (4) matches at cell 3.
                if (currentDayInFirstWeek == c.get(Calendar.DAY_OF_WEEK))
                {
                    firstDayFound=1;
                    firstDayOffset = currentDay;
                }
            }
        }

        {
            // Six rows are enough when the month ends within the first 35 cells
            if(c.getActualMaximum(Calendar.DAY_OF_MONTH)+firstDayOffset<=35)
            {
                // With the header row, the month needs 7 + offset + days cells. A 30-day month
                // starting Wednesday gives 30 + 3 = 33, so 42 cells fit; 31 days starting Saturday
                // gives 37 and needs 49.
                ViewGroup.LayoutParams params;
                params = gridCalendar.getLayoutParams();
                // Grid height in dp follows the row count: 226 for 42 cells, 268 for 49.
                params.height = DisplayUtils.dpToPx(this.context,226);
                gridCalendar.setLayoutParams(params);
                dayCount=7*6;
            }
            else
            {

                ViewGroup.LayoutParams params;
                params = gridCalendar.getLayoutParams();
                params.height = DisplayUtils.dpToPx(this.context,268);
                gridCalendar.setLayoutParams(params);
                dayCount=7*7;
            }
        }
        // Cleared so getView finds the 1st again during its own pass over the cells.
        firstDayFound=0;
        loadAccounts(context);
    }

    public void setSelectedDate(String date)
    {
        selectedDate=date;
    }

    /**
     * Sums each day's amounts for one month into outTotals and inTotals, multiplying every amount
     * by its rate.
     */
    public float loadMonthTotals(Context context,int year,int month)
    {
        DatabaseHelper dbHelper =new DatabaseHelper(context);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month-1);
        cal.set(Calendar.DATE, 1);
        int y1 = cal.get(Calendar.YEAR);
        String m1 = main.padTwoDigits(cal.get(Calendar.MONTH) + 1);
        String d1 = main.padTwoDigits(1);
        // Upper bound of the range: the month's last day, built in the same year/month/day form as
        // the lower bound.
        String d1m1y1 = new StringBuilder().append(cal.get(Calendar.YEAR)).append("/").append(main.padTwoDigits(cal.get(Calendar.MONTH) + 1)).append("/").append(main.padTwoDigits(cal.getActualMaximum(Calendar.DAY_OF_MONTH))).toString();

        SQLiteDatabase db = dbHelper.getDatabase();
        // Both bounds share the year/month/day text form of i_date, so the range test and ordering
        // compare strings.
        Cursor c = db.rawQuery("select  " + "i_type" + "," + "i_money" + "," + "i_account" + "," + "i_rev1" + "," + "i_date" + "," + "i_rate" + "  FROM " + "rec_table" + " WHERE  " + "i_date" +
                ">=? and " + "i_date" + "<=? order by " + "i_date" +
                " ", new String[]{y1 +"/"+m1+"/"+d1,d1m1y1});
        float total = 0;

        outTotals.clear();
        inTotals.clear();

        // 32 slots so the day number parsed from i_date indexes the list directly; both lists are
        // rebuilt on each call.
        for(int i=0;i<=31;i++)
        {
            inTotals.add(0f);
            outTotals.add(0f);
        }

        if (c.moveToFirst())
        {
            String fields[];
            int revId;
            do
            {
                float curRate;
                float curValue;
                fields = c.getString(4).split("/");
                // The third part of i_date is the day of month, used as the list index.
                int dayInPeriod = Integer.parseInt(fields[2]);

                revId = c.getInt(3);
                // With main.transEnabled on, rows whose i_rev1 is 1 are left out of both totals.
                if(main.transEnabled && revId==1)
                    continue;

                curRate=c.getFloat(5);
                // A zero rate counts as 1, so amounts without a rate are added unchanged.
                if(curRate==0)
                    curRate=1;

                // Type 1 adds to outTotals and type 2 to inTotals; other types are ignored. A
                // type-1 row of 100 with rate 0 on day 5 makes outTotals[5] 100.
                if(c.getInt(0) == 1)
                {
                    curValue = c.getFloat(1);
                    total = outTotals.get(dayInPeriod).floatValue();
                    total += (curValue*curRate);
                    outTotals.set(dayInPeriod,total);
                }
                else if(c.getInt(0) == 2)
                {
                    curValue = c.getFloat(1);
                    float inTotal = inTotals.get(dayInPeriod).floatValue();
                    inTotal += (curValue*curRate);
                    inTotals.set(dayInPeriod,inTotal);
                }

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        // Returns the out total of the day of the last type-1 row read, or 0 when there is none.
        return total;
    }

    @Override
    public int getCount()
    {
        return dayCount;
    }

    @Override
    public View getView(int position, View cacheView, ViewGroup parent)
    {
        DayViewHolder holder;
        View vi=cacheView;
        if(cacheView==null)
        {
            vi=inflater.inflate(R.layout.adapter_calandar_day_cell, null);
            holder=new DayViewHolder();

            holder.dayText=(TextView)vi.findViewById(R.id.DayText);
            holder.dayOutText=(TextView)vi.findViewById(R.id.DayOut);
            holder.dayInText=(TextView)vi.findViewById(R.id.DayIn);
            holder.dayBox=(LinearLayout)vi.findViewById(R.id.DayBox);
            holder.dayBoxMode1=(LinearLayout)vi.findViewById(R.id.DayBoxMode1);
            holder.dayBoxMode2=(LinearLayout)vi.findViewById(R.id.DayBoxMode2);

            holder.dayOutSpot=(TextView)vi.findViewById(R.id.DayOutSpot);
            holder.dayInSpot=(TextView)vi.findViewById(R.id.DayInSpot);

            if(main.calendarDisplay==0)
            {
                holder.dayBoxMode1.setVisibility(View.VISIBLE);
                holder.dayBoxMode2.setVisibility(View.GONE);
            }
            else
            {
                holder.dayBoxMode1.setVisibility(View.GONE);
                holder.dayBoxMode2.setVisibility(View.VISIBLE);
            }

            vi.setTag(holder);
        }
        else
        {
            holder=(DayViewHolder) vi.getTag();
        }

        // Init
        dayLabels.set(position,"");
        // Positions 0 to 6 are the header row of weekday names.
        if (position <=6)
        {
            holder.dayText.setText(weekNames[position]);
            holder.dayOutText.setText("");
            holder.dayInText.setText("");
            holder.dayBox.setVisibility(View.GONE);
            holder.dayOutSpot.setVisibility(View.GONE);
            holder.dayInSpot.setVisibility(View.GONE);
            return vi;
        }

        int dayOfCurrentMonth = position;
        // Column 1 to 7 of this cell, compared with DAY_OF_WEEK as in setup.
        int currentDayInFirstWeek = (dayOfCurrentMonth % 7) + 1;

        Calendar cal = Calendar.getInstance();
        // Today's date in the same year/month/day form as today2 below, so the two strings can be
        // compared.
        String today = new StringBuilder()
                .append(cal.get(Calendar.YEAR)).append("/")
                .append(main.padTwoDigits(cal.get(Calendar.MONTH) + 1)).append("/")
                .append(main.padTwoDigits(cal.get(Calendar.DATE))).toString();

        // Moves the calendar to the 1st of the displayed month for the checks below.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month-1);
        cal.set(Calendar.DATE, 1);

        Integer y = cal.get(Calendar.YEAR);
        Integer m = cal.get(Calendar.MONTH) + 1;
        cal.get(Calendar.DATE);

        cal.get(Calendar.DAY_OF_WEEK);

        if(firstDayFound==0)
        {
            //Set date and recheck
            cal.set(Calendar.DATE, 1);
            // The first match after the header row is at position 7 plus the 1st's column index,
            // and that position becomes firstDayOffset.
            if (currentDayInFirstWeek == cal.get(Calendar.DAY_OF_WEEK))
            {
                firstDayFound=1;
                firstDayOffset = dayOfCurrentMonth;
            }
        }
        // Column 7 (Saturday) and column 1 (Sunday) get their own day-text backgrounds; the other
        // columns share a third one.
        if(currentDayInFirstWeek==7)
        {
            holder.dayText.setBackgroundColor(Color.argb(128, 44, 188, 44));
        }
        else if(currentDayInFirstWeek==1)
        {
            holder.dayText.setBackgroundColor(Color.argb(128, 255, 119, 119));
        }
        else
        {
            holder.dayText.setBackgroundColor(Color.argb(128, 85, 85, 85));
        }

        // Cell inside the displayed month
        if(firstDayFound==1 && finished==0)
        {
            try
            {

                // Day number is position minus firstDayOffset plus one; with the 1st at position
                // 10, position 12 is day 3 and reads slot 3 of the totals.
                int offset = (dayOfCurrentMonth - firstDayOffset + 1);
                if(offset>=0)
                {
                    dayOutTotal=outTotals.get(offset).floatValue();
                    dayInTotal=inTotals.get(offset).floatValue();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // Raises dayCount only when a day number reaches it.
                if(dayCount<=(dayOfCurrentMonth - firstDayOffset + 1))
                {
                    dayCount = (dayOfCurrentMonth - firstDayOffset + 1);
                }

            }

            holder.dayBox.setVisibility(View.VISIBLE);
            holder.dayText.setText(main.padTwoDigits(dayOfCurrentMonth - firstDayOffset + 1));

            // Display mode 0 shows marker spots for days with amounts; any other mode shows the
            // amounts as text.
            if(main.calendarDisplay==0)
            {
                //Set to dot
                if(dayOutTotal!=0)
                {
                    holder.dayOutSpot.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.dayOutSpot.setVisibility(View.GONE);
                }

                if(dayInTotal!=0)
                {
                    holder.dayInSpot.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.dayInSpot.setVisibility(View.GONE);
                }
            }
            else
            {
                //Set to text
                if(dayOutTotal!=0)
                {
                    holder.dayOutText.setText(main.outSign + main.currencyName + main.formatWithPattern("########0;-#######0", dayOutTotal));
                }
                else
                {
                    holder.dayOutText.setText("");
                }

                if(dayInTotal!=0)
                {
                    holder.dayInText.setText(main.inSign+ main.currencyName + main.formatWithPattern("########0;-#######0", dayInTotal));
                }
                else
                {
                    holder.dayInText.setText("");
                }

                // Amounts whose formatted text is six or more characters are shown divided by
                // 10000 with an m suffix, e.g. 250000 becomes 25m.
                if(main.formatWithPattern("########0;-#######0", dayOutTotal).length()>=6)
                {
                    holder.dayOutText.setText(main.outSign+ main.currencyName +main.formatWithPattern("########0;-########0", dayOutTotal/10000f)+"m");
                }

                if(main.formatWithPattern("########0;-#######0", dayInTotal).length()>=6)
                {
                    holder.dayInText.setText(main.inSign + main.currencyName + main.formatWithPattern("########0;-########0", dayInTotal/10000f)+"m");
                }
            }

            dayLabels.set(position,main.padTwoDigits(dayOfCurrentMonth - firstDayOffset + 1));

            // Year/month/day of this cell, for comparison with today and the selected date.
            String today2 = new StringBuilder()
                    .append(y.toString()).append("/")
                    .append(main.padTwoDigits(m+0)).append("/")
                    .append(main.padTwoDigits(dayOfCurrentMonth - firstDayOffset + 1)).append("").toString();
            if(today2.equalsIgnoreCase(today))
            {
                holder.dayBox.setBackgroundColor(Color.argb(128, 99, 172, 239));
            }

            // Tested after today, so the selected-date color wins when both match.
            if(today2.equalsIgnoreCase(selectedDate))
            {
                holder.dayBox.setBackgroundColor(Color.argb(128, 255, 170, 170));
            }

        }
        else
        {
            // Cells before the 1st or after the month's last day: an empty box with no amounts.
            holder.dayBox.setVisibility(View.VISIBLE);
            holder.dayText.setText("");

            holder.dayOutText.setText("");
            holder.dayInText.setText("");
            dayLabels.set(position,"");
            holder.dayOutSpot.setVisibility(View.GONE);
            holder.dayInSpot.setVisibility(View.GONE);

        }


        if(firstDayFound==1)
        {
            // Rolling day 1 back by one wraps within the same month to its last day, so maxDay is
            // the month length, e.g. 30 for April.
            cal.set(Calendar.DATE,1);
            cal.roll(Calendar.DAY_OF_MONTH,-1);

            cal.get(Calendar.YEAR);
            cal.get(Calendar.MONTH);
            Integer maxDay = cal.get(Calendar.DAY_OF_MONTH);

            // Once the cell reaches the month's last day, finished turns every later cell blank.
            if((dayOfCurrentMonth - firstDayOffset + 1)>=maxDay)
            {
                finished=1;
            }
        }

        return vi;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Views looked up once per inflated cell and kept in its tag; display-mode visibility is set
     * only at inflation.
     */
    public class DayViewHolder
    {
        public TextView dayText;
        public TextView dayOutText;
        public TextView dayInText;
        public TextView dayOutSpot;
        public TextView dayInSpot;
        public LinearLayout dayBox;
        public LinearLayout dayBoxMode1;
        public LinearLayout dayBoxMode2;
    }

    /**
     * The context field is assigned first because setup converts the grid height with
     * this.context.
     */
    public CalendarGridAdapter(Context context,GridView gv,int year,int month)
    {
        this.context=context;
        setup(context,gv,year,month);
    }
}
