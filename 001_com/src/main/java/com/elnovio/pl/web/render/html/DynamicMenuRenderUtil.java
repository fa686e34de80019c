package com.elnovio.pl.web.render.html;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.pl.web.action.ActionRenderer;
import com.elnovio.pl.web.menus.MenuItemDividerRenderer;
import com.elnovio.pl.web.menus.MenuItemRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.widget.MenuContainer;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.StringUtil;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.Iterator;

import org.json.JSONArray;

public class DynamicMenuRenderUtil {

  /**
   * The name of the JS command used to create a menu.
   */
  protected static final String JS_COMMAND_MENU = "Menu.createMenu";

  /**
   * An expression used by some menu links to indicate that the menu item is handled by the client
   * (by way of the JS in the declaration).
   */
  public static final String OPEN_PANEL_MENU_JS = "void('OPENPANEL')";


  /**
   * When a menu item triggers the load of a submenu, the element name takes the ID of the widget
   * and this suffix.
   */
  public static final String OPEN_ITEM_MENU_SUFFIX = "_ajaxSubMenus";

  /**
   * Is this widget a Tab or Toolbar button that triggers a menu to render? If the rendered widget
   * is a root widget Menu panel, its sub menu items will be rendered as JSON data, and we'll return
   * true. Otherwise, we'll return false.
   * 
   * @param context The render context.
   * @param widget  The menu widget.
   * @return true if widget is a Menu panel and we rendered its sub-menu items; false otherwise.
   */
  public static boolean renderSubMenuItemsOnly(RenderContext context, Widget widget) {
    // A root widget always returns true, even when it has a menu panel and nothing is written.
    if (widget.isRootWidgetToRender(context)) {
      if (!widget.hasMenuPanel()) {
        // Render menu items
        context.write(StringUtil.asStringOrNullString(encodeMenuItems(widget, context)));
        if (widget instanceof MenuContainer) {
          context.write(",");
          context.write(Integer.toString(((MenuContainer) widget).getNumEntriesPerColumn()));
          context.write(",");
          context.write(Boolean.toString(((MenuContainer) widget).isFlatten()));
        }
      }
      return true;
    } else {
      return false;
    }
  }

  /** Renders a Javascript call to create a menu.
   *
   * The call is written to the delayed output as
   * Menu.createMenu(style, renderId, menuText, invokeEventJS, items, entriesPerColumn, flatten, disabled);
   *
   * @param context The render context.
   * @param widget The widget whose children are the menu items.
   * @param invokeEventJS Optional Javascript to send to the invoke handler when an item is selected.
   * @param menuStyle The style class of the menu, such as ACTION_NAV_MENU
   * @param menuText   The menu description that will be widget when clicking the menu control.
   * @param enabled true if the menu is currently enabled.
   */
  public static void renderMenu(RenderContext context,
                                Widget widget,
                                String invokeEventJS,
                                Style menuStyle,
                                String menuText,
                                boolean enabled) {
    // The finally block pops the frame even if writing throws, which keeps profiler push and pop
    // balanced.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.MENU_TAG);
    try {
      profilerFrame.setPropertyValue("Title", menuText);

      // Arguments must stay in the order of the createMenu call documented above. The style is
      // written unquoted as a Menu.<name> expression.
      context.writeDelayed(JS_COMMAND_MENU);
      context.writeDelayed("(");
      context.writeDelayed(menuStyle.toString());
      context.writeDelayed(",");
      writeJavaScriptString(widget.getRenderId(context), context);
      context.writeDelayed(",");
      writeJavaScriptStringConvertingSpaces(menuText, context);
      context.writeDelayed(",");
      context.writeDelayed(JavaScriptRenderUtil.stringLiteral(invokeEventJS));
      context.writeDelayed(",");
      // A null result from encodeMenuItems is written as the literal null.
      context.writeDelayed(StringUtil.asStringOrNullString(encodeMenuItems(widget, context)));
      context.writeDelayed(",");
      // Widgets that are not a MenuContainer get 0 entries per column and flatten set to false.
      context.writeDelayed(Integer.toString(
        (widget instanceof MenuContainer) ? ((MenuContainer)widget).getNumEntriesPerColumn() : 0));
      context.writeDelayed(",");
      context.writeDelayed(Boolean.toString((widget instanceof MenuContainer) && ((MenuContainer)widget).isFlatten()));
      context.writeDelayed(",");
      // The client expects a disabled flag, so enabled is negated.
      context.writeDelayed(Boolean.toString(!enabled));
      context.writeDelayed(");\n");
    } finally {
      Profiler.pop(profilerFrame);
    }
  }
  
