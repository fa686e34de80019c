/*
 * Runtime widget for the system alert bar. It supplies a label evaluated from its config and
 * reports whether any alert entry beneath it is currently visible.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;

public class SystemAlertBarWidget<T extends SystemAlertBarWidgetConfig>
  extends SectionWidget<T>
  implements IWidgetWithIcon<T>
{

  ////////////////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * @param config The static configuration that controls the configuration of this widget.
   */
  public SystemAlertBarWidget(T config)
  {
    super(config);
  }



  @Override
  public String getLabel() {
    // Returns null rather than an empty string when no label is configured; the expression's
    // result is cast to String.
    return getConfig().hasLabel() ? (String) getConfig().getLabel().invoke(this) : null;
  }


  /**
   * Searches descendants through findDescendantByCriteria, not only direct children. The result is
   * true when it finds a SystemAlertBarElementWidget that is visible.
   */
  public boolean hasVisibleElement() {
    return PCFElementFindUtil.findDescendantByCriteria(this,
      (pcfElement) -> (pcfElement instanceof SystemAlertBarElementWidget) && ((SystemAlertBarElementWidget)pcfElement).isVisible()) != null;
  }

}
