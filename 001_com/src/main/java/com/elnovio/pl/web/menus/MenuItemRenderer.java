/*
 * Renders a menu item widget as HTML in one of three layouts, chosen by where the item sits in the
 * widget tree: a tab built from left, middle and right spans, a link inside a link menu, or an
 * accelerated action anchor. renderBegin writes the opening markup. renderEnd finishes the tab
 * layout by writing its right span and closing the div that renderMenuTab left open, so both calls
 * must be made, in that order, for the same widget. Each layout also records a web link
 * description through the overridden buildWebLinkDescription. getJSONRepresentation describes the
 * same item and its sub-items as a JSON object for dynamic menus.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.pl.web.action.ActionRenderer;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.KeyShortcutRenderUtil;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.DynamicMenuRenderUtil;
import com.elnovio.pl.web.render.html.HTMLAttributeWriteEscape;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.HTMLEscapeUtil;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class MenuItemRenderer extends LinkRenderer {

  @Override
  public void renderBegin(RenderContext cxt, Widget guiWidget) {

    // Widgets that are not menu items produce no output here.
    if (guiWidget instanceof MenuItemWidget) {
      MenuItemWidget menuItemWidget = (MenuItemWidget) guiWidget;
      // When the context is rendering only sub-menu items, the item's own markup is skipped
      // entirely.
      if (!DynamicMenuRenderUtil.renderSubMenuItemsOnly(cxt, menuItemWidget)) {
        // The checks run in this order, so an item that qualifies for more than one layout gets
        // the first match, and an item that matches none writes nothing.
        if (menuItemWidget.isUsingMenuTabRenderer()) {
          renderMenuTab(guiWidget, cxt);
        } else if (menuItemWidget.isUsingMenuLinkRender()) {
          renderMenuLink(guiWidget, cxt);
        } else if (menuItemWidget.isUsingAcceleratedMenuActionRenderer()) {
          renderAcceleratedMenuAction(menuItemWidget, cxt);
        }
      }
    }
  }

  /**
   * Writes an anchor whose href runs the item's event script. Its class is "on" when the item
   * leads to the current location and "off" otherwise. Inside is a div titled with the tooltip,
   * holding the optional icon and the escaped label.
   */
  private void renderAcceleratedMenuAction(MenuItemWidget menuItemWidget, RenderContext cxt) {
    Writer out = cxt.getOut();

    HTMLRenderUtil.printStartTag(out, "a",
                                 "id", menuItemWidget.getRenderId(cxt),
                                 "href", "javascript:" + getInvokeEventJS(menuItemWidget, cxt, false),
                                 "class", menuItemWidget.leadsToCurrentLocation() ? "on" : "off");
    HTMLRenderUtil.printStartTag(out, "div", "title", menuItemWidget.getTooltip());

    WebImage icon = menuItemWidget.getIcon();
    if (icon != null) {
      icon.printTag(out, null, null);
    }

    cxt.writeEscaped(menuItemWidget.getLabel());

    HTMLRenderUtil.printEndTag(out, "div");
    HTMLRenderUtil.printEndTag(out, "a");

    // The link description is recorded only after the markup is complete.
    buildWebLinkDescription(cxt, menuItemWidget);

  }//end renderAcceleratedMenuAction()

  /**
   * The label is HTML-escaped once for "text". Only action widgets get "url", "disabled", an
   * optional "tooltip" and a link description, and only menu items get "checked". "items" always
   * carries the encoded sub-menu.
   */
  public JSONObject getJSONRepresentation(RenderContext cxt, Widget guiWidget) {
    String menuLabel = HTMLRenderUtil.escape(guiWidget.getLabel());

    JSONObject map = new JSONObject();
    String id = guiWidget.getRenderId(cxt);
    map.put("id", id);

    if (guiWidget instanceof ActionWidget) {
      ActionWidget menuWidget = (ActionWidget) guiWidget;
      buildWebLinkDescription(cxt, menuWidget);

      // url
      map.put("url", getInvokeEventJS(menuWidget, cxt, true));

      // disabled
      boolean isDisabled = !menuWidget.isActionRendered(cxt);
      // "disabled" is simply the inverse of isActionRendered.
      map.put("disabled", isDisabled);

      if (guiWidget instanceof MenuItemWidget) {
        map.put("checked", ((MenuItemWidget) guiWidget).isChecked());
      }

      // tooltip
      String tooltip = menuWidget.getTooltip();
      // An empty or null tooltip leaves the key out rather than sending an empty string.
      if (!StringUtils.isEmpty(tooltip)) {
        map.put("tooltip", HTMLEscapeUtil.escapeAttribute(tooltip));
      }
    }

    map.put("text", menuLabel);
    //Form sub Menu, if any
    map.put("items", DynamicMenuRenderUtil.encodeMenuItems(guiWidget, cxt));
    return map;
  }

  /**
   * The state style is "on" or "off", with " disabled" appended when the action is not rendered.
   * For example, a current but unrendered item with style class "wide" gets the div class "on
   * disabled wide". Its left span gets "tab_left_on disabled", because the span classes reuse the
   * state style without the style class.
   */
  private void renderMenuTab(Widget guiWidget, RenderContext cxt) {
    ActionWidget menuWidget = (ActionWidget) guiWidget;
    boolean isLink = isRenderActionAsEnabled(menuWidget, cxt);
    Writer out = cxt.getOut();
    boolean current = menuWidget.leadsToCurrentLocation();
    String cssStyle = current ? "on" : "off";
    boolean enabled = menuWidget.isActionRendered(cxt);
    if (!enabled) {
      cssStyle += " disabled";
    }
    String id = guiWidget.getRenderId(cxt);
    String cssClass = cssStyle;
    if (menuWidget.getStyleClass() != null) {
      cssClass = cssClass + " " + menuWidget.getStyleClass();
    }
    // This div is deliberately left open; renderEnd writes the right span and closes it.
    HTMLRenderUtil.printTagPrefix(out, "div");
    HTMLRenderUtil.printAttribute(out, "class", cssClass);
    HTMLRenderUtil.printAttribute(out, "onmouseenter", "if(window.DHTML) {DHTML.buttonEnter(this)}");
    HTMLRenderUtil.printAttribute(out, "onmouseleave", "if(window.DHTML) {DHTML.buttonLeave(this)}");
    HTMLRenderUtil.printTagSuffix(out);

    String label = getLabelWithKeyShortcut(menuWidget, cxt);
    HTMLRenderUtil.openSpan(out, id + "_left", "tab_left_" + cssStyle);
    cxt.write("&nbsp;");
    HTMLRenderUtil.closeSpan(out);
    HTMLRenderUtil.openSpan(out, id + "_container", "tab_middle_" + cssStyle);
    renderTabMenu(current, label, menuWidget, cxt, enabled);
    HTMLRenderUtil.closeSpan(out);

    // A link description is recorded only when the tab renders as an enabled action.
    if (isLink) {
      buildWebLinkDescription(cxt, menuWidget);
    }

    //If there are sub-actions to render.
    if (menuWidget.hasSubActionsToRender(cxt)) {
      //Render keyboard shortcut
      KeyShortcutRenderUtil.renderMenuShortcut(cxt.getKeyShortcut(menuWidget), guiWidget.getRenderId(cxt), cxt);
    }
  }

  /**
   * Writes the link markup first and then records its link description.
   */
  private void renderMenuLink(Widget guiWidget, RenderContext cxt) {
    ActionWidget actionWidget = (ActionWidget) guiWidget;
    renderLink(actionWidget, cxt);
    buildWebLinkDescription(cxt, actionWidget);
  }

  /**
   * The root widget being rendered gets no closing markup here. For the link layout, closing is
   * delegated to the parent renderer.
   */
  @Override
  public void renderEnd(RenderContext cxt, Widget guiWidget) {
    if (guiWidget instanceof MenuItemWidget) {
      MenuItemWidget menuItemWidget = (MenuItemWidget) guiWidget;
      if (menuItemWidget.isRootWidgetToRender(cxt)) {
        return;
      }
      // The right span uses only "on" or "off", never the " disabled" suffix that the left and
      // middle spans may carry.
      if (menuItemWidget.isUsingMenuTabRenderer()) {
        ActionWidget menuWidget = (ActionWidget) guiWidget;
        Writer out = cxt.getOut();
        boolean current = menuWidget.leadsToCurrentLocation();
        String cssStyle = current ? "on" : "off";
        HTMLRenderUtil.openSpan(out, guiWidget.getRenderId(cxt) + "_right", "tab_right_" + cssStyle);
        cxt.write("&nbsp;");
        HTMLRenderUtil.closeSpan(out);
        HTMLRenderUtil.closeDiv(out);
      } else if (menuItemWidget.isUsingMenuLinkRender()) {
        super.renderEnd(cxt, guiWidget);
      }
    }
  }

  /**
   * The menu style follows the current-location flag. The event script is requested with true, as
   * in the JSON "url", and the open-menu description is recorded after the menu is rendered.
   */
  private void renderTabMenu(boolean current, String label, ActionWidget urlSource, RenderContext cxt,
                             boolean enabled) {
    DynamicMenuRenderUtil.Style menuStyle =
            current ? DynamicMenuRenderUtil.Style.TAB_MENU_ON : DynamicMenuRenderUtil.Style.TAB_MENU_OFF;
    DynamicMenuRenderUtil.renderMenu(cxt, urlSource, getInvokeEventJS(urlSource, cxt, true), menuStyle, label, enabled);
    buildOpenMenuWebDescription(cxt, urlSource);
  }

  /**
   * When the action renders as enabled, the div is wrapped in an anchor that receives the id.
   * Otherwise the id is passed to the div and no anchor is written.
   */
  private void renderLink(ActionWidget actionWidget, RenderContext cxt) {
    String styleClass = getStyleClass(actionWidget, cxt);
    Writer out = cxt.getOut();
    String id = actionWidget.getRenderId(cxt);
    boolean renderAsEnabled = isRenderActionAsEnabled(actionWidget, cxt);
    if (renderAsEnabled) {
      cxt.write("<a class=\"");
      cxt.write(styleClass);
      cxt.write("\" id=\"");
      cxt.write(id);
      cxt.write("\" href=\"");
      cxt.write("javascript:");
      // The script sits inside a double-quoted href, so it is written with HTML attribute
      // escaping.
      writeInvokeEventJS(actionWidget, cxt, HTMLAttributeWriteEscape.INSTANCE, false);
      cxt.write("\">");
    }
    HTMLRenderUtil.printTagPrefix(out, "div");
    HTMLRenderUtil.printAttribute(out, "id", renderAsEnabled ? null : id);
    HTMLRenderUtil.printAttribute(out, "class", styleClass);
    HTMLRenderUtil.printAttribute(out, "onmouseenter", "if(window.DHTML) {DHTML.buttonEnter(this)}");
    HTMLRenderUtil.printAttribute(out, "onmouseleave", "if(window.DHTML) {DHTML.buttonLeave(this)}");
    HTMLRenderUtil.printAttribute(out, "title", actionWidget.getTooltip());
    HTMLRenderUtil.printTagSuffix(out);
    // Each indent level adds 10px of left padding. The multiplication happens before
    // concatenation, so indent 2 yields "padding-left:20px". A top-level item with indent 0 gets
    // no extra div.
    int indent = getIndent(actionWidget);
    if (indent > 0) {
      HTMLRenderUtil.printStartTag(out, "div",
              "style", "padding-left:" + indent * 10 + "px");
    }
    cxt.write(getLabelWithKeyShortcut(actionWidget, cxt));
    if (indent > 0) {
      HTMLRenderUtil.printEndTag(out, "div");
    }
    HTMLRenderUtil.printEndTag(out, "div");
    if (renderAsEnabled) {
      cxt.write("</a>");
    }
  }

  /**
   * For a disabled action whose children are generated on demand, sets the view root
   * parameter on the link description. {@inheritDoc}
   */
  @Override
  protected WebLinkDescription buildWebLinkDescription(RenderContext renderContext, ActionWidget actionWidget) {
    WebLinkDescription linkDescription = super.buildWebLinkDescription(renderContext, actionWidget);
    // The view root parameter is also skipped while the context renders only sub-menu items.
    if (actionWidget.isDeferGeneratingChildren()
        && !DynamicMenuRenderUtil.renderSubMenuItemsOnly(renderContext, actionWidget)) {
      if(!actionWidget.isActionEnabled()){
        ActionRenderer.setViewRootParam(linkDescription, actionWidget.getRenderId(renderContext));
      }
    }
    return linkDescription;
  }

  /**
   * Walks up the ancestors, counting each one that is a menu item using link rendering, and stops
   * at the first MenuLinksWidget. For MenuLinksWidget > A > B > this item, B and A each count,
   * giving 2. Ancestors of any other type neither count nor stop the walk.
   */
  private int getIndent(ActionWidget actionWidget) {
    int indent = 0;
    PCFElement parent = actionWidget.getParent();
    while (parent != null) {
      if (parent instanceof MenuItemWidget && ((MenuItemWidget) parent).isUsingMenuLinkRender()) {
        ++indent;
      } else if (parent instanceof MenuLinksWidget) {
        return indent;
      }
      parent = parent.getParent();
    }
    return indent;
  }

  /**
   * The class is "disabled" for an action that does not render as enabled. Otherwise it is "active
   * on" when the item itself leads to the current location, "on" when only a descendant does, and
   * "off" otherwise. The widget's own style class, if any, is appended after a space.
   */
  private String getStyleClass(ActionWidget actionWidget, RenderContext cxt) {
    String result;
    if (!isRenderActionAsEnabled(actionWidget, cxt)) {
      result = "disabled";
    } else {
      boolean current = actionWidget.leadsToCurrentLocationOrAnyDescendentDoes();
      if (current) {
        if (actionWidget.leadsToCurrentLocation()) {
          result = "active on";
        } else {
          result = "on";
        }
      } else {
        result = "off";
      }
    }
    if (actionWidget.getStyleClass() != null) {
      result += " " + actionWidget.getStyleClass();
    }
    return result;
  }

}
