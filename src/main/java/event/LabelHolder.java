/*
 * An immutable event holding one string, set at construction and read back unchanged; a null is
 * kept as given.
 */
package event;

/**
 * EventBus event posted when the server reports a new coin balance.
 */
public class LabelHolder {
    private final String label;

    public LabelHolder(String point) {
        this.label = point;
    }

    /** The new coin balance. */
    public String getLabel() {
        return label;
    }
}
