package app.pairs;

/**
 * A key-value pair where the key is a {@link String}.
 */
public class StringKeyPair<T> extends LayerProperty<T> {
    /**
     * Stores the key and value as given; equality and hashing come from LayerProperty.
     */
    public StringKeyPair(String key, T value) {
        super(key, value);
    }
}
