package valneria.ui.widget;

/**
 * Marker for lists whose rows could be removed by a swipe; DragNDropListView takes one but calls
 * nothing on it.
 */
public interface RemoveListener {
}
