package valneria.model;

/**
 * An item_table row (a project).
 */
public class DataItem extends DataBase {

    public DataItem() {
        this.ID = 0;
        this.Title = "";
        this.Icon = "";
    }
}
