/*
 * Renders one info bar element as a link body: an optional icon, the escaped label, any value
 * icons, then the escaped value in a span. getUserValueForTest builds a plain-text form for tests
 * that joins the label and value with a single space.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.LinkRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.WebImage;

import java.io.Writer;

import org.apache.commons.lang.StringUtils;

public class InfoBarElementRenderer extends LinkRenderer {
  @Override
  protected void printLinkBody(RenderContext context, ActionWidget action, String labelWithShortcut) {
    InfoBarElementWidget infoBarElement = (InfoBarElementWidget) action;
    String elementValue = infoBarElement.getValue();
    String[] valueIcons = infoBarElement.getValueIconFileNames();

    Writer out = context.getOut();
    WebImage icon = infoBarElement.getIcon();
    if (icon != null) {
      icon.printTag(out, null, null);
    }

    if (!StringUtils.isEmpty(labelWithShortcut)) {
      HTMLRenderUtil.openSpan(out, null);
      context.writeEscaped(labelWithShortcut);
      HTMLRenderUtil.closeSpan(out);
      // The non-breaking space after the label is written only when a value or value icons follow,
      // so a label on its own has no trailing space.
      if (!StringUtils.isEmpty(elementValue) || valueIcons != null) {
        context.write("&nbsp;");
      }
    }

    if (valueIcons != null) {
      for (String valueIcon : valueIcons) {
        WebImage.renderImage(out, WebImage.getFullSrcForImage(valueIcon), null, null);
      }
    }

    if (!StringUtils.isEmpty(elementValue)) {
      // The value span's class is the action's style class plus "_val", so the style class
      // "infoBar" gives "infoBar_val".
      HTMLRenderUtil.openSpan(out, null, action.getStyleClass() + "_val");
      context.writeEscaped(elementValue);
      HTMLRenderUtil.closeSpan(out);
    }
  }

  @Override
  protected String getUserValueForTest(ActionWidget actionWidget) {
    // The test value leaves out icons. A label "Status" with the value "Open" gives "Status Open",
    // and either part alone gives just that part.
    StringBuffer buffer = new StringBuffer();
    String actionText = getActionText(actionWidget);
    String value = ((InfoBarElementWidget) actionWidget).getValue();
    
    // the additional space after the label
    if (!StringUtils.isEmpty(actionText)) {
      buffer.append(actionText);
      if (!StringUtils.isEmpty(value)) {
        buffer.append(" ");
      }
    }

    if (!StringUtils.isEmpty(value)) {
      buffer.append(value);
    }
    return buffer.toString();
  }
}
