// Stand-in for the scripting-language runtime's gw.util.SpaceEfficientHashMap (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A hash map that starts small, for the many maps that hold only a few entries.
 */
public class SpaceEfficientHashMap<K, V> extends HashMap<K, V> {

  public SpaceEfficientHashMap() {
    super(2);
  }

  public SpaceEfficientHashMap(Map<? extends K, ? extends V> map) {
    super(Math.max(2, (int) (map.size() / 0.75f) + 1));
    putAll(map);
  }
}
