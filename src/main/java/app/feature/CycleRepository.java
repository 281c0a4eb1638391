/*
 * Keeps cycle templates as one JSON document under the preference key TempletDatas, parsed and
 * written with Gson. Every method reads the whole document and works on a freshly parsed list.
 * Saves and deletes write the whole list back, so no cache or in-memory state is shared between
 * calls. loadCycles returns the entries sorted by compareCycles, and the other methods find
 * entries by their ID.
 */
package app.feature;

import android.content.Context;

import com.google.gson.Gson;

import valneria.model.DataCycle;
import valneria.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;

import templates.CycleList;

public class CycleRepository {


    //region Public Methods


    public static ArrayList<DataCycle> loadCycles(Context context) {

        Gson gson = new Gson();
        String dataRaw = PrefUtils.getString(context, "TempletDatas", "");

        try {
            CycleList list = gson.fromJson(dataRaw, CycleList.class);
            // A missing or empty stored value parses to null and is treated as holding no cycles.
            if (list == null) {
                list = new CycleList();
            }

            // Sorts in place, then returns the parsed list itself. Each call builds a new list, so
            // callers can change it without touching storage.
            Collections.sort(list.a, (o1, o2) -> compareCycles(o1, o2));

            return list.a;
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught here, and it yields an empty list.
            CycleList list = new CycleList();
            return list.a;
        }
    }

    /**
     * Returns one more than the largest stored ID, and never less than 2 for a readable document.
     * IDs {3, 7} give 8, and no cycles gives 2. Any read or parse error returns 1.
     */
    public static int nextCycleId(Context context) {

        Gson gson = new Gson();
        String dataRaw = PrefUtils.getString(context, "TempletDatas", "");

        try {
            CycleList list = gson.fromJson(dataRaw, CycleList.class);
            if (list == null) {
                list = new CycleList();
            }

            int nextId = 1;
            for (DataCycle cycle : list.a) {
                if (cycle.ID > nextId) {
                    nextId = cycle.ID;
                }
            }

            return nextId + 1;

        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * 依 Type 遞增排序，同 Type 依 Order 遞減排序
     */
    public static int compareCycles(DataCycle o1, DataCycle o2) {

        if (o1.Type < o2.Type) {
            return -1;
        } else if (o1.Type == o2.Type) {
            // For the same Type, Order 5 against Order 2 gives 2 - 5 = -3, so the higher Order
            // sorts first.
            return o2.Order - o1.Order;
        } else {
            return 1;
        }
    }


    /**
     * Runs a linear search over a freshly parsed list. It returns null both when no ID matches and
     * when reading fails, so callers can't tell the two cases apart.
     */
    public DataCycle findCycle(Context context, int cycleId) {

        Gson gson = new Gson();
        String dataRaw = PrefUtils.getString(context, "TempletDatas", "");

        try {
            CycleList list = gson.fromJson(dataRaw, CycleList.class);
            if (list == null) {
                list = new CycleList();
            }

            for (DataCycle cycle : list.a) {
                if (cycle.ID == cycleId) {
                    return cycle;
                }
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * Replaces the entry with the same ID. When isCreate is true it appends instead, without
     * checking for an existing ID. Storage is written only when something changed, so false means
     * an update found no match. Parse errors are not caught here.
     */
    public boolean saveCycle(Context context, DataCycle cycle, boolean isCreate) {

        Gson gson = new Gson();
        String dataRaw = PrefUtils.getString(context, "TempletDatas", "");

        CycleList list = gson.fromJson(dataRaw, CycleList.class);
        if (list == null) {
            list = new CycleList();
        }


        boolean success = false;

        if (!isCreate) {
            for (int i = 0; i < list.a.size(); i++) {
                if (list.a.get(i).ID == cycle.ID) {
                    list.a.set(i, cycle);
                    success = true;
                    break;
                }
            }
        } else {
            list.a.add(cycle);
            success = true;
        }

        if (success) {
            PrefUtils.putString(context, "TempletDatas", gson.toJson(list));
        }

        return success;
    }


    /**
     * Removes entries with the given ID and always rewrites the document, even when nothing
     * matched. True means the write ran, not that an entry existed.
     */
    public boolean deleteCycle(Context context, int cycleId) {

        Gson gson = new Gson();
        String dataRaw = PrefUtils.getString(context, "TempletDatas", "");

        try {
            CycleList list = gson.fromJson(dataRaw, CycleList.class);

            if (list == null) {
                list = new CycleList();
            }

            for (int i = 0; i < list.a.size(); i++) {
                if (list.a.get(i).ID == cycleId) {
                    list.a.remove(i);
                }
            }

            PrefUtils.putString(context, "TempletDatas", gson.toJson(list));
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    //endregion


}
