/*
 * Wraps a menu links section in an outer div framed by decorative top and bottom strips, but only
 * when the widget has child widgets. renderBegin leaves the outer div and an inner "leftnavmenu"
 * div open, and renderEnd closes them, so the two calls must be paired. The static frame helpers
 * and renderWizardTitles can be called on their own with any writer or context.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionRenderer;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class MenuLinksRenderer extends ActionRenderer {

  protected void renderBegin(RenderContext cxt, Widget guiWidget) {
    Writer out = cxt.getOut();
    // The child test matches the one in renderEnd, so an empty section writes nothing and the divs
    // stay balanced.
    if (guiWidget.hasChildrenByType(Widget.class)) {
      HTMLRenderUtil.openDiv(out, getMenuLinksId(guiWidget, cxt), getStyleClass(guiWidget));
      renderMeueLinksBegin(out);
    }
  }

  protected String getMenuLinksId(Widget guiWidget, RenderContext cxt) {
    return guiWidget.getRenderId(cxt);
  }

  protected String getStyleClass(Widget menuLinksWidget) {
    return "leftnavmenu";
  }

  protected void renderEnd(RenderContext cxt, Widget guiWidget) {
    Writer out = cxt.getOut();
    if (guiWidget.hasChildrenByType(Widget.class)) {
      renderMenuLinksEnd(out);
      HTMLRenderUtil.closeDiv(out);
    }
  }

  /**
   * Writes nothing for a null wizard or when both titles are empty. The subtitle, when present, is
   * nested inside the title div.
   */
  public static void renderWizardTitles(Wizard wizard, RenderContext cxt) {

    if (wizard == null) {
      return;
    }
    Writer out = cxt.getOut();
    String wizardTitle = wizard.getWizardTitle();
    String wizardSubTitle = wizard.getWizardSubTitle();
    boolean hasTitle = !StringUtils.isEmpty(wizardTitle);
    boolean hasSubTitle = !StringUtils.isEmpty(wizardSubTitle);
    if (hasTitle || hasSubTitle) {
      HTMLRenderUtil.openDiv(out, null, "wizardTitle");
      if (hasTitle) {
        cxt.write(wizardTitle);
      }
      if (hasSubTitle) {
        HTMLRenderUtil.openDiv(out, null, "wizardSubTitle");
        cxt.write(wizardSubTitle);
        HTMLRenderUtil.closeDiv(out);
      }
      HTMLRenderUtil.closeDiv(out);

    }
  }

  /**
   * The top strip is closed immediately. The "leftnavmenu" div opened last stays open until
   * renderMenuLinksEnd closes it.
   */
  public static void renderMeueLinksBegin(Writer out) {
    HTMLRenderUtil.openDiv(out, "leftnavmenu_top");
    HTMLRenderUtil.openSpan(out, "leftnavmenu_top_left");
    HTMLRenderUtil.closeSpan(out);
    HTMLRenderUtil.openSpan(out, "leftnavmenu_top_right");
    HTMLRenderUtil.closeSpan(out);
    HTMLRenderUtil.closeDiv(out);
    HTMLRenderUtil.openDiv(out, "leftnavmenu");
  }

  /**
   * Closes the inner div first, then writes the bottom strip.
   */
  public static void renderMenuLinksEnd(Writer out) {
    HTMLRenderUtil.closeDiv(out);
    HTMLRenderUtil.openDiv(out, "leftnavmenu_bottom");
    HTMLRenderUtil.openSpan(out, "leftnavmenu_bottom_left");
    HTMLRenderUtil.closeSpan(out);
    HTMLRenderUtil.openSpan(out, "leftnavmenu_bottom_right");
    HTMLRenderUtil.closeSpan(out);
    HTMLRenderUtil.closeDiv(out);
  }

}
