package storedata;

import java.util.ArrayList;
import java.util.List;

/**
 * Store names offered for one kind and sub-kind.
 */
public class StoreList {
    public List<String> names = new ArrayList<String>();
}
