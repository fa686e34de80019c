/*
 * Renders a bar widget as HTML, followed by a non-breaking space and the escaped status text. The
 * HTML is an outer div with a class, an inner div sized to the percentage, and a blank image.
 * renderBegin drives the output. getStyleClass picks the outer class by comparing the percentage
 * with optional low and high thresholds. getLowStyle and getHighStyle swap the low and high
 * classes when the widget asks for it.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class BarValueRenderer extends WidgetRenderer {
  private final static String LOW_BAR_STYLE_CLASS = "lowBar";
  private final static String HIGH_BAR_STYLE_CLASS = "highBar";
  private static final String NORMAL_BAR_CLASS = "normalBar";
  final static String MEDIUM_BAR_CLASS = "mediumBar";

  protected void renderBegin(RenderContext context, Widget widget) {
    BarValueWidget barWidget = (BarValueWidget) widget;
    renderIcon(barWidget, context);
    context.writeVerbatim("&nbsp;");
    String status = barWidget.getStatus();
    if (!StringUtils.isEmpty(status)) {
      context.writeEscaped(status);
    }
  }

  private void renderIcon(BarValueWidget barWidget, RenderContext context) {
    Writer out = context.getOut();
    int percentage = barWidget.getPercentage();
    // The same string, e.g. "40%", serves as the outer tooltip, the inner CSS width and the image
    // alt text.
    String percentageStr = "" + percentage + '%';
    String styleClass = getStyleClass(barWidget);
    HTMLRenderUtil.printStartTag(out, "div", "id", barWidget.getRenderId(context), "class", styleClass, "title", percentageStr);
    // At zero or below no inner div is written, so the bar shows empty. The close below uses the
    // same test, so the tags stay balanced.
    if (percentage > 0) {
      HTMLRenderUtil.openDiv(out, null, null, "width:" + percentageStr);
    }
    ImageConstants.BLANK.printTag(out, percentageStr, null);
    if (percentage > 0) {
      HTMLRenderUtil.closeDiv(out);
    }
    HTMLRenderUtil.closeDiv(out);
  }

  private String getStyleClass(BarValueWidget barWidget) {
    int lowThreshold = barWidget.getLowThreshold();
    int highThreshhold = barWidget.getHighThreshold();
    int percentage = barWidget.getPercentage();
    // A threshold of -1 means it is unset. With both unset, the normal class is used whatever the
    // percentage.
    if (lowThreshold == -1 && highThreshhold == -1) {
      return NORMAL_BAR_CLASS;
    }
    // Example: with low 20, a percentage of 19 is low. A percentage of 20 is low only when low is
    // inclusive.
    boolean isLow = percentage < lowThreshold || (percentage == lowThreshold && barWidget.isLowInclusive());
    if (highThreshhold == -1) {
      // With only a low threshold, anything not low is medium.
      return isLow ? getLowStyle(barWidget) : MEDIUM_BAR_CLASS;
    }
    boolean isHigh = percentage > highThreshhold || (percentage == highThreshhold && barWidget.isHighInclusive());
    if (lowThreshold == -1) {
      return isHigh ? getHighStyle(barWidget) : MEDIUM_BAR_CLASS;
    }
    // If a percentage counts as both high and low, which needs the low threshold above the high
    // one, the high style wins.
    return isHigh
        ? getHighStyle(barWidget)
        : isLow ? getLowStyle(barWidget) : MEDIUM_BAR_CLASS;
  }

  private String getLowStyle(BarValueWidget barWidget) {
    return barWidget.isSwitchHighLowStyle() ? HIGH_BAR_STYLE_CLASS : LOW_BAR_STYLE_CLASS;
  }

  private String getHighStyle(BarValueWidget barWidget) {
    return barWidget.isSwitchHighLowStyle() ? LOW_BAR_STYLE_CLASS : HIGH_BAR_STYLE_CLASS;
  }

}
