/*
 * Renders the tab bar's unsaved-work link, whose click runs the widget's show-unsaved-work script
 * instead of the usual invoke-event script. Its link description is built as an AJAX description,
 * and isBuildCheatSheetWhenDisabled answers true.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WriteEscape;

public class TabBarUnsavedWorkRenderer extends LinkRenderer {

  protected WebLinkDescription buildWebLinkDescription(RenderContext renderContext, ActionWidget action) {
    TabBarUnsavedWorkWidget tabBarUnsavedWorkWidget = (TabBarUnsavedWorkWidget) action;
    boolean enabled = isRenderActionAsEnabled(action, renderContext);

    return tabBarUnsavedWorkWidget.buildAJAXWebLinkDescription(renderContext, enabled, action.getRenderId(renderContext), null, null);
  }

  public void writeInvokeEventJS(ActionWidget action, RenderContext rc, WriteEscape we, boolean writesNothingIfDisabled) {
    // Always writes the escaped script and ignores writesNothingIfDisabled, so a disabled link
    // still gets it.
    we.writeEscaped(rc.getOut(), getInvokeEventJS(action, rc, false));
  }

  public String getInvokeEventJS(ActionWidget action, RenderContext rc, boolean isMenu) {
    TabBarUnsavedWorkWidget tabBarWidget = (TabBarUnsavedWorkWidget) action;
    return tabBarWidget.getShowUnsavedWorkJS(rc, null);
  }

  protected boolean isBuildCheatSheetWhenDisabled() {
    return true;
  }
}
