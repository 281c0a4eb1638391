/*
 * Abstract base for the title bar binding. It holds the back button and title view handed in by
 * subclasses, plus public title and clickListener fields that TitleBarBindingImpl reads when
 * binding and when clicked. setTitle is left for subclasses to implement.
 */
package app.ui.bindings;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class TitleBarBinding extends ViewDataBinding {

    public java.lang.String title;
    public View.OnClickListener clickListener;
    public final ImageButton backButton;
    public final AppCompatTextView titleView;

    public TitleBarBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageButton backButton, AppCompatTextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.titleView = titleView;
    }
    public abstract void setTitle(java.lang.String title);
}
