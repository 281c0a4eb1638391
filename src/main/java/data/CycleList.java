package data;

import valneria.model.DataCycle;

import java.util.ArrayList;

/**
 * The recurring entries, stored as JSON in the preference "CycleDatas" (CycleRecords, CycleAdapter).
 */
public class CycleList {
    public ArrayList<DataCycle> cycles = new ArrayList<DataCycle>();
}
