package valneria.model;

/**
 * A kinds_table or in_kinds_table row.
 */
public class DataSubKind extends DataBase {

    public DataSubKind() {
        this.ID = 0;
        this.Title = "";
        this.Icon = "";
    }
}
