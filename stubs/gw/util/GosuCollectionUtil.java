// Stand-in for the scripting-language runtime's gw.util.GosuCollectionUtil (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns finished collections into compact read-only copies.
 */
public class GosuCollectionUtil {

  private GosuCollectionUtil() {
  }

  /** A read-only copy sized to its content; empty or null gives the shared empty list. */
  public static <T> List<T> compactAndLockList(List<T> list) {
    if (list == null || list.isEmpty()) {
      return Collections.emptyList();
    }
    if (list.size() == 1) {
      return Collections.singletonList(list.get(0));
    }
    return Collections.unmodifiableList(new ArrayList<T>(list));
  }

  /** A read-only copy sized to its content; empty or null gives the shared empty map. */
  public static <K, V> Map<K, V> compactAndLockHashMap(Map<K, V> map) {
    if (map == null || map.isEmpty()) {
      return Collections.emptyMap();
    }
    if (map.size() == 1) {
      Map.Entry<K, V> e = map.entrySet().iterator().next();
      return Collections.singletonMap(e.getKey(), e.getValue());
    }
    return Collections.unmodifiableMap(new HashMap<K, V>(map));
  }
}
