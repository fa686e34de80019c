/*
 * A panel reference that names ScreenWidget as its reference type and reuses everything else from
 * PanelRefWidget.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.web.panel.PanelRefWidget;

public class ScreenRefWidget<T extends ScreenRefWidgetConfig> extends PanelRefWidget<T> {

  public ScreenRefWidget(T config) {
    super(config);
  }

  @Override
  protected Class getReferenceType() {
    return ScreenWidget.class;
  }
}
