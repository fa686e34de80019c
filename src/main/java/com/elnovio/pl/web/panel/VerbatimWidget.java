/*
 * Widget for fixed message text: it evaluates the configured label expression against itself and
 * exposes the label style class and warning flag straight from its config.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.widget.Widget;

public class VerbatimWidget<T extends VerbatimWidgetConfig> extends Widget<T> {
  public VerbatimWidget(T config) {
    super(config);
  }

  @Override
  public String getLabel() {
    // The label is an expression handle evaluated with this widget as context, then converted to a
    // string or null.
    return ExpressionUtil.asStringOrNull(getConfig().getLabel(), this);
  }

  public  String getLabelStyleClass(){
    return getConfig().getLabelStyleClass();
  }

  public boolean isWarning() {
    return getConfig().isWarning();
  }
}
