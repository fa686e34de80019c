package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Static-only entry point the UI uses to read statistics for one destination. The private
 * constructor prevents instances.
 */
@PublishInGosu
public class SOOMessageStatisticsUtil
{
  /**
   * Get safe ordered object message statistics for destination
   *
   * @param destinationId ID of the destination
   * @return Array of safe ordered object message statistics of the corresponding destination
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static SafeOrderedObjectMessageStatistics[] getStatistics(Integer destinationId)
  {
    return PLDependencies.getMessagingHelper().getMessageStatisticsForDestination(destinationId);
  }

  private SOOMessageStatisticsUtil()
  {
  }
}
