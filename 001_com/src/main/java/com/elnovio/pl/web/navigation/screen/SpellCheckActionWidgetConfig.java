/*
 * Toolbar button config with id "spellCheck" that is hidden when read-only and runs the client
 * script EventHandlers.checkSpelling() when pressed.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.JavaScriptActionListener;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidgetConfig;

public class SpellCheckActionWidgetConfig extends ToolbarButtonWidgetConfig {

  private static final String SPELL_CHECK_BUTTON_JS = "EventHandlers.checkSpelling()";

  public SpellCheckActionWidgetConfig() {
    setHideIfReadOnly(true);
    setLabel(PLDisplayKeys.Button_SpellCheck);
    setAction(new JavaScriptActionListener(SPELL_CHECK_BUTTON_JS));
    setId("spellCheck");
  }
}
