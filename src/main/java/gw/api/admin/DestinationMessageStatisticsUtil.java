/*
 * Static entry points, published to Gosu, that pass a destination ID to the messaging helper from
 * PLDependencies to read that destination's message statistics or to suspend or resume it. The two
 * statistics methods differ only in failure handling: the quiet one turns any exception into a
 * warning log, a request-scoped error message and a null result. The action method logs any
 * failure and rethrows it as a user-displayable exception that uses the same display key.
 */
package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.locale.DisplayKey;
import gw.api.util.LocationUtil;
import gw.lang.PublishInGosu;

/**
 * entry points accessible within gosu
 */


@PublishInGosu
public class DestinationMessageStatisticsUtil {

  /**
   * Private so the class is used only through its static methods.
   */
  private DestinationMessageStatisticsUtil() {
  }

  public static DestinationMessageStatistics getMessageStatisticsForDestination(int destId) {
    return PLDependencies.getMessagingHelper().getDestinationMessageStatisticsForDestination(destId);
  }

  /**
   * Callers must accept null here, because a failure is reported to the page rather than thrown.
   */
  public static DestinationMessageStatistics getMessageStatisticsForDestinationQuietly(int destId) {
    try {
      return PLDependencies.getMessagingHelper().getDestinationMessageStatisticsForDestination(destId);
    } catch (Exception e) {
      PLLoggerCategory.MESSAGING.warn("Failed to get statistics for {} destination.", destId, e);
      LocationUtil.addRequestScopedErrorMessage(DisplayKey.get("Java.MessageAdmin.GetDestinationStatisticsFailed"));
      return null;
    }
  }

  public static boolean performDestinationAction(int destId, MessageDestinationInfo.DestinationAction action) {
    // Only a suspend action goes to suspendDestination; every other action resumes, and
    // action.direction is passed through unchanged in both cases.
    if (action.isSuspend()) {
      try {
        return PLDependencies.getMessagingHelper().suspendDestination(destId, action.direction);
      } catch (Exception e) {
        PLLoggerCategory.MESSAGING.error(DisplayKey.get("Java.MessageAdmin.SuspendDestinationFailed"), e);
        // Wrapping the exception with a display key lets the UI show the localized failure text
        // while keeping the original cause.
        throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.MessageAdmin.SuspendDestinationFailed"), e);
      }
    }
    else {
      try {
        return PLDependencies.getMessagingHelper().resumeDestination(destId, action.direction);
      } catch (Exception e) {
        PLLoggerCategory.MESSAGING.error(DisplayKey.get("Java.MessageAdmin.ResumeDestinationFailed"), e);
        throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.MessageAdmin.ResumeDestinationFailed"), e);
      }
    }
  }
}
