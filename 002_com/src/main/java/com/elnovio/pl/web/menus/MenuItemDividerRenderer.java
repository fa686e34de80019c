/*
 * Renders a menu divider in three forms. In HTML, a divider div is written only when the widget
 * sits under a MenuLinksWidget. In JSON, it is a menu entry flagged as a divider. In Ext, a
 * menuseparator object is written unless the widget sits under a MenuLinksWidget or an
 * AcceleratedMenuActionsWidget.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.ext.ExtRenderUtil;
import com.elnovio.pl.web.render.ext.ExtXType;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import org.json.JSONObject;

public class MenuItemDividerRenderer extends WidgetRenderer {

  @Override
  protected void renderBegin(RenderContext context, Widget widget) {
    // The left nav bar needs to add a div.  Context menu does not.
    if (PCFElementFindUtil.findAncestor(widget, MenuLinksWidget.class) != null) {
      HTMLRenderUtil.openDiv(context.getOut(), "", "leftnavdivider");
      // A non-breaking space gives the divider div content instead of leaving it empty.
      context.write("&nbsp;");
      HTMLRenderUtil.closeDiv(context.getOut());
    }
  }

  public JSONObject getJSONRepresentation(RenderContext renderContext, Widget widget) {
    // The entry has empty text and url, and both flags are stored as the strings "false" and
    // "true" rather than JSON booleans.
    JSONObject entry = new JSONObject();
    final String renderID = widget.getRenderId(renderContext);
    entry.put("id", renderID);
    entry.put("text", "");
    entry.put("url", "");
    entry.put("disabled", "false");
    entry.put("divider", "true");
    return entry;
  }


  @Override
  protected void renderExtBegin(RenderContext context, Widget widget) {
    // Dividers inside the nav bar widgets produce no Ext object at all, so only other menus get a
    // separator.
    if (isWithinLeftNavBar(widget)) {
      return;
    }
    context.startExtScope();
    ExtRenderUtil.xType(context, ExtXType.menuseparator);
    context.endExtScope();
  }

  private boolean isWithinLeftNavBar(Widget widget) {
    // Either ancestor class counts, and only whether a match exists is used.
    PCFElement navMenuItem = PCFElementFindUtil.findAncestor(widget, new PCFElementFindCriteria() {
      @Override
      public boolean isMatch(PCFElement pcfElement) {
        return (pcfElement instanceof MenuLinksWidget) ||
            (pcfElement instanceof AcceleratedMenuActionsWidget);
      }
    });
    return navMenuItem != null;
  }

}
