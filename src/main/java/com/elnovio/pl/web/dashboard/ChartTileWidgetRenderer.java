package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renderer implementation for ChartTileWidget, supports both with and without inputs scenario.
 */
public class ChartTileWidgetRenderer<T extends ChartTileWidget<?>> extends TileWidgetRenderer<T>
{
  /**
   * Creates a ChartTileWidgetRenderer.
   * @param renderContext The RenderContext for current rendering
   * @param widget The ChartTileWidget the renderer renders
   */
  public ChartTileWidgetRenderer( RenderContext renderContext, T widget )
  {
    super( renderContext, widget );
  }

  @Override
  protected String getTemplatePath() {
    return "dashboard/ChartTileTemplate";
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    // Added after the superclass classes. gw-InputsContainer is added only when the tile has both
    // the date and mode-filter inputs.
    cssBuilder.addClass("gw-TileWidget");
    cssBuilder.addConditionalClass(getWidget().isChartWithInputs(), "gw-InputsContainer" );
  }
}
