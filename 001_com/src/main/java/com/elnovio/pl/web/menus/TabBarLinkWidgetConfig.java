/*
 * Verifies a tab-bar link config: after the inherited checks, an id not ending in "TabBarLink" is
 * an error, and then the submenu-versus-action check runs.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;

public class TabBarLinkWidgetConfig extends ActionWidgetConfig {
  private final static String ID_SUFFIX = "TabBarLink";

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl vctx) {
    super.onVerifyWithTypesPopulated(vctx);
    String id = getId();
    // A null id skips the suffix check.
    if (id != null && !id.endsWith(ID_SUFFIX)) {
      vctx.addError(this, "has an invalid id \"" + id + "\": it must end in \"" + ID_SUFFIX + "\"", null);
    }
    verifyNoActionIfHasSubMenu(vctx);
  }
}
