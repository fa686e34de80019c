/*
 * Configuration for a card view; it carries a hide-tab-if-single flag and the ID_SUFFIX constant.
 */
package com.elnovio.pl.web.panel.card;

import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;
import com.elnovio.pl.web.panel.PanelContainerConfig;

@SuppressWarnings({"UnusedDeclaration"})
public class CardViewWidgetConfig extends AbstractPanelDefWidgetConfig implements PanelContainerConfig {

  private boolean _hideTabIfSingle;
  public static final String ID_SUFFIX = "CV";

  public boolean isHideTabIfSingle() {
    return _hideTabIfSingle;
  }
}
