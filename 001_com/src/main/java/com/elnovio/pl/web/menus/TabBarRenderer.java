/*
 * Renders a tab bar by writing only children, with no enclosing element. The output order is the
 * logo image, then a helpLogoutLinks div holding the tab-bar links separated by " | " and then the
 * hidden links. After that comes a modetabs div containing the navigator's quickjump widget and
 * the tabs, framed by empty left and right spans.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.HiddenLinkWidget;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.navigation.TabsRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

/**
 * A widget renderer which outputs the logo, the children <code>TabBarLinkWidget</code>'s and hidden links
 * of this node, and then the quickjump widget and the tabs.
 */
public class TabBarRenderer extends TabsRenderer {
  private static final String TAB_BAR_LINK_BETWEEN = " | ";

  /**
   * Left empty so the bar has no wrapper; renderChildren writes all of the markup.
   */
  protected void renderBegin(RenderContext context, Widget widget) {
  }

  protected void renderEnd(RenderContext context, Widget widget) {
  }

  protected void renderChildren(RenderContext context, Widget widget) {
    HTMLRenderUtil.printStartTag(context.getOut(), "img", "src", "images/logo.gif", "id", "logo");

    HTMLRenderUtil.openDiv(context.getOut(), "helpLogoutLinks");
    renderChildrenOfClass(context, widget, TAB_BAR_LINK_BETWEEN, TabBarLinkWidget.class);
    // Hidden links get no separator.
    renderChildrenOfClass(context, widget, null, HiddenLinkWidget.class);
    HTMLRenderUtil.closeDiv(context.getOut());

    HTMLRenderUtil.openDiv(context.getOut(), "topModetabs", "modetabs");
    PLDependencies.getNavigator().getQuickjumpWidget().render(context);
    // The empty left and right spans frame the middle span that holds the tabs.
    HTMLRenderUtil.openSpan(context.getOut(), "topModetabs_left", "modetabs_left");
    HTMLRenderUtil.closeSpan(context.getOut());
    HTMLRenderUtil.openSpan(context.getOut(), "topModetabs_middle");
    super.renderChildren(context, widget);
    HTMLRenderUtil.closeSpan(context.getOut());
    HTMLRenderUtil.openSpan(context.getOut(), "topModetabs_right", "modetabs_right");
    HTMLRenderUtil.closeSpan(context.getOut());
    HTMLRenderUtil.closeDiv(context.getOut());
  }

  protected PCFElementFindCriteria getChildCriteria() {
    return new PCFElementFindCriteria() {
      public boolean isMatch(PCFElement pcfElement) {
        // Only menu item widgets that use the menu-tab renderer match as tab children.
        return pcfElement instanceof MenuItemWidget && ((MenuItemWidget) pcfElement).isUsingMenuTabRenderer();
      }
    };
  }

}
