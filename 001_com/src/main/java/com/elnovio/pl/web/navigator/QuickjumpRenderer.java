/*
 * Renders the quickjump text field and its Go button as HTML, and turns their browser events back
 * into server events. renderBegin opens a container div and writes an input showing a localized
 * prompt with a shortcut hint, then a button span; renderEnd closes the div. updateValue queues a
 * QuickjumpWidgetEvent carrying the typed text when the request's event source is the field or the
 * button id. renderBegin also registers descriptions of the field and the button with the render
 * context.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.commons.smoketest.cheatsheet.WebInputDescription;
import com.elnovio.commons.smoketest.cheatsheet.WebLinkDescription;
import com.elnovio.commons.smoketest.cheatsheet.WebQuickjumpLinkDescription;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.render.HttpEventInfo;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.WriteEscape;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.JavaScriptRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

public class QuickjumpRenderer extends WidgetRenderer {

  /**
   * renderBegin replaces %shortcut% with the widget's key shortcut. For shortcut Q the hint is "
   * (Alt+Q)"; with no shortcut it becomes " (Alt+)".
   */
  private static final String SHORTCUT_TEXT = " (Alt+%shortcut%)";
  /**
   * Appended to the field's render id to form the Go button id. The onclick span id is written
   * with a literal "Button", which must stay equal to this value for updateValue's check to match.
   */
  private static final String GO_BUTTON_SUFFIX = "Button";

  @Override
  public void updateValue(ValueUpdateContext context, Widget widget, Boolean parentEditable) {
    HttpEventInfo eventInfo = context.getHttpEventInfo();
    String renderId = widget.getRenderId(null);
    // Accepts the event whether the source is reported as the field id or the button id. Either
    // way the event parameter is the field's text, so both paths reach the same
    // QuickjumpWidgetEvent.
    if (renderId.equals(eventInfo.getEventSource())  ||
        (renderId + GO_BUTTON_SUFFIX).equals(eventInfo.getEventSource())) {
      QuickjumpWidgetEvent event = new QuickjumpWidgetEvent(widget, eventInfo.getEventParam());
      context.queueEvent(event);
    }
  }


  @Override
  protected void renderBegin(RenderContext context, Widget widget) {
    Writer out = context.getOut();
    HTMLRenderUtil.openDiv(out, widget.getRenderId(context) + "_container", "navigator");

    String renderId = widget.getRenderId(context);

    // Fill in onKeyDown property
    String onKeyDown = "MakeAutoCompleter('" + renderId + "', '" + renderId + "', true, true);";
    // Key code 13 is Enter. It invokes the event with the field's own id as source and its current
    // text as parameter.
    String onKeyPress = "if(event.keyCode == 13) Events.invokeEvent(this.id, true, this.value)";
    String shortcut = context.getKeyShortcut((QuickjumpWidget)widget);
    // A missing shortcut is treated as empty so the replacement below never receives null.
    if (shortcut == null) {
        shortcut = "";
    }
    // For prompt P and shortcut Q the initial field value is "P (Alt+Q)". The same string is what
    // onFocus clears and onBlur restores.
    String defaultText = PLDisplayKeys.Web_QuickJump.localize() + SHORTCUT_TEXT.replaceAll("%shortcut%", shortcut);

    HTMLRenderUtil.printTagPrefix(out, "input");
    HTMLRenderUtil.printAttribute(out, "type", "text");
    HTMLRenderUtil.printAttribute(out, "name", renderId);
    HTMLRenderUtil.printAttribute(out, "id", renderId);
    HTMLRenderUtil.printAttribute(out, "value", defaultText);

    // On focus the field is cleared only if it still shows exactly the prompt text, so typed input
    // survives refocusing. Autocompletion is then attached and the whole text selected.
    HTMLRenderUtil.printAttribute(out, "onFocus", new StringBuilder()
            .append("DHTML.clearValueIfEqual(")
            .append(JavaScriptRenderUtil.stringLiteral(renderId)).append(", ").append(JavaScriptRenderUtil.stringLiteral(defaultText)).append("); ")
            .append("MakeAutoCompleter('").append(renderId).append("', '").append(renderId).append("', true, true);")
            .append("DHTML.selectAllText(").append(JavaScriptRenderUtil.stringLiteral(renderId)).append(")")
            .toString());
    // Restores the prompt only when the field is left empty.
    HTMLRenderUtil.printAttribute(out, "onBlur", "DHTML.setValueIfEmpty(" + JavaScriptRenderUtil.stringLiteral(renderId) + ", "
            + JavaScriptRenderUtil.stringLiteral(defaultText) + ")");
    HTMLRenderUtil.printAttribute(out, "style", "color:gray");
    HTMLRenderUtil.printAttribute(out, "onKeyDown", onKeyDown);
    HTMLRenderUtil.printAttribute(out, "onKeyPress", onKeyPress);
    HTMLRenderUtil.printAttribute(out, "class", "navigator_field");
    HTMLRenderUtil.printAttribute(out, "autocomplete", "off");
    HTMLRenderUtil.printTagSuffix(out);

    HTMLRenderUtil.printTagPrefix(out, "span");
    HTMLRenderUtil.printAttribute(out, "class", "button");
    HTMLRenderUtil.printAttribute(out, "onmouseenter", "if(window.DHTML) {DHTML.buttonEnter(this)}");
    HTMLRenderUtil.printAttribute(out, "onmouseleave", "if(window.DHTML) {DHTML.buttonLeave(this)}");
    HTMLRenderUtil.printAttribute(out, "onmousedown", "if(window.DHTML) {DHTML.buttonPress(this)}");
    HTMLRenderUtil.printAttribute(out, "onmouseup", "if(window.DHTML) {DHTML.buttonRelease(this)}");
    HTMLRenderUtil.printAttribute(out, "id", renderId + "Button");
    // Reads the field's value by id and sends it with the field id as source, so clicking Go takes
    // the same path as pressing Enter.
    HTMLRenderUtil.printAttribute(out, "onclick", "Events.invokeEvent(\"" +
            renderId + "\", true, DHTML.getElementById(\"" + renderId + "\").value)");
    HTMLRenderUtil.printTagSuffix(out);

    HTMLRenderUtil.openSpan(out, null, "button_left");
    HTMLRenderUtil.closeSpan(out);
    HTMLRenderUtil.openSpan(out, renderId + GO_BUTTON_SUFFIX + "Link", "button_link");
    context.write("Go");
    HTMLRenderUtil.closeSpan(out);
    HTMLRenderUtil.openSpan(out, null, "button_right");
    HTMLRenderUtil.closeSpan(out);

    HTMLRenderUtil.closeSpan(out);

    WebInputDescription input = new WebInputDescription(widget.getRenderId(context));
    input.setEditable(true);
    context.addElementDescription(input);

    // The button description is keyed by the button id and also given the field's id.
    WebLinkDescription goButton = new WebQuickjumpLinkDescription(widget.getRenderId(context) + GO_BUTTON_SUFFIX, "act", widget.getRenderId(context));
    context.addElementDescription(goButton);
  }

  @Override
  protected void renderEnd(RenderContext context, Widget widget) {
    HTMLRenderUtil.closeDiv(context.getOut());
  }

  /**
   * Invoking the widget's event from script only moves focus to the text field; it submits
   * nothing.
   */
  public void writeInvokeEventJS(QuickjumpWidget widget, RenderContext context, WriteEscape escape) {
    context.write("DHTML.getElementById(" + JavaScriptRenderUtil.stringLiteral(widget.getRenderId(context)) + ").focus();");
  }
}
