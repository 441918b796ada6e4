package app.params;

import java.util.HashMap;

/**
 * A {@link HashMap} from {@link String} keys to values.
 */
public class ParamMap extends HashMap<String, Object> {
}
