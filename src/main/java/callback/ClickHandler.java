package callback;

/**
 * A view click listener that reports the click to a binding with the id of its source (the
 * data-binding plugin generates this class).
 */
public final class ClickHandler implements android.view.View.OnClickListener {
    final ClickListener mListener;
    final int mSourceId;

    public ClickHandler(ClickListener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickListener {
        void onClick(int sourceId, android.view.View callbackArg_0);
    }
}
