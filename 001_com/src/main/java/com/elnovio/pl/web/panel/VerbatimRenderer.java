/*
 * Renders a verbatim widget: when its label is non-empty it writes a div holding the label, styled
 * as a warning or as info. In every case it then registers a read-only input description under the
 * widget's render id with the context.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.commons.smoketest.cheatsheet.WebInputDescription;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class VerbatimRenderer extends WidgetRenderer
{
  @Override
  public void renderBegin(RenderContext context, Widget widget)
  {
    final VerbatimWidget verbatim = (VerbatimWidget) widget;

    String messageLabel = verbatim.getLabel();
    if (!StringUtils.isEmpty(messageLabel))
    {
      // E.g. a warning with label style class "big" gives "warning big"; with no class it is just
      // "warning" or "info".
      String messageStyle = verbatim.isWarning() ? "warning" : "info";
      if( verbatim.getLabelStyleClass() != null ) {
        messageStyle += " " + verbatim.getLabelStyleClass();
      }

      renderMessageLabel(context, messageLabel, messageStyle, verbatim.getRenderId(context), verbatim.isEscapeHTML());
    }

    buildWebInputDescription(context, verbatim);
  }

  protected void renderMessageLabel(RenderContext context, String messageLabel, String messageStyle, String id, boolean escapeHTML)
  {
    final Writer out = context.getOut();
    HTMLRenderUtil.openDiv(out, id, messageStyle);

    // With escaping on the label is written escaped; with it off the label is written as raw
    // markup.
    if (escapeHTML)
    {
      context.writeEscaped(messageLabel);
    } else
    {
      context.write(messageLabel);
    }

    HTMLRenderUtil.closeDiv(out);
  }

  /**
   * Added even when the label is empty; value and user value are both the label, and the input is
   * not editable, does not refresh and is not always posted.
   */
  public static void buildWebInputDescription(RenderContext context, VerbatimWidget verbatim)
  {
    final WebInputDescription input = new WebInputDescription(verbatim.getRenderId(context));

    input.setValue(verbatim.getLabel());
    input.setRefreshes(false);

    input.setUserValue(verbatim.getLabel());
    input.setEditable(false);
    //hard code disabled to false
    input.setDisabled(false);
    input.setAlwaysPost(false);

    context.addElementDescription(input);
  }
}
