/*
 * Decides whether to show the monthly budget alert. It only shows for Traditional Chinese and when
 * not running as the ex package. The check also records the current month and year, so the first
 * call in a month returns true and later calls that month return false.
 */
package app.feature;

import com.lib.valneria.App;

import app.update.UpdateChecker;
import valneria.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 月預算提醒功能啟用判斷。
 * 依據語系、版本、月份比較決定是否顯示。
 * 單例類別。
 */
public class BudgetAlertChecker {

    /**
     * Lazily created singleton with a double-checked lock. volatile makes the published instance
     * visible to other threads.
     */
    public static volatile BudgetAlertChecker instance;

    public static BudgetAlertChecker getInstance() {
        if (instance == null) {
            synchronized (BudgetAlertChecker.class) {
                if (instance == null) {
                    instance = new BudgetAlertChecker();
                }
            }
        }
        return instance;
    }

    /**
     * 判斷是否需要顯示預算提醒視窗。
     *
     * @return true 如果該月尚未顯示過
     */
    public boolean shouldShowBudgetAlert() {
        if (!LanguageCheck.isTraditionalChinese()) {
            return false;
        }

        if (UpdateChecker.isExPackage(App.getAppContext())) {
            return false;
        }

        // The -1 defaults never equal a real month or year, so the first call ever returns true.
        int savedMonth = PrefUtils.getInt(App.getAppContext(), "KEY_BUDGET_ALERT_MONTH", -1);
        int savedYear = PrefUtils.getInt(App.getAppContext(), "KEY_BUDGET_ALERT_YEAR", -1);
        Date now = new Date();
        int currentMonth = Integer.valueOf(new SimpleDateFormat("MM").format(now));
        int currentYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(now));

        // Both month and year are compared, so the same month in a later year still counts as new.
        // For example, saved month 5 with an older year returns true.
        if (savedMonth != currentMonth || savedYear != currentYear) {
            PrefUtils.putInt(App.getAppContext(), "KEY_BUDGET_ALERT_MONTH", currentMonth);
            PrefUtils.putInt(App.getAppContext(), "KEY_BUDGET_ALERT_YEAR", currentYear);
            return true;
        }

        return false;
    }
}
