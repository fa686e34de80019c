package com.elnovio.pl.web.dashboard;

/**
 * Configuration class for ChartTileWidget. All runtime parameters are defined in PCFT files and captured in this configuration.
 */
public class ChartTileWidgetConfig extends TileWidgetConfig
{
  /**
   * Populated from the PCFT definition; false when not set.
   */
  private boolean _isChartWithInputs;

  /**
   * Denotes whether this tile contains date and ChartModeFilter widgets.
   * @return true if this tile contains both a DateInputWidget and a ChartModeFilter widget.
   */
  public boolean isChartWithInputs()
  {
    return _isChartWithInputs;
  }
}
