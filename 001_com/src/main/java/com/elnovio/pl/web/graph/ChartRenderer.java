/*
 * Renders a chart widget as a div holding an img whose source is the DisplayChart servlet URL for
 * the widget's rendered file, followed by the widget's image map and then the panel's own content.
 * renderBegin opens the div and renderEnd closes it, so the two must be called as a pair around
 * the panel body.
 */
package com.elnovio.pl.web.graph;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.panel.PanelRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

public class ChartRenderer extends PanelRenderer {
  protected void renderBegin(RenderContext context, Widget widget) {
    Writer out = context.getOut();
    ChartWidget chartWidget = (ChartWidget) widget;
    HTMLRenderUtil.openDiv(out, chartWidget.getRenderId(context), getPanelBorderStyle(chartWidget));
    HTMLRenderUtil.printTagPrefix(out, "img");
    if (chartWidget.hasBorder()) {
      HTMLRenderUtil.printAttribute(out, "border", "1");
    }
    else {
      HTMLRenderUtil.printAttribute(out, "border", "0");
    }
    // The image source is the web controller's base URL followed by the DisplayChart servlet path,
    // with the widget's rendered file name as the filename parameter.
    HTMLRenderUtil.printAttribute(out, "src", PLDependencies.getWebController().getBaseURL() + "/servlet/DisplayChart?filename=" + chartWidget.getRenderedFileName(context));
    // The usemap reference is "#" followed by the render id and "map", and it is written just
    // before the image map markup.
    HTMLRenderUtil.printAttribute(out, "usemap", "#" + chartWidget.getRenderId(context) + "map");
    HTMLRenderUtil.printTagSuffix(out);
    context.write(chartWidget.getImageMap());
    // Called after the image and map so the panel content sits below the chart inside the same
    // div.
    super.renderBegin(context, widget);
  }

  protected void renderEnd(RenderContext context, Widget widget) {
    // The base end runs before the div closes so that the panel markup stays nested inside it.
    super.renderEnd(context, widget);
    HTMLRenderUtil.closeDiv(context.getOut());
  }
}
