/*
 * Renders a title bar as a div whose class is "screentitle" for a screen's title and "titlebar"
 * otherwise. renderChildren writes the icon, the title (as a link when there is an action
 * listener), the subtitle, link children and any paging info. Screen titles also get the
 * location's paging widgets, toolbar buttons, breadcrumbs, up-link, alert bars and page links.
 * When toggling is on, renderEnd writes a hidden input with the collapsed state and queues a setup
 * script, and updateValue reads that input back on the next request.
 */
package com.elnovio.pl.web.panel.title;

import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.action.LinkWidget;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.menus.PageLinksRenderer;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.PagingWidget;
import com.elnovio.pl.web.panel.AlertBarWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class TitleBarRenderer extends LinkRenderer {

  /**
   * Appended to the render id to name the hidden collapse-state input that renderEnd writes and
   * updateValue reads.
   */
  private static final String TOGGLE_STATE_ID_SUFFIX = "_clpsd";

  protected void renderBegin(RenderContext context, Widget widget) {
    TitleBarWidget titleBar = (TitleBarWidget) widget;
    Writer out = context.getOut();

    String styleClass = "titlebar";
    if (titleBar.isScreenTitle()) {
      styleClass = "screentitle";
    }
    // The onclick attribute is given only for toggle sections; otherwise its value is null.
    HTMLRenderUtil.printStartTag(out, "div", "id", widget.getRenderId( context ), "class", styleClass, "onclick", titleBar.isToggleSection()? "DHTML.toggleSection(this)":null);
  }

  protected void renderChildren(RenderContext context, Widget widget) {
    TitleBarWidget titleBar = (TitleBarWidget) widget;
    Location location = titleBar.getLocation();

    boolean isScreenTitle = titleBar.isScreenTitle();
    Writer out = context.getOut();

    String title = titleBar.getTitle();
    if (titleBar.isToggleSection()) {
      // Opened only for toggle sections and closed by the matching check in renderEnd.
      HTMLRenderUtil.openDiv(out, null, "titlebarCollapsible");
    }

    WebImage icon = titleBar.getIcon();
    if (icon != null) {
      icon.printTag(out, title, null);
    }
    // Holds the title content and is closed after the link children.
    HTMLRenderUtil.openSpan(out, null);
    // Screen titles also show the location's paging widgets and the toolbar buttons.
    if (isScreenTitle) {
      // Paging widgets, breadcrumbs, up-links and page links are taken from the location, while
      // toolbar buttons and alert bars come from the title bar itself.
      renderChildrenOfType(context, location, PagingWidget.class);
      HTMLRenderUtil.openSpan(out, null, "titleBarButtons");
      renderChildrenOfType(context, widget, ToolbarButtonWidget.class);
      HTMLRenderUtil.closeSpan(out);
    }

    if (titleBar.getActionListener() != null) {
      printLinkBegin(context, titleBar);
      context.writeEscaped(title);
      printLinkEnd(context, titleBar);
      // Describes the title link for the render context: its text, whether it is disabled, and its
      // confirm message. Confirmation is marked as required exactly when a message exists.
      WebLinkDescription webLinkDescription = new WebLinkDescription(titleBar.getRenderId(null), "act");
      webLinkDescription.setUserValue( title );
      webLinkDescription.setDisabled( ! titleBar.isActionEnabled() );
      String confirmMessage = titleBar.getConfirmMessage();
      webLinkDescription.setConfirmMessage( confirmMessage );
      webLinkDescription.setRequiresConfirmation( confirmMessage != null );
      context.addElementDescription( webLinkDescription );
    }
    else {
      context.writeEscaped(title);
    }
    if (isScreenTitle){
      renderChildrenOfType(context, location, BreadcrumbLinkWidget.class);
      renderChildrenOfType(context, location, UpLinkButtonWidget.class);
    }

    // A blank subtitle is skipped. Otherwise a 5-by-1 spacer comes before it in a small tag.
    if (!StringUtils.isBlank(titleBar.getSubtitle())) {
      HTMLRenderUtil.printSpacer(out, "5", "1");
      HTMLRenderUtil.printTag(
          out,
          "small",                  // name
          null,                     // ID
          null,                     // style
          titleBar.getSubtitle()    // inner HTML
          );
    }

    renderChildrenOfType(context, titleBar, LinkWidget.class);
    HTMLRenderUtil.closeSpan(out);
    // Paging info from the associated iterator is written escaped after the title span closes, and
    // only when it is non-null.
    IteratorWidget associatedIteratorWidget = titleBar.getAssociatedIteratorWidget();
    if( associatedIteratorWidget != null ) {
      String pagingInfo = associatedIteratorWidget.getPagingInfo();
      if( pagingInfo != null ) {
        context.writeEscaped( pagingInfo );
      }
    }
    if (isScreenTitle){
      renderChildrenOfType(context, widget, AlertBarWidget.class);
      // Render the location's page links
      Widget pageLinks = location.getPageLinks();
      if (pageLinks != null) {
        // The page links widget is drawn by the PageLinksRenderer obtained from the rendering kit.
        PLDependencies.getRenderingKit().getRendererInstance(PageLinksRenderer.class).render(context, pageLinks);
      }
    }
  }

  public void updateValue(ValueUpdateContext context, Widget widget, Boolean parentEditable) {
    super.updateValue(context, widget, parentEditable);
    // A missing parameter leaves the collapsed state as it was. Otherwise Boolean.valueOf maps
    // "true" (in any case) to true and any other text to false.
    String valueFromRequest = context.getParameterValue( widget.getRenderId( null ) + TOGGLE_STATE_ID_SUFFIX );
    if( valueFromRequest != null ) {
      ( (TitleBarWidget) widget ).setSectionCollapsed( Boolean.valueOf( valueFromRequest ) );
    }
  }

  protected void renderEnd(RenderContext context, Widget widget) {
    Writer out = context.getOut();
    TitleBarWidget tabBar = (TitleBarWidget) widget;

    boolean toggleSection = tabBar.isToggleSection();

    if( toggleSection ) {

      String renderId = tabBar.getRenderId(context);
      String hiddenValueId = renderId + TOGGLE_STATE_ID_SUFFIX;
      // Holds "true" or "false" from the current collapsed state, so updateValue can restore it
      // when the form is posted.
      HTMLRenderUtil.printStartTag( out, "input", "type", "hidden", "id", hiddenValueId, "name", hiddenValueId, "value", tabBar.isSectionCollapsed() ? "true" : "false" );

      // Builds the call DHTML.setupToggleSection with the title bar's render id and the associated
      // section's render id as string literals. It goes through writeDelayed instead of the main
      // output.
      context.writeDelayed( "DHTML.setupToggleSection(" );
      context.writeDelayed( JavaScriptRenderUtil.stringLiteral( renderId ) );
      context.writeDelayed( ", " );
      context.writeDelayed( JavaScriptRenderUtil.stringLiteral( tabBar.getAssociatedSection().getRenderId(context) ) );
      context.writeDelayed( ");\n" );

      // Closes the collapsible div opened in renderChildren.
      HTMLRenderUtil.closeDiv( out );

    }

    // Closes the outer div opened in renderBegin.
    HTMLRenderUtil.closeDiv(out);

  }

  private void renderChildrenOfType(RenderContext context, PCFElement parent, Class childType) {
    // Renders, in iteration order, each child of the given type that the parent returns, and only
    // those.
    final Iterator childIter = parent.iterateChildrenByType( childType );
    while( childIter.hasNext() ) {
      final Widget child = (Widget) childIter.next();
      child.render( context );
    }
  }


}