  /**
   * Recursively collects the JSON representations of the visible menu items and dividers.
   *
   * @param widget The widget to render.
   * @param context The render context.
   * @param items The array the menu items are added to.
   */
  private static void encodeMenuItems(Widget widget,
                                          RenderContext context,
                                          JSONArray items) {
    // Children whose renderer is neither a menu item nor a divider are not emitted themselves.
    // Their visible descendants are collected instead, in child order. An invisible child skips
    // its whole subtree.
    Iterator children = widget.iterateChildrenByType(Widget.class);
    for (Widget child; children.hasNext();) {
      child = (Widget) children.next();
      if (child.isWidgetVisible(true, context, null)) {
        WidgetRenderer renderer = child.getRenderer();
        if (renderer instanceof MenuItemRenderer) {
          items.put(((MenuItemRenderer) renderer).getJSONRepresentation(context, child));
        } else if (renderer instanceof  MenuItemDividerRenderer) {
          items.put(((MenuItemDividerRenderer)renderer).getJSONRepresentation(context, child));
        } else {
          encodeMenuItems(child, context, items);
        }
      }
    }
  }

  /**
   * Recursively render the top-level menu items of the specified widget, and add element
   * descriptions for their action renderers so they will be handled by the server.
   *
   * @param widget The widget to render.
   * @param context The render context.
   * @return the encoded items, an empty array if the children are not pre-rendered, or null if
   *         there are no items.
   */
  public static JSONArray encodeMenuItems(Widget widget,
                                          RenderContext context) {
    // Items that are not pre-rendered return an empty array rather than null, so this case stays
    // distinct from "no items".
    if (!widget.isPreRenderChildren(context)) {
      // This is an action itself...
      WidgetRenderer renderer = widget.getRenderer();
      if (renderer instanceof ActionRenderer) {
        // We are rendering a link to load up a sub menu
        // The parent frames (the menu panels the handle the Ajax requests to load a submenu)
        //  need to "know" about this widget (the action renderer). So here we ensure that the
        //  element is remebered/registered in the case where it isn't expanded from the outset.
        //  (r.f. the topmost "if" clause)
        String renderId = widget.getRenderId(null);
        // The registered id is renderId plus "_ajaxSubMenus", with action "act". For example, "M1"
        // becomes "M1_ajaxSubMenus".
        WebLinkDescription openSubMenuDesc =
          new WebLinkDescription( renderId + OPEN_ITEM_MENU_SUFFIX, "act" );
        ActionRenderer.setViewRootParam( openSubMenuDesc, renderId );
        context.addElementDescription( openSubMenuDesc );
      }
      return new JSONArray();
    } else {
      JSONArray items = new JSONArray();
      encodeMenuItems(widget, context, items);
      // Returns null rather than an empty array when no visible item or divider was found.
      return items.length() > 0 ? items : null;
    }
  }
  
  /**
   * toString yields an expression such as "Menu.ACTION_NAV_MENU". DETAILVIEW_POPUP_MENU uses the
   * name DV_POPUP_MENU.
   */
  public static final class Style {
    public static final Style ACTION_NAV_MENU = new Style("ACTION_NAV_MENU");
    public static final Style TAB_MENU_ON = new Style("TAB_MENU_ON");
    public static final Style TAB_MENU_OFF = new Style("TAB_MENU_OFF");
    public static final Style DETAILVIEW_POPUP_MENU = new Style("DV_POPUP_MENU");
    public static final Style TABBAR_LINK = new Style("TABBAR_LINK");
    public static final Style MENU_BUTTON = new Style("MENU_BUTTON");
    private Style(String name) {_name = name;}
    @Override
    public String toString(){
      return "Menu." + _name;
    }
    private String _name;
  }

    
  /**
   * Writes to the delayed output. Spaces are kept from a '<' up to the next "/>", and elsewhere
   * each becomes &nbsp;, so "a b" becomes "a&nbsp;b". Every non-space character is escaped, or
   * written as is when escapeForJavaScriptString returns null.
   */
  private static void escapeForJavaScriptStringAndConvertSpacesToNBSPs(String s, RenderContext context)
  {
    boolean inTag = false;
    char lastCh = 0;
    for (int i = 0,n = s.length(); i < n; ++i) {
      char ch = s.charAt(i);
      if (ch == ' ' && !inTag) {
        context.writeDelayed("&nbsp;");
      }
      else {
        if (ch == '<') {
          inTag = true;
        }
        else if (ch == '>' && lastCh =='/') {
          inTag = false;
        }

        String escape = JavaScriptRenderUtil.escapeForJavaScriptString(ch);
        if (escape != null) {
          context.writeDelayed(escape);
        }
        else {
          context.writeDelayed(ch + "");
        }
      }
      // lastCh is updated for spaces too, so "/ >" does not end a tag.
      lastCh = ch;
    }
  }


  private static void writeJavaScriptStringConvertingSpaces(String s, RenderContext context) {
    // Both null and empty input write an empty literal ''.
    if (s == null || s.length() == 0) {
      context.writeDelayed("''");
    }
    else {
      context.writeDelayed("'");
      escapeForJavaScriptStringAndConvertSpacesToNBSPs(s, context);
      context.writeDelayed("'");
    }
  }


  private static void writeJavaScriptString(String s, RenderContext context) {
    // Null is written as '' rather than passed to stringLiteral.
    if (s == null) {
      context.writeDelayed("''");
    }
    else {
      context.writeDelayed(JavaScriptRenderUtil.stringLiteral(s));
    }
  }
}
