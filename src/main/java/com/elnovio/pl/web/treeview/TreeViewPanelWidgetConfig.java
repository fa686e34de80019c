/*
 * Configures a tree view panel widget by reporting one fixed base section type name.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;

public class TreeViewPanelWidgetConfig extends AbstractPanelDefWidgetConfig
{
  public String getBaseSectionTypeName()
  {
    return "pcf.api.TreeViewPanel";
  }
}
