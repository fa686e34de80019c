package gw.api.web;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.system.PLConfigParameters;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Utility methods for the web environment.
 */
@PublishInGosu
public class WebUtil {
  /**
   * Returns the parameter of the current event if it is an action event. Otherwise null is returned.
   *
   * @return the event parameter or null
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String getActionEventParameter() {
    WidgetEvent currentEvent = AbstractActionListener.getCurrentEvent();
    // Any other event type, or no current event at all, yields null because instanceof is false
    // for null.
    if (currentEvent instanceof ActionEvent) {
      return ((ActionEvent) currentEvent).getParameter();
    }
    return null;
  }

  /**
   * @return the currently selected skin
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String getSkin() {
    return PLConfigParameters.UISkin.getValue();
  }

  /**
   * Returns the resources directory of the web controller without its trailing character.
   *
   * @return the resources directory prefix
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String getResourcesDir() {
    String resourcesDir = PLDependencies.getWebController().getResourcesDir();
    // Drops the final character, so "resources/" becomes "resources". An empty directory string
    // throws StringIndexOutOfBoundsException.
    return resourcesDir.substring(0, resourcesDir.length() - 1);
  }
}
