/*
 * Abstract base for the proxy warning layout binding. Of the four views its constructor receives,
 * it keeps only the root ConstraintLayout as a field; the button and the two text views are passed
 * in but not kept.
 */
package app.ui.bindings;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ProxyWarningBinding extends ViewDataBinding  {

    public final ConstraintLayout rootLayout;

    public ProxyWarningBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btnRetry
        , ConstraintLayout rootLayout
        , TextView tvProxyWarning
        , TextView tvWarning
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
    }
}
