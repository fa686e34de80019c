/*
 * Renders a boolean widget read-only. It uses an icon image if there is one, otherwise a styled
 * span, and otherwise the parent's plain rendering. For a false value the icon or span keeps its
 * place in the layout but is hidden.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.WebImage;

public class BooleanValueRenderer extends RangeRadioValueRenderer {

  protected void renderReadOnlyItem(RenderContext context, ValueWidget value, boolean asLink) {
    WebImage icon = getIcon(value);
    String iconStyle = value.getIconStyle();
    if (icon != null) {
      String tooltip = value.getTooltip();
      // The widget's tooltip wins; without one, the icon's alt text is used.
      tooltip = tooltip == null ? icon.getAltText() : tooltip;
      String styleToHide = ((BooleanValueWidget) value).getBooleanValue() ? null : "visibility:hidden";
      icon.printTag(context.getOut(), tooltip, "", styleToHide, value.getRenderId(context));
      buildWebInputDescription(context, value, false, false);
    } else if (iconStyle != null) {
      String styleToHide = ((BooleanValueWidget) value).getBooleanValue() ? null : "visibility:hidden";
      // When rendered as a link the span gets no id, leaving the render id free for the link.
      HTMLRenderUtil.printStartTag(context.getOut(), "span", "id", asLink ? null : value.getRenderId(context), "class", iconStyle, "title", value.getLabel(), "style", styleToHide);
      HTMLRenderUtil.closeSpan(context.getOut());
    } else {
      super.renderReadOnlyItem(context, value, asLink);
    }
  }

  /**
   * An overridable hook; by default it returns the widget's own icon.
   */
  protected WebImage getIcon(ValueWidget value) {
    return value.getIcon();
  }
}
