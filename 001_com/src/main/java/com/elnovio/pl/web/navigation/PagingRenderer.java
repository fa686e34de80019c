package com.elnovio.pl.web.navigation;

import com.elnovio.commons.smoketest.cheatsheet.WebInputDescription;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.action.ActionRenderer;
import com.elnovio.pl.web.action.KeyShortcutHandler;
import com.elnovio.pl.web.action.KeyShortcutScope;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.WriteEscape;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

/**
 * Paging controls: "up", "down", "back", and "forward" links.
 */
public class PagingRenderer extends WidgetRenderer {

  ////////////////////////////////////
  // Constants
  ////////////////////////////////////

  private static final String PREV_SHORTCUT = "AltLeft";
  /**
   * Shortcut names handed to registerKeyShortcut. Only enabled links register them, so a disabled
   * direction has no active key.
   */
  private static final String NEXT_SHORTCUT = "AltRight";
  private static final String PARENT_SHORTCUT = "AltUp";
  private static final String CHILD_SHORTCUT = "AltDown";

  /**
   * Reads the submitted page command or index for this paging widget and, if present,
   * queues an action event for the widget.
   *
   * @param context the value update context
   * @param widget the paging widget
   * @param parentEditable whether the parent is editable
   */
  public void updateValue(ValueUpdateContext context, Widget widget, Boolean parentEditable) {
    PagingWidget pagingWidget = (PagingWidget) widget;

    // This id must equal the name of the hidden input written in renderBegin, or the submitted
    // value is never found.
    String renderId = pagingWidget.getRenderId(null);
    // Holds "parent", "child" or a decimal page index, as set by the link JavaScript before the
    // refresh.
    String pageIndex = context.getParameterValue(renderId);
    // if the parameter is not set, this input has not been altered, so nothing has to be done
    if (!StringUtils.isEmpty(pageIndex)) {
      // store the ActionEvent in the context
      ActionEvent event = new ActionEvent(widget, /* not a shortcut */ false, pageIndex);
      // The string is passed on unparsed; PagingActionListener decides whether it is a command or
      // an index.
      context.queueEvent(event);
    }
  }

  ////////////////////////////////////
  // WidgetRenderer methods
  ////////////////////////////////////

  protected void renderBegin(RenderContext context, Widget widget) {
    PagingWidget pagingWidget = (PagingWidget) widget;

    Writer out = context.getOut();

    String renderId = pagingWidget.getRenderId(context);
    // The container id is the render id plus "_container", which keeps it distinct from the hidden
    // input that uses the bare render id.
    HTMLRenderUtil.openDiv(out, renderId + "_container", "drilldownControls");

    // print the hidden input control
    HTMLRenderUtil.printStartTag(context.getOut(), "input",
            new String[][]{
                    {"type", "hidden"},
                    {"name", renderId},
                    {"id", renderId},
            });

    // register for smoke test use
    WebInputDescription input = new WebInputDescription(renderId);
    context.addElementDescription(input);

    // previous link
    int prevIndex = pagingWidget.getPreviousVisitableIndex();
    // A negative index means there is no visitable previous page. The link is then an inert span
    // with the "Off" class and no shortcut.
    printPageLink(out, prevIndex >= 0 ? "drilldownPrevOn" : "drilldownPrevOff", PLDisplayKeys.Java_LayoutUtil_PrevLinkAltText.localize(), prevIndex, renderId, PREV_SHORTCUT, pagingWidget, context);

    // next link
    int nextIndex = pagingWidget.getNextVisitableIndex();
    printPageLink(out, nextIndex >= 0 ? "drilldownNextOn" : "drilldownNextOff", PLDisplayKeys.Java_LayoutUtil_NextLinkAltText.localize(), nextIndex, renderId, NEXT_SHORTCUT, pagingWidget, context);

    // parent and child links
    if (pagingWidget.isHierarchical()) {
      // parent link
      printPageLink(out, pagingWidget.hasParentLink() ? "drilldownParent" : "drilldownParentOff", PLDisplayKeys.Java_LayoutUtil_ParentLinkAltText.localize(), "parent", pagingWidget.hasParentLink(), renderId, PARENT_SHORTCUT, pagingWidget, context);

      // child link
      printPageLink(out, pagingWidget.hasChildLink() ? "drilldownChild" : "drilldownChildOff", PLDisplayKeys.Java_LayoutUtil_ChildLinkAltText.localize(), "child", pagingWidget.hasChildLink(), renderId, CHILD_SHORTCUT, pagingWidget, context);
    }

    HTMLRenderUtil.closeDiv(out);
  }

