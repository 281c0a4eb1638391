package templates;

import valneria.model.DataCycle;

import java.util.ArrayList;

/**
 * Gson shape of the saved templates (pref "TempletDatas"): {"a":[DataCycle, ...]}.
 */
public class CycleList {
    public ArrayList<DataCycle> a = new ArrayList<DataCycle>();
}
