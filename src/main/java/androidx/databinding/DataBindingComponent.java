package androidx.databinding;

/**
 * Stands in for the interface that the data-binding compiler generates per app. This app declares
 * no binding adapters of its own, so it has no methods.
 */
public interface DataBindingComponent {
}
