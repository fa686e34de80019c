/*
 * Runtime widget for one alert bar entry. It combines action behavior inherited from ActionWidget
 * with icon support from IWidgetWithIcon and keeps no state of its own.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;

public class SystemAlertBarElementWidget<T extends SystemAlertBarElementWidgetConfig> extends ActionWidget<T> implements IWidgetWithIcon<T> {

  ////////////////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * @param config object containing the AlertBarElement configuration
   */
  public SystemAlertBarElementWidget(T config) {
    super(config);
  }
}
