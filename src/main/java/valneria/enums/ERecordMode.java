package valneria.enums;

/**
 * How a record screen saves: Normal writes rec_table, Cycle a recurring entry, Templet a template.
 * The value travels as the int extra "Mode_Recording", where a missing extra (0) means Normal.
 */
public enum ERecordMode {
    Normal(0), Cycle(1), Templet(2);

    private final int value;

    ERecordMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null for a value no mode has.
     */
    public static ERecordMode fromInt(int value) {
        for (ERecordMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return null;
    }
}
