package com.elnovio.pl.web.dashboard;

/**
 * Concrete TileWidget implementation for rendering KPI tiles with chart content.
 */
public class ChartTileWidget<T extends ChartTileWidgetConfig> extends TileWidget<T>
{
  /**
   * Creates a new ChartTileWidget with the specified configuration.
   * @param config The ChartTileWidget configuration from the PCFT
   */
  public ChartTileWidget( T config )
  {
    super( config );
  }

  /**
   * Denotes whether this tile contains date and ChartModeFilter widgets.
   * @return true if this tile contains both a DateInputWidget and a ChartModeFilter widget.
   */
  public boolean isChartWithInputs()
  {
    // Read straight from the configuration, so it is the same for every render of this tile.
    return getConfig().isChartWithInputs();
  }
}
