/*
 * Base renderer for action widgets: it turns a submitted "act" event back into a queued
 * ActionEvent and produces the JavaScript and test-description data that let the browser fire that
 * event. writeInvokeEventJS streams the call text through a WriteEscape, while getInvokeEventJS
 * builds the same text as a string. Both gate on isRenderActionAsEnabled and emit either a
 * listener's own browser-side script or an Events call carrying the event id, a busy-cursor flag
 * and an optional prompt, with an optional confirm check in front. The WebLinkDescription helpers
 * record each action and menu arrow, plus view-root request parameters, in the render context.
 */
package com.elnovio.pl.web.action;

import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.WriteEscape;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.value.ValueChildrenRenderContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.HTMLEscapeUtil;

import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ActionRenderer extends WidgetRenderer
{
  public static final String ACTION_EVENT_TYPE = "act";
  public static final String CANCEL_BUBBLE_JS = "event.cancelBubble = true;";
  public static final String GLOBAL_CLICK_HANDLER_JS = "EventHandlers.clickHandler();";
  protected static final String ON_FOCUS_JS = "EventHandlers.onFocus(event)";
  protected static final String ON_BLUR_JS = "EventHandlers.onBlur(event)";
  public static final String OPEN_MENU_ARROW_SUFFIX = "_arrow";

  public void updateValue( ValueUpdateContext VALCTX, Widget w, Boolean parentEditable )
  {
    // Acts only when the HTTP request carries an "act" event addressed to this widget. The widget
    // is then cast to ActionWidget, so any other widget type reaching this point throws
    // ClassCastException.
    if ( EventRenderUtil.checkForEvent( VALCTX, w, ACTION_EVENT_TYPE ) )
    {
      ActionWidget actionWidget = (ActionWidget)w;

      String eventParam = null;
      // The event parameter is read only for actions with a prompt question; otherwise the queued
      // ActionEvent gets null.
      if ( actionWidget.hasPromptQuestion() )
      {
        eventParam = VALCTX.getHttpEventInfo().getEventParam();
      }

      VALCTX.queueEvent( new ActionEvent( actionWidget, VALCTX.getHttpEventInfo().isShiftKey(), eventParam ) );
    }
  }

  protected void renderChildren( RenderContext RTCTX, Widget widget )
  {
    renderChildrenOfWidget( widget, RTCTX, ActionWidgetConfig.NON_ACTION_ARG_WIDGET );
  }

  protected final void renderChildActionArgWidget( RenderContext RTCTX, ActionWidget actionWidget )
  {
    Widget argWidget = actionWidget.getArgWidget();
    if ( argWidget != null )
    {
      String argLabel = actionWidget.getArgLabel();
      // A null or empty label writes nothing, so only the argument widget appears; a label "Count"
      // is written as "Count: " before it.
      if ( !StringUtils.isEmpty( argLabel ) )
      {
        RTCTX.writeEscaped( argLabel + ": " );
      }

      argWidget.render( RTCTX );
    }
  }

  /**
   * Writes to the response a JavaScript snippet to invoke this action through JavaScript.
   *
   * @param widget the action widget to write the invoke JS for
   * @param RTCTX the render context
   * @param writeEscape the escaping applied to everything written out
   * @param writeNothingIfDisabled if this action widget is disabled, the JS will not be written out if true. 
   */
  public void writeInvokeEventJS(
    ActionWidget widget,
    RenderContext RTCTX,
    WriteEscape writeEscape,
    boolean writeNothingIfDisabled )
  {
    Writer out = RTCTX.getOut();

    // When the action does not render as enabled, the only output is an optional "void(0)"
    // placeholder.
    if ( isRenderActionAsEnabled( widget, RTCTX ) )
    {
      String confirmMessage = widget.getConfirmMessage();
      if ( confirmMessage != null )
      {
        writeEscape.writeEscaped( out, "if (DHTML.confirm('" );
        writeEscape.writeEscaped( out, JavaScriptRenderUtil.escapeForJavaScriptString( confirmMessage ) );
        writeEscape.writeEscaped( out, "')) " );
      }

      final ActionListener actionListener = widget.getActionListener();
      // A browser-side listener supplies its whole script. The confirm prefix still applies, but
      // the Events call, busy-cursor flag and prompt are left out.
      if (actionListener instanceof BrowserSideActionListener)
      {
        final String javascript = ((BrowserSideActionListener) actionListener).getJavascript(widget);
        writeEscape.writeEscaped(out, javascript);
      }
      else
      {
        writeEscape.writeEscaped( out, "Events." );
        writeEscape.writeEscaped( out, getInvokeEventJSMethodName() );
        writeEscape.writeEscaped( out, "('" );
        // The event id goes straight to the writer through EventRenderUtil, not through
        // writeEscape like the surrounding text.
        EventRenderUtil.writeEventIdForWidget( out, widget, ACTION_EVENT_TYPE );
        writeEscape.writeEscaped( out, "'" );
        // For an action with confirm text "Sure?" and no prompt, the full output reads if
        // (DHTML.confirm('Sure?')) Events.invokeEvent('<event id>', true), with ", false" instead
        // for a download action.
        writeEscape.writeEscaped( out, getBusyCursorParam( widget ));
        String prompt = widget.getPromptQuestion();
        if ( prompt != null )
        {
          writeEscape.writeEscaped( out, ", DHTML.prompt('" );
          writeEscape.writeEscaped( out, JavaScriptRenderUtil.escapeForJavaScriptString( prompt ) );
          writeEscape.writeEscaped( out, "', '" );
          writeEscape.writeEscaped( out, JavaScriptRenderUtil.escapeForJavaScriptString( widget.getPromptDefault() ) );
          writeEscape.writeEscaped( out, "')" );
        }
        writeEscape.writeEscaped( out, ")" );
      }
    }
    else
    {
      if ( !writeNothingIfDisabled )
      {
        writeEscape.writeEscaped( out, "void(0)" );
      }
    }
  }

  /**
   * Builds the same script as writeInvokeEventJS, but into a string. A disabled action yields ""
   * when isMenuItem is true and "void(0)" otherwise.
   */
  public String getInvokeEventJS( ActionWidget action, RenderContext RTCX, boolean isMenuItem )
  {
    if ( isRenderActionAsEnabled( action, RTCX ) )
    {
      StringBuilder js = new StringBuilder();
      String confirm = action.getConfirmMessage();
      if ( confirm != null )
      {
        js.append( "if (DHTML.confirm('" );
        js.append( JavaScriptRenderUtil.escapeForJavaScriptString( confirm ) );
        js.append( "')) " );
      }
      final ActionListener actionListener = action.getActionListener();
      if (actionListener instanceof BrowserSideActionListener)
      {
        final String javascript = ((BrowserSideActionListener) actionListener).getJavascript(action);
        js.append(javascript);
      }
      else
      {
        js.append( "Events." );
        js.append( getInvokeEventJSMethodName() );
        js.append( "('" );
        EventRenderUtil.appendEventIdForWidget( js, action, ACTION_EVENT_TYPE );
        js.append( "'" );
        js.append( getBusyCursorParam( action ) );
        String prompt = action.getPromptQuestion();
        if ( prompt != null )
        {
          js.append( ", DHTML.prompt('" );
          js.append( JavaScriptRenderUtil.escapeForJavaScriptString( prompt ) );
          js.append( "', '" );
          js.append( JavaScriptRenderUtil.escapeForJavaScriptString( action.getPromptDefault() ) );
          js.append( "')" );
        }
        js.append( ")" );
      }
      return js.toString();
    }
    else if ( isMenuItem )
    {
      return "";
    }
    return "void(0)";
  }

  /**
   * Supplies the second argument of the Events call: false for download actions and true for all
   * others.
   */
  protected String getBusyCursorParam( ActionWidget action )
  {
    return action.isDownload() ? ", false" : ", true";
  }

    /**
     * Subclasses can override this so that the generated script calls a different Events method
     * with the same arguments.
     */
    protected String getInvokeEventJSMethodName()
    {
        return "invokeEvent";
    }

  protected String getLabelWithKeyShortcut( ActionWidget action, KeyShortcutContext KSCX )
  {
    // The label is HTML-escaped before the shortcut is underlined, so whatever underlineShortcut
    // inserts is not escaped afterwards.
    String label = HTMLEscapeUtil.escape( getActionText( action ) );
    String shortcut = KSCX.getKeyShortcut( action );
    if ( shortcut != null )
    {
      label = KeyShortcutRenderUtil.underlineShortcut( label, shortcut );
    }
    return label;
  }


  protected String getActionText( ActionWidget action ) {
      return action.getLabel();
  }


  /**
   * True when the action itself is enabled, or when a ValueChildrenRenderContext asks to always
   * render actions as enabled and the widget is enabled for this render.
   */
  protected static boolean isRenderActionAsEnabled( ActionWidget actionWidget, RenderContext RTCTX )
  {
    return ( RTCTX instanceof ValueChildrenRenderContext &&
             ((ValueChildrenRenderContext)RTCTX).isAlwaysRenderActionWidgetAsEnabled() &&
             actionWidget.isWidgetEnabledForRender( RTCTX ) )
           || actionWidget.isActionEnabled();
  }

  protected WebLinkDescription buildWebLinkDescription(
          RenderContext RTCX,
          ActionWidget actionWidget ) {
    // Describes the action for test tooling under its render id, taken with a null context, and
    // the "act" event type. The description is recorded in the render context before it is
    // returned.
    WebLinkDescription el = new WebLinkDescription( actionWidget.getRenderId(null), ACTION_EVENT_TYPE);
    el.setDisabled(! actionWidget.isEnabledForRender(RTCX));
    el.setUserValue(getUserValueForTest(actionWidget));
    el.setLabel(actionWidget.getLabel());
    if (actionWidget instanceof ValueWidget) { // only set widget value if it is a value widget
      el.setValue(((ValueWidget)actionWidget).getCurrentValueAsString());
    }

    // Set icon.
    if (actionWidget.getIcon() != null) {
      el.setIcon(actionWidget.getIcon().getSource());
    }

    // If confirmMessage, mark widget as confirmtion required
    String confirmMessage = actionWidget.getConfirmMessage();
    el.setConfirmMessage(confirmMessage);
    el.setRequiresConfirmation(confirmMessage != null);

    if (actionWidget.getActionListener() instanceof JavaScriptActionListener) {
      String js = ((JavaScriptActionListener)actionWidget.getActionListener()).getJavascript(actionWidget);
      // Only a script that starts, after optional spaces, with alert(' or alert(" matches. The
      // capture runs up to the closing quote before the first closing parenthesis.
      Pattern alertPtn = Pattern.compile(" *alert\\(['\"]([^)]*)['\"]\\).*");
      Matcher alertMatcher = alertPtn.matcher(js);
      // matches() needs the whole script to fit the pattern: "alert('Saved')" gives the alert
      // message Saved, while "x(); alert('Saved')" sets none.
      if (alertMatcher.matches()) {
        el.setAlertMessage(alertMatcher.group(1));
      }
    }

    if (actionWidget instanceof ToolbarButtonWidget) {
      el.setFlags(((ToolbarButtonWidget)actionWidget).getFlags(RTCX));
    }
    RTCX.addElementDescription(el);
    return el;
  }

  /**
   * Defaults to the action text; subclasses may report a different value for tests.
   */
  protected String getUserValueForTest( ActionWidget actionWidget ) {
    return getActionText(actionWidget);
  }

  public static String getClickJS(Widget widget, RenderContext RTCX) {
    // For a widget rendered with id "save", this yields
    // DHTML.invokeElement(document.getElementById('save')).
    return "DHTML.invokeElement(document.getElementById('" + widget.getRenderId(RTCX) + "'))";
  }

  public static String getAltTextWithShortcut( String altText, String shortcut ) {
    StringBuffer buf = new StringBuffer();
    // An empty alt text returns "" even when a shortcut exists. "Save" with "Ctrl+S" gives "Save
    // (Ctrl+S)", and with no shortcut just "Save".
    if ( !StringUtils.isEmpty( altText ) ) {
      buf.append( altText );
      if ( !StringUtils.isEmpty( shortcut ) ) {
        buf.append( " (" ).append( shortcut ).append( ")" );
      }
    }
    return buf.toString();
  }

  protected final void buildOpenMenuWebDescription( RenderContext RTCX, ActionWidget button ) {
    String id = button.getRenderId(null);
    // The arrow gets its own description whose id is the button id plus "_arrow" (for "menuBtn"
    // that is "menuBtn_arrow"), and it requests a re-render of the button's view root.
    WebLinkDescription menuButtonArrowIcon =
        new WebLinkDescription(id + OPEN_MENU_ARROW_SUFFIX, ACTION_EVENT_TYPE);
    setViewRootParam(menuButtonArrowIcon, id);
    RTCX.addElementDescription(menuButtonArrowIcon);

    // when the button's own action is disabled, the button itself also gets a link description
    if (!button.isActionEnabled()) {
      // buildWebLinkDescription has already added this description to the render context; the
      // view-root parameters are set on the returned object afterwards.
      WebLinkDescription menuButton = buildWebLinkDescription(RTCX, button);
      setViewRootParam(menuButton, id);
    }
  }

  public static void setViewRootParam(WebLinkDescription elementDescription, String viewRootId) {
    // Shorthand that overrides the old view root and sends no parameter map.
    setViewRootParam(elementDescription, viewRootId, true, null);
  }

  public static void setViewRootParam(
          WebLinkDescription elementDescription, String viewRootId, boolean overrideOldViewRoot, JSONObject paramMap) {
    elementDescription.setRequestParam("renderViewRootOnly", Boolean.TRUE.toString());
    JSONObject param = new JSONObject().put("viewRootId", viewRootId);
    if (paramMap != null) {
      param.put("paramMap", paramMap);
    }
    // The request info is a one-element JSON array, for example [{"viewRootId":"menuBtn"}], and a
    // paramMap entry is added to that object only when a map is given.
    elementDescription.setRequestParam("ajaxRequestInfo", new JSONArray().put(param).toString());
    // OverrideOldViewRoot is set to "true" only when requested; otherwise this method does not set
    // it at all.
    if (overrideOldViewRoot) {
      elementDescription.setRequestParam("OverrideOldViewRoot", Boolean.TRUE.toString());
    }
  }

  /**
   * Child ActionWidgets will make button a menu button or a simple action.
   */
  protected boolean hasSubMenu(ActionWidget button) {
      return button.isDeferGeneratingChildren() || PCFElementFindUtil.hasAvailableChildWidget(button);
  }

  protected final void printCommonActionAttributes(ActionWidget action, Writer writer) {
    // isDefault gets "true" for a default action and null otherwise, and every action also gets
    // the shared focus and blur handlers.
    HTMLRenderUtil.printAttribute(writer, "isDefault", action.isDefault() ? Boolean.TRUE.toString() : null);
    HTMLRenderUtil.printAttribute(writer, "onfocus", ON_FOCUS_JS);
    HTMLRenderUtil.printAttribute(writer, "onblur", ON_BLUR_JS);
  }
}
