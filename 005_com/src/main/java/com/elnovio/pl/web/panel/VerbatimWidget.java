/*
 * Runtime widget for verbatim text; it evaluates the label and passes the escape, style class and
 * warning settings through from its config.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.Widget;

public class VerbatimWidget <T extends VerbatimWidgetConfig>
    extends Widget<T>
{

  public VerbatimWidget(T config)
  {
    super(config);
  }

  /**
   * Evaluates the label expression against this widget. A missing expression and a null result
   * both give an empty string, so callers never get null.
   */
  @Override
  public String getLabel() {
    IMethodHandle label = getConfig().getLabel();
    if (label == null) {
      return "";
    }
    else {
      Object labelValue = label.invoke(this);
      return labelValue == null ? "" : labelValue.toString();
    }
  }


  public boolean isEscapeHTML()
  {
    return getConfig().isEscapeHTML();
  }

  public String getLabelStyleClass()
  {
    return getConfig().getLabelStyleClass();
  }

  public boolean isWarning() {
    return getConfig().isWarning();
  }

}
