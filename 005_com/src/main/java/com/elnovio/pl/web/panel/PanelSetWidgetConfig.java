package com.elnovio.pl.web.panel;

/**
 * Use PanelSetWidgetConfig to define a panel that uses a table-based layout.
 */
public class PanelSetWidgetConfig
  extends AbstractPanelDefWidgetConfig
  implements PanelContainerConfig
{




}
