/*
 * Applies client preference changes during a screen update: preferences serialized in
 * "gw-util--preferences" are saved first, then any reset named by "resetPreferences" is applied.
 */
package com.elnovio.pl.web.navigation.screen;

import com.google.common.base.Strings;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.adaptor.update.WidgetUpdateHandler;

import gw.api.web.prefs.PreferenceObject;

public class ScreenWidgetUpdateHandler implements WidgetUpdateHandler<ScreenWidget> {
  @Override
  public void handleUpdate(ValueUpdateContext context, ScreenWidget widget, Boolean parentEditable) {
    String prefs = context.getParameterValue("gw-util--preferences");
    if (!Strings.isNullOrEmpty(prefs)) {
        context.savePreferences(PreferenceObject.deserialize(prefs));
    }

    resetPreferences(context);
  }


  private void resetPreferences(final ValueUpdateContext context) {
    final String resetTarget = context.getParameterValue("resetPreferences");
    if (!Strings.isNullOrEmpty(resetTarget)) {
      // The split limit of 2 keeps further colons in the key. Example: "grid1:cols" gives
      // grid1/cols, "grid1" gives key null, and "a:b:c" gives key "b:c".
      final String[] renderIdAndKey = resetTarget.split(":", 2);
      final String renderId = renderIdAndKey[0];
      String key = null;
      if(renderIdAndKey.length == 2) {
        key = renderIdAndKey[1];
      }

      context.resetPreferences(renderId, key);
      // The render id is recorded in the session's set of widgets changed by the client.
      PLDependencies.getWebController().getSession().getIdsOfWidgetsChangedByClient().add(renderId);
    }
  }



}
