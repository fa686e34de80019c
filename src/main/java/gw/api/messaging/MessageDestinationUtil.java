package gw.api.messaging;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageFinderPluginImpl;
import com.elnovio.pl.system.integration.messaging.dispatch.PluginCallbackHandlerMessageWrapper;

import gw.lang.PublishInGosu;
import gw.plugin.PluginCallbackHandler;
import gw.plugin.messaging.MessageFinder;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class/API is intended for the use in Configuration-specific code to control (render inactive, activate, etc) message destinations programmatically.
 */
@PublishInGosu
public class MessageDestinationUtil {

  /**
   * Resume a suspended Message Destination.
   *
   * @param destID
   *          the Message Destination ID you want to reactivate
   * @param direction
   *          which direction of the destination are you looking to reactivate
   * @return true if reactivation was successful
   */
  public static boolean resume(int destID, MessageProcessingDirection direction) {
    try {
      return PLDependencies.getMessagingHelper().resumeDestination(destID, direction);
    }
    catch (Throwable e) {
      // Any failure, including Errors, is wrapped with the id and direction, so callers only ever
      // see RuntimeException.
      throw new RuntimeException("Failed to resume destination="+destID+ " direction="+direction, e);
    }
  }

  /**
   * Suspend a Message Destination.
   *
   * @param destID
   *          the Message Destination ID you want to suspend
   * @param direction
   *          the direction of the message destination you want to suspend
   * @return true if the suspension was successful
   */
  public static boolean suspend(int destID, MessageProcessingDirection direction) {
    try {
      return PLDependencies.getMessagingHelper().suspendDestination(destID, direction);
    }
    catch (Throwable e) {
      throw new RuntimeException("Failed to suspend destination="+destID+ " direction="+direction, e);
    }
  }

  /**
   * Suspend a Message Destination temporarily for a certain period of time.
   *
   * @param destID
   *          the Message Destination ID you want to suspend
   * @param direction
   *          the direction of the message destination you want to suspend
   * @param untilDate
   *          when should the destination be reactivated?
   * @return true if the suspension was successful and will reactivate itself after the given date
   */
  public static boolean suspend(final int destID, final MessageProcessingDirection direction, Date untilDate) {
    if (untilDate == null)
      throw new IllegalArgumentException("The till time needs to be specific");

    // Delay in milliseconds, taken from the system clock. A date 60,000 ms ahead schedules the
    // resume one minute later.
    final long delta = untilDate.getTime()-PLDependencies.getSystemClock().currentTimeMillis();

    // A date now or in the past suspends nothing and returns false without touching the
    // destination.
    if (delta > 0) {
      // Fallback name for the error message in case the name lookup itself throws.
      String destName = "#"+destID;
      try {
        destName =  PLDependencies.getMessagingHelper().getDestinationName(destID);
        //First suspend it. Then start the timer for resuming it.
        if (PLDependencies.getMessagingHelper().suspendDestination(destID, direction)) {
          //Setup a timer that will re-activate the destination at the given date.
          final Timer timer = new Timer("MDU-Timer-"+destName, true);
          // The timer runs on a daemon thread, so a pending resume never keeps the JVM alive. If
          // the process stops first, the resume never runs and the destination stays suspended.
          timer.schedule(new TimerTask() {
            @Override
            public void run() {
              // If resume throws, the exception ends this timer's thread and never reaches the
              // caller of suspend.
              MessageDestinationUtil.resume(destID, direction);
              // Each call creates its own timer. Cancelling it after the single run lets its
              // thread exit.
              timer.cancel(); //Stop the thread
            }
          }, delta);

          // True means suspended with a resume scheduled, not that the resume has happened.
          return true;
        }
        else
          return false;
      }
      catch (Throwable e) {
        // Wraps every failure, including one from suspendDestination, with the resolved
        // destination name.
        throw new RuntimeException("Failed to suspend temporarily destination="+destName+ " direction="+direction, e);
      }
    }
    else
      return false; //The date is not in the future, so nothing was suspended
  }

  /**
   * Returns a plugin callback handler for messages.
   */
  public static PluginCallbackHandler getPluginCallbackHandler() {
    return new PluginCallbackHandlerMessageWrapper();
  }

  /**
   * Use this to get a <code>MessageFinder</code> that can find messages.
   */
  public static MessageFinder getMessageFinder() {
    return new MessageFinderPluginImpl();
  }
}
