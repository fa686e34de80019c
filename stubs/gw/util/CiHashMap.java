// Stand-in for the scripting-language runtime's gw.util.CiHashMap (not in the repo, no registry serves it): only the members this code calls.
package gw.util;

import java.util.Map;

/**
 * The short-named case-insensitive hash map: CharSequence keys match regardless of case.
 */
public class CiHashMap<K, V> extends CaseInsensitiveHashMap<K, V> {

  public CiHashMap() {
    super();
  }

  public CiHashMap(int initialCapacity) {
    super(initialCapacity);
  }

  public CiHashMap(Map<? extends K, ? extends V> map) {
    super(map);
  }
}
