package app.pairs;

/**
 * A key-value pair where the key is a {@link String}.
 */
public class ObjectKeyPair<T> extends LayerProperty<T> {
    /**
     * Takes a String key just like StringKeyPair, yet the two classes never compare equal.
     */
    public ObjectKeyPair(String key, T value) {
        super(key, value);
    }
}
