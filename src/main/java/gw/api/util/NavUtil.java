package gw.api.util;

import com.elnovio.pl.web.navigation.EntryPoint;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Utility functions for navigation.
 */
@PublishInGosu
public class NavUtil {

  /**
   * Causes the navigator to go to the default entry point.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public static void goToDefaultEntryPoint() {
    EntryPoint entryPoint = EntryPoint.createEntryPoint("*", true);
    try {
      entryPoint.getDestination().go();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
