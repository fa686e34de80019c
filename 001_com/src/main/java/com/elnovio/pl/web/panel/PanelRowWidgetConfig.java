/*
 * Configuration for a panel row def, holding column divider and stretch flags and naming its base
 * section type.
 */
package com.elnovio.pl.web.panel;

public class PanelRowWidgetConfig extends AbstractPanelDefWidgetConfig implements PanelContainerConfig
{
  private boolean _columnDivider;
  /**
   * Both flags default to false until set.
   */
  private boolean _stretch;

  @Override
  public String getBaseSectionTypeName()
  {
    return "pcf.api.PanelRow";
  }

  public boolean hasColumnDivider()
  {
    return _columnDivider;
  }

  public void setColumnDivider(boolean columnDivider)
  {
    _columnDivider = columnDivider;
  }

  public boolean isStretch()
  {
    return _stretch;
  }

  public void setStretch(boolean stretch)
  {
    _stretch = stretch;
  }

}
