/*
 * Renders a list view column header. Inside one div it writes a required asterisk, the title and
 * icons (wrapped in a link when the header's action is enabled), and the sort icon. Child controls
 * are rendered separately in a div with class lvhead_controls. The link style is always
 * "underlined".
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.SpanRenderUtil;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class HeaderCellValueRenderer extends LinkRenderer {

  @Override
  protected void renderBegin(RenderContext rc, Widget widget) {
    Writer out = rc.getOut();

    HTMLRenderUtil.openDiv( out, null );

    HeaderCellValueWidget headerValueWidget = (HeaderCellValueWidget)widget;

    // Display a required asterisk iff the column header refers to a required field on an
    // editable list view.
    printRequiredAsterisk(headerValueWidget, rc);

    // Only the title and icons sit inside the link; the asterisk and the sort icon stay outside
    // it.
    boolean assignSortLink = headerValueWidget.isActionEnabled();
    if (assignSortLink) {
      printLinkBegin(rc, headerValueWidget);
    }

    printHeaderTitle(headerValueWidget, rc);

    if (assignSortLink) {
      printLinkEnd( rc, headerValueWidget );
    }

    printSortIcon(headerValueWidget, rc);

    HTMLRenderUtil.closeDiv(out);
  }

  @Override
  protected void renderChildren(RenderContext rc, Widget widget) {
    Writer out = rc.getOut();

    // Render the child controls in a div.
    HTMLRenderUtil.openDiv( out, null, "lvhead_controls" );

    super.renderChildren( rc, widget );

    HTMLRenderUtil.closeDiv(out);
  }

  private void printRequiredAsterisk(HeaderCellValueWidget headerWidget, RenderContext rc) {
    if (headerWidget.isRequired() && headerWidget.getLocation().isInEditMode()) {
      if (headerWidget.getIteratorWidget().isEditable(null)) {
        Writer out = rc.getOut();
        SpanRenderUtil.printSpanStart(out, null, "requiredcolumnindicator");
        rc.write("*");
        SpanRenderUtil.printSpanEnd(out);
      }
    }
  }

  private void printSortIcon(HeaderCellValueWidget headerWidget, RenderContext rc) {
    WebImage sortIcon = headerWidget.getSortIcon();
    if (sortIcon != null) {
      // The image tag uses the icon's own alt text.
      rc.write(sortIcon.getTag(sortIcon.getAltText()));
    }
  }

  private void printHeaderTitle( HeaderCellValueWidget xHeaderCellWidget, RenderContext rc )
  {
    String tt = xHeaderCellWidget.getLabel();
    String ttText = xHeaderCellWidget.getTooltip();
    Writer out = rc.getOut();
    // An empty label skips the title span, but the icon style and icon are still written. The
    // label is escaped, and the tooltip becomes the span's title attribute.
    if (!StringUtils.isEmpty(tt))
    {
      HTMLRenderUtil.printStartTag( out, "span", "title", ttText );
      rc.writeEscaped( tt );
      HTMLRenderUtil.printEndTag( out, "span" );
    }

    String iconStyle = xHeaderCellWidget.getIconStyle();
    if (iconStyle != null) {
      // print style class only
      HTMLRenderUtil.openSpan(out, null, iconStyle);
      HTMLRenderUtil.closeSpan(out);
    }

    WebImage icon = xHeaderCellWidget.getIcon();
    if (icon != null) {
      // The icon receives the tooltip text as well.
      icon.printTag( out, ttText, null );
    }
  }

  @Override
  protected String getLinkStyle(ActionWidget xActionWidget, RenderContext rc)
  {
    return "underlined";
  }
}
