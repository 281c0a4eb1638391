package achievement;

/**
 * One achievement of the points store, as the server's bonus list sends it (Gson reads the fields
 * by name). Also read by AchieveStoreActivity from pref achievement_content.
 */
public class AchievementItem {

    /** The achievement's code, as ActivityHelper.reportAchievement reports it. */
    public String code = "";
    public boolean finished;
    public String type = "";
    public String reward;
    public String current;
    public String target;
    public String milestone;
    public String achievement;
    public String unit = "";
    public String title = "";
    public String message = "";
    public String point = "";
    public String doneIcon = "";
    public String undoIcon = "";

    public boolean isFinished() {
        return finished;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getReward() {
        return reward;
    }

    public String getCurrent() {
        return current;
    }

    public String getTarget() {
        return target;
    }

    public String getMilestone() {
        return milestone;
    }

    public String getAchievement() {
        return achievement;
    }

    public String getUnit() {
        return unit;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPoint() {
        return point;
    }

    public String getDoneIcon() {
        return doneIcon == null ? "" : doneIcon;
    }

    public String getUndoIcon() {
        return undoIcon == null ? "" : undoIcon;
    }
}
