/*
 * Renders a verbatim widget's label as a styled message, either as nested Ext component config or
 * as a plain HTML div. In the Ext path, renderExtBegin opens a container scope and a label scope
 * inside it, but closes only the label scope; renderExtEnd closes the container. The HTML path
 * writes the label div and then registers a read-only element description for the widget. Both
 * paths pick the warning or info message class from isWarning.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.commons.smoketest.cheatsheet.WebInputDescription;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.ext.ExtRenderUtil;
import com.elnovio.pl.web.render.ext.ExtXType;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.util.HTMLEscapeUtil;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

/**
 * Renderer for Verbatim widgets.  Controls layout of verbatim elements.
 *
 */
public class VerbatimRenderer extends WidgetRenderer {

  /**
   * Must be paired with renderExtEnd, because the outer container scope opened here is still open
   * when this method returns.
   */
  protected void renderExtBegin(RenderContext context, Widget widget) {
    VerbatimWidget verbatim = (VerbatimWidget)widget;

    String label = widget.getLabel();

    context.startExtScope();
    {
      ExtRenderUtil.xType(context, ExtXType.gcontainer);
      ExtRenderUtil.noFrame(context);
      ExtRenderUtil.noBorder(context);
    }
    context.startExtScope();
    {
      ExtRenderUtil.xType(context, ExtXType.label);
      ExtRenderUtil.writeId(context, widget.getRenderId(context));
      ExtRenderUtil.labelCls(context, ((VerbatimWidget)widget).getLabelStyleClass());
      // The Ext path always HTML-escapes the label, whereas renderBegin honours isEscapeHTML.
      ExtRenderUtil.htmlSpec(context, HTMLEscapeUtil.escape(label));

      String messageStyle = verbatim.isWarning() ? "g-msg-warning" : "g-msg-info";
      ExtRenderUtil.cls(context, messageStyle);
    }
    context.endExtScope();
  }

  /**
   * Closes the container scope left open by renderExtBegin.
   */
  protected void renderExtEnd(RenderContext context, Widget widget) {
    context.endExtScope();
  }

  /**
   * The message div is written only for a non-empty label, but the element description is
   * registered in every case.
   */
  public void renderBegin(RenderContext context, Widget widget) {
    VerbatimWidget verbatim = (VerbatimWidget) widget;

    final String messageLabel = verbatim.getLabel();
    if (!StringUtils.isEmpty(messageLabel)) {
      String messageStyle = verbatim.isWarning() ? "g-msg-warning" : "g-msg-info";
      // For example, a warning widget with label style class "wide" gets the class "g-msg-warning
      // wide".
      if (verbatim.getLabelStyleClass() != null) {
        messageStyle += " " + verbatim.getLabelStyleClass();
      }
      renderMessageLabel(context, messageLabel, messageStyle, verbatim.getRenderId(context), verbatim.isEscapeHTML());
    }

    buildWebInputDescription(context, verbatim);
  }

  /**
   * Wraps the label in a div carrying the given id and class. The label is written either escaped
   * or raw, depending on escapeHTML.
   */
  protected void renderMessageLabel(RenderContext context, String messageLabel, String messageStyle, String id,
                                    boolean escapeHTML) {
    Writer out = context.getOut();
    HTMLRenderUtil.openDiv(out, id, messageStyle);
    if (escapeHTML) {
      context.writeEscaped(messageLabel);
    } else {
      context.write(messageLabel);
    }
    HTMLRenderUtil.closeDiv(out);
  }

  /**
   * Records the widget as a non-editable, enabled element that neither refreshes nor always posts.
   * Its value and user value are both the label.
   */
  public static void buildWebInputDescription(RenderContext context, VerbatimWidget verbatim) {
    WebInputDescription input = new WebInputDescription(verbatim.getRenderId(context));
    input.setValue(verbatim.getLabel());
    input.setRefreshes(false);
    input.setUserValue(verbatim.getLabel());
    input.setEditable(false);
    input.setDisabled(false);
    input.setAlwaysPost(false);
    context.addElementDescription(input);
  }
}
