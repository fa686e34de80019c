/*
 * Renders the top tab bar in two modes. In Ext mode it writes a "links" scope and a "tabs" scope,
 * and closes each against a checksum the request sends back as ":tblinks" or ":tabs". The links
 * result then decides whether the QuickJump scope gets emptyText. In HTML mode it writes the logo,
 * the help and logout links, the quickjump widget, and the tab spans in that order.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.HiddenLinkWidget;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.TabsRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ext.ExtRenderUtil;
import com.elnovio.pl.web.render.ext.ExtXType;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

public class TabBarRenderer extends TabsRenderer {

  /**
   * Written between TabBarLinkWidget children in HTML mode, so two links appear as "A | B".
   */
  private static final String TAB_BAR_LINK_BETWEEN = " | ";

  /**
   * The fixed id of the gbutton whose menu holds the tab bar links that are not shown directly on
   * the page.
   */
  public static final String TAB_LINK_MENU_BUTTON = ":TabLinkMenuButton";

  @Override
  protected void renderChildrenExt(RenderContext context, Widget widget) {
    context.startNamedExtScope("links");
    renderTBLinks(context, widget);
    // The result of closing the links scope is not used here except to pass it on to
    // renderQuickJump.
    String tragetCheckSum = PLDependencies.getWebController().getRequest().getParameterValue(":tblinks");
    boolean isTransform = context.endExtScopeWithChecksum(tragetCheckSum, null);

    // If the tab rendering markup is different from what we last rendered, we will need to reapply the quickjump properties
    // Get the desired state and apply those properties if this markup is re-rendered client side
    renderQuickJump(context, isTransform);

    context.startNamedExtScope("tabs");
    renderTabs(context, widget);
    tragetCheckSum = PLDependencies.getWebController().getRequest().getParameterValue(":tabs");
    // The "tabs" scope is closed with "cls" as its second argument. When that call returns false,
    // currentTab is written with the render id of a descendant tab that leads to the current
    // location, or "" when no tab matches.
    if (!context.endExtScopeWithChecksum(tragetCheckSum, "cls")) {
      TabWidget activeTab = (TabWidget) PCFElementFindUtil.findDescendent(widget, new PCFElementFindCriteria() {
        @Override
        public boolean isMatch(PCFElement pcfElement) {
          return pcfElement instanceof TabWidget && ((TabWidget) pcfElement).leadsToCurrentLocation();
        }
      });

      ExtRenderUtil.write(context, "currentTab", activeTab == null ? "" : activeTab.getRenderId(context));
    }
  }

  private void renderQuickJump(RenderContext context, boolean isTransform) {
    // The QuickJump scope is written only when the navigator has a tab bar, and its visibility
    // follows isHideQuickJump.
    TabBarWidget tabBarWidget = PLDependencies.getNavigator().getTabBar();
    if (tabBarWidget != null) {
      context.startNamedExtScope("QuickJump");
      if (tabBarWidget.isHideQuickJump()) {
        ExtRenderUtil.hide(context);
      } else {
        ExtRenderUtil.show(context);
      }
      if (isTransform) {
        ExtRenderUtil.write(context, "emptyText", true);
      }
      context.endExtScope();
    }
  }

  private void renderTBLinks(final RenderContext context, Widget widget) {
    // The output order is: separator, on-page links, separator, menu button, then the hidden
    // links.
    context.writeExtValue("-");
    renderChildrenOfWidget(widget, context, PCFElementByClassCriteria.TABBAR_LINK_ON_PAGE);
    context.writeExtValue("-");
    context.startExtScope();
    ExtRenderUtil.xType(context, ExtXType.gbutton);
    ExtRenderUtil.writeId(context, TAB_LINK_MENU_BUTTON);
    ExtRenderUtil.noAction(context);
    ExtRenderUtil.cls(context, "g-no-menu-icon");
    ExtRenderUtil.iconCls(context, "g-preferences-icon");
    // Two scopes are open after this call, the button and its menu, so both endExtScope calls
    // below are needed to balance them.
    ExtRenderUtil.startMenuScope(context, widget);
    renderChildrenOfWidget(widget, context, PCFElementByClassCriteria.TABBAR_LINK_IN_MENU);
    context.endExtScope();
    context.endExtScope();

    // Hidden links are rendered after the button and outside its menu, with no separator between
    // them.
    renderChildrenOfClass(context, widget, null, HiddenLinkWidget.class);
  }

  private void renderTabs(RenderContext context, Widget widget) {
    // Each child that matches TAB_WIDGET renders itself, in the order getChildren returns them.
    for (Object child : widget.getChildren(getChildCriteria())) {
      ((Widget) child).render(context);
    }
  }

  @Override
  protected void renderChildren(RenderContext context, Widget widget) {
    // FIXME - Replace with a CSS image
    HTMLRenderUtil.printStartTag(context.getOut(), "img", "src", "images/logo.gif", "id", "logo");

    // LOGOUT LINK row - needs a row? - needs a container
    HTMLRenderUtil.openDiv(context.getOut(), "helpLogoutLinks");
    renderChildrenOfClass(context, widget, TAB_BAR_LINK_BETWEEN, TabBarLinkWidget.class);
    renderChildrenOfClass(context, widget, null, HiddenLinkWidget.class);
    HTMLRenderUtil.closeDiv(context.getOut());


    // TAB
    HTMLRenderUtil.openDiv(context.getOut(), "topModetabs", "modetabs");
    // The quickjump widget goes inside the modetabs div, ahead of the three tab spans.
    PLDependencies.getNavigator().getQuickjumpWidget().render(context);

    HTMLRenderUtil.openSpan(context.getOut(), "topModetabs_left", "modetabs_left");
    HTMLRenderUtil.closeSpan(context.getOut());

    HTMLRenderUtil.openSpan(context.getOut(), "topModetabs_middle");
    // The superclass renders the tabs between the empty left and right spans.
    super.renderChildren(context, widget);
    HTMLRenderUtil.closeSpan(context.getOut());

    HTMLRenderUtil.openSpan(context.getOut(), "topModetabs_right", "modetabs_right");
    HTMLRenderUtil.closeSpan(context.getOut());

    HTMLRenderUtil.closeDiv(context.getOut());
  }

  @Override
  protected PCFElementFindCriteria getChildCriteria() {
    return PCFElementByClassCriteria.TAB_WIDGET;
  }

  /**
   * The empty begin and end overrides add no wrapper markup around the tab bar.
   */
  @Override
  protected void renderBegin(RenderContext context, Widget widget) {
  }

  @Override
  protected void renderEnd(RenderContext context, Widget widget) {
  }

}
