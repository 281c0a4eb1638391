package valneria.enums;

/**
 * Record type as the "modeType" extra and rec_table.i_type hold it: 1 expense, 2 income.
 */
public enum ExpenseMode {
    Out(1), In(2);

    private final int value;

    ExpenseMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
