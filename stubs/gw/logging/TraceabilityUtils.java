// Stand-in for the scripting-language runtime's gw.logging.TraceabilityUtils (not in the repo, no registry serves it): only the members this code calls.
package gw.logging;

import java.util.Collections;

import org.slf4j.MDC;

/**
 * Keeps the traceability ID of the current thread in the logging MDC under "traceabilityID".
 */
public class TraceabilityUtils {

  public static final String TRACEABILITY_ID_KEY = "traceabilityID";

  protected TraceabilityUtils() {
  }

  /** The current thread's traceability ID, or null if none is set. */
  public static String getTraceabilityID() {
    return MDC.get(TRACEABILITY_ID_KEY);
  }

  public static void removeTraceabilityID() {
    MDC.remove(TRACEABILITY_ID_KEY);
  }

  /** Sets the traceability ID until the returned updater is closed, which restores the old one. */
  public static MDCContextUpdater getTraceabilityIDMDCContextUpdater(String traceabilityID) {
    return new MDCContextUpdater(Collections.singletonMap(TRACEABILITY_ID_KEY, traceabilityID));
  }
}
