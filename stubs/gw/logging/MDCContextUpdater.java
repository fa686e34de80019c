// Stand-in for the scripting-language runtime's gw.logging.MDCContextUpdater (not in the repo, no registry serves it): only the members this code calls.
package gw.logging;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.MDC;

/**
 * Puts values into the logging MDC of the current thread and, on close, puts back what was there
 * before (removing keys that were absent).
 */
public class MDCContextUpdater implements AutoCloseable {

  private final Map<String, String> _previous = new LinkedHashMap<String, String>();

  public MDCContextUpdater(Map<String, String> values) {
    for (Map.Entry<String, String> e : values.entrySet()) {
      if (!_previous.containsKey(e.getKey())) {
        _previous.put(e.getKey(), MDC.get(e.getKey()));
      }
      if (e.getValue() == null) {
        MDC.remove(e.getKey());
      } else {
        MDC.put(e.getKey(), e.getValue());
      }
    }
  }

  /** The value the MDC of the current thread holds for the key. */
  public String getMDCValue(String key) {
    return MDC.get(key);
  }

  @Override
  public void close() {
    for (Map.Entry<String, String> e : _previous.entrySet()) {
      if (e.getValue() == null) {
        MDC.remove(e.getKey());
      } else {
        MDC.put(e.getKey(), e.getValue());
      }
    }
  }
}
