package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

/**
 * The renderer for MenuTree widgets.  Merely outputs a div element with the style
 * "leftnavtree" and the height expressed in <code>MenuTreeWidget</code>.
 */
public class MenuTreeRenderer extends WidgetRenderer {
  protected void renderBegin(RenderContext rc, Widget w) {
    MenuTreeWidget treeWidget = (MenuTreeWidget) w;
    // The widget's height becomes an inline pixel style; a height of 300 gives "height:300px;".
    HTMLRenderUtil.openDiv(rc.getOut(), w.getId(), "leftnavtree", "height:" + treeWidget.getHeight() + "px;");
  }

  protected void renderEnd(RenderContext rc, Widget w) {
    // Closes the div opened in renderBegin, so the two must stay paired.
    HTMLRenderUtil.closeDiv(rc.getOut());
  }
}
