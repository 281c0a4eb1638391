package androidx.databinding;

/**
 * The binding component (the data-binding plugin generates this interface). The app has no
 * instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