  ////////////////////////////////////
  // Instance methods
  ////////////////////////////////////

  /**
   * Prints a non-numbered page link: child or parent.
   *
   * @param out the output writer
   * @param styleClass the css style class
   * @param altText the alt text
   * @param pageCommand the page command, either "parent" or "child"
   * @param enabled <code>true</code> if this link is enabled
   * @param renderId the render id
   * @param shortcut the shortcut key if the link is enabled
   * @param pagingWidget the paging widget
   * @param context the render context
   */
  private void printPageLink(Writer out, String styleClass, String altText, String pageCommand, boolean enabled, String renderId, String shortcut, PagingWidget pagingWidget, RenderContext context) {
    // A disabled link prints no onclick handler and registers no shortcut.
    if (enabled) {
      // build JavaScript to set the command value and refresh the page
      String js = JavaScriptRenderUtil.getSetAndRefreshJavaScript(renderId, JavaScriptRenderUtil.stringLiteral(pageCommand));
      printPageLink(js, pagingWidget, context, shortcut, altText, out, styleClass);
    }
    else {
      HTMLRenderUtil.printStartTag(out, "span", "title", altText, "class", "titlebarIcon " + styleClass);
      HTMLRenderUtil.printEndTag(out, "span");
    }
  }

  /**
   * Prints a numbered page link.
   *
   * @param out the output writer
   * @param styleClass the css style class
   * @param altText the alt text
   * @param pageIndex the page index
   * @param renderId the render id
   * @param shortcut the shortcut key if the link is enabled
   * @param pagingWidget the paging widget
   * @param context the render context
   */
  private void printPageLink(Writer out, String styleClass, String altText, int pageIndex, String renderId, String shortcut, PagingWidget pagingWidget, RenderContext context) {
    // The index is written as a decimal string, for example 3 becomes "3", so that
    // Integer.parseInt in PagingActionListener can read it back.
    if (pageIndex >= 0) {
      // build JavaScript to set the command value and refresh the page
      String js = JavaScriptRenderUtil.getSetAndRefreshJavaScript(renderId, Integer.toString(pageIndex));
      printPageLink(js, pagingWidget, context, shortcut, altText, out, styleClass);
    }
    else {
      HTMLRenderUtil.printStartTag(out, "span", "title", altText, "class", "titlebarIcon " + styleClass);
      HTMLRenderUtil.printEndTag(out, "span");
    }
  }

  /**
   * Registers a key shortcut running the given JavaScript and prints an enabled, clickable link.
   */
  private void printPageLink(final String js, final PagingWidget pagingWidget, RenderContext context, String shortcut, String altText, Writer out, String styleClass) {
    KeyShortcutHandler paginationHandler = new KeyShortcutHandler() {
      public void writeInvokeEventJS(RenderContext context, WriteEscape escape) {
        escape.writeEscaped(context.getOut(), js);
      }

      public boolean isActionRendered(RenderContext context) {
        return true;
      }

      public boolean isMenuShortcut(RenderContext context) {
        return false;
      }

      public KeyShortcutScope getShortcutScope() {
        return pagingWidget.getShortcutScope();
      }

      public String getRenderId(RenderContext context) {
        return pagingWidget.getRenderId(context);
      }
    };
    // Registration must come before the lookup, because getKeyShortcut resolves the key for this
    // handler.
    context.registerKeyShortcut(shortcut, paginationHandler);
    String shortcutKey = context.getKeyShortcut(paginationHandler);
    // If no key is resolved, the tooltip keeps the plain alt text.
    if (shortcutKey != null) {
      altText = ActionRenderer.getAltTextWithShortcut(altText, shortcutKey);
    }
    // Clicking runs the same JavaScript as the shortcut, so the mouse and the key produce the same
    // submitted value.
    HTMLRenderUtil.printStartTag(out, "span", "onclick", "javascript:" + js, "title", altText, "class", "titlebarIcon " + styleClass);
    HTMLRenderUtil.printEndTag(out, "span");
  }

}
