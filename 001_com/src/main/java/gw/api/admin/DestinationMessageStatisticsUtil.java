/*
 * Gives Gosu static entry points that fetch per-destination message statistics and suspend or
 * resume a destination through the messaging helper. Both entry points turn NoBatchServerException
 * and TimeoutException into a UserDisplayableException that carries a matching display key, with
 * the original kept as its cause; all other exceptions pass through unchanged.
 */
package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.NoBatchServerException;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class DestinationMessageStatisticsUtil
{
  @Scriptable ( ScriptabilityModifier.ALL )
  public static DestinationMessageStatistics[] getMessageStatistics()
  {
    DestinationMessageStatistics[] statistics;
    try
    {
      // The array comes straight from the helper with no copy or filtering, so whatever the helper
      // returns is what callers see.
      statistics = PLDependencies.getMessagingHelper().getDestinationMessageStatistics();
    }
    catch(NoBatchServerException e)
    {
      throw wrapNoBatchServerException(e);
    }
    catch(TimeoutException e)
    {
      throw wrapTimeoutException(e);
    }
    return statistics;
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public static boolean performDestinationAction(int destId, DestinationMessageStatistics.DestinationAction action)
  {
    try
    {
      // The action's flag picks suspend or resume, and its direction is passed on unchanged; a
      // null action throws NullPointerException here, before any helper call.
      if(action.isSuspend())
        return PLDependencies.getMessagingHelper().suspendDestination(destId, action.direction);
      else
        return PLDependencies.getMessagingHelper().resumeDestination(destId, action.direction);
    }
    catch(NoBatchServerException e)
    {
      throw wrapNoBatchServerException(e);
    }
    catch(TimeoutException e)
    {
      throw wrapTimeoutException(e);
    }
  }

  /**
   * Private constructor, so the class is used only through its static methods.
   */
  private DestinationMessageStatisticsUtil() { }

  /**
   * Both wrappers return the exception rather than throwing it, so the catch blocks can write
   * "throw wrap...(e)" and the compiler sees that those paths end.
   */
  private static UserDisplayableException wrapNoBatchServerException(NoBatchServerException e)
  {
    return new UserDisplayableException(PLDisplayKeys.Java_Admin_Integration_NoBatchServer, e);
  }

  private static UserDisplayableException wrapTimeoutException(TimeoutException e)
  {
    return new UserDisplayableException(PLDisplayKeys.Java_Admin_Integration_Timeout, e);
  }
}
