/*
 * A key and value pair whose fields are final, with content-based equality. equals and hashCode
 * handle object arrays by deep comparison, so two pairs holding equal arrays match inside
 * hash-based collections.
 */
package app.pairs;

import java.util.Arrays;

/**
 * An object-string key-value pair.
 */
public class LayerProperty<T> {
    /**
     * Must not be null, since equals and hashCode call methods on it.
     */
    public final String key;
    public final T value;

    public LayerProperty(String key, T value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing classes exactly means an ObjectKeyPair never equals a StringKeyPair or a base
        // instance, even with the same key and value.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LayerProperty that = (LayerProperty) o;

        if (!key.equals(that.key)) {
            return false;
        }

        if (value != null) {
            // Primitive arrays such as int[] are not Object[], so they fall through to equals,
            // which compares them by identity.
            if (value instanceof Object[]) {
                return that.value instanceof Object[] && Arrays.deepEquals((Object[]) value, (Object[]) that.value);
            }

            return value.equals(that.value);
        }

        return that.value == null;
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        // A null value adds 0 to the hash.
        result = 31 * result + (value instanceof Object[] ? Arrays.deepHashCode((Object[]) value) : value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return String.format("%s: %s", key, value);
    }
}
