package valneria.ui.widget;

/**
 * Told by DragNDropListView when a dragged row is released: the adapter positions it came from
 * and was dropped on.
 */
public interface DropListener {
    void onDrop(int from, int to);
}
