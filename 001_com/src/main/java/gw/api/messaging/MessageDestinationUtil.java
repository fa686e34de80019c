package gw.api.messaging;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/*
 * Utility class to deal with the message destination (such as to resume or suspend)
 */
@PublishInGosu
public class MessageDestinationUtil {

    /* 
     * Resume the specified message destination in the specified direction
     * @param int: destination ID
     * @param MessageProcessingDirection: direction to resume
     * @return boolean: success or failure
     */
    @Scriptable
    public static boolean resume(int destID, MessageProcessingDirection direction) {
      // Any failure, checked or not, is rethrown unchecked with the destination and direction in
      // the message.
      try {
          return PLDependencies.getMessagingHelper().resumeDestination(destID, direction);
      }
      catch (Throwable t) {
        throw new RuntimeException("Failed to resume destination=" + destID + " direction=" + direction, t);
      }
    }

    /* 
     * Suspend the specified message destination in the specified direction
     * @param int: destination ID
     * @param MessageProcessingDirection: direction to suspend
     * @return boolean: success or failure
     */
    @Scriptable
    public static boolean suspend(final int destID, MessageProcessingDirection direction) {
        // Failures are wrapped the same way as in resume.
        try {
            return PLDependencies.getMessagingHelper().suspendDestination(destID, direction);
        }
        catch (Throwable t) {
          throw new RuntimeException("Failed to suspend destination=" + destID + " direction=" + direction, t);
        }
    }
    
    
    /* 
     * Suspend the specified message destination in the specified direction for a period of time
     * Note: this uses Timer is not persisted and will not survive server bounces!
     * @param int: destination ID
     * @param MessageProcessingDirection: direction to suspend
     * @param Date: The time to suspend the destination
     * @return boolean: success or failure of both suspend and creation of the timer
     */
    @Scriptable
    public static boolean suspend(final int destID, final MessageProcessingDirection direction, final Date untilDate) {
      // A null end time is rejected before anything is suspended.
      if (untilDate == null) {
          throw new IllegalArgumentException("The till time needs to be specifiec");
      }

      long delta = untilDate.getTime() - PLDependencies.getSystemClock().currentTimeMillis();
      // An end time now or in the past suspends nothing and returns false.
      if (delta > 0) {
          // This fallback name goes into the error message if the name lookup itself fails.
          String destName = "#"+destID;
          try {
              destName = PLDependencies.getMessagingHelper().getDestinationName(destID);
            // If suspending fails, no timer is created and false is returned.
            if (PLDependencies.getMessagingHelper().suspendDestination(destID, direction)) {
              // It runs on a daemon thread, so a pending resume does not keep the JVM alive. The
              // timer cancels itself after its single run.
              final Timer timer = new Timer("MDU-Timer-"+destName, true);
              timer.schedule(new TimerTask() {
                  public void run() {
                      resume(destID, direction);
                      timer.cancel();
                  }
              }, delta);
              return true;
            }
          }
          catch (Throwable t) {
            throw new RuntimeException("Failed to suspend temporarily destination=" + destName + " direction=" + direction, t);
          }
      }
      return false;
  }
}
