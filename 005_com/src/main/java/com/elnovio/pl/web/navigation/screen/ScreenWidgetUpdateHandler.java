/*
 * On a screen widget update, saves any submitted preferences string through the update context and
 * then applies a reset request if one was sent, so a save and a reset in the same request happen
 * in that order.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.base.Strings;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

import gw.api.web.prefs.PreferenceObject;

/**
 * Saves submitted user preferences ({@link PreferenceObject}) and resets user preferences when a ScreenWidget is
 * updated.
 */
public class ScreenWidgetUpdateHandler implements WidgetUpdateHandler<ScreenWidget> {


  @Override
  public void handleUpdate(ValueUpdateContext context, ScreenWidget widget, Boolean parentEditable) {
    String prefs = context.getParameterValue("gw-util--preferences");
    if(!Strings.isNullOrEmpty(prefs)) {
      PreferenceObject prefObj = PreferenceObject.deserialize(prefs);
      context.savePreferences(prefObj);
    }
    // Runs even when no preferences were submitted, so a reset request on its own is still
    // applied.
    resetPreferences(context);
  }

  private void resetPreferences(ValueUpdateContext context) {
    String resetTarget = context.getParameterValue("resetPreferences");
    if(!Strings.isNullOrEmpty(resetTarget)) {
      // Splits on the first colon only: "r1:a:b" gives render id "r1" and key "a:b", while "r1"
      // alone leaves the key null.
      String[] renderIdAndKey = resetTarget.split(":", 2);
      String renderId = renderIdAndKey[0];
      String key = null;
      if(renderIdAndKey.length == 2) {
        key = renderIdAndKey[1];
      }
      context.resetPreferences(renderId, key);
    }
  }

}
