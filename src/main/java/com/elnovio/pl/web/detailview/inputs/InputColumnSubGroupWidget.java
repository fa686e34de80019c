/*
 * A sub-group inside an input column. Its label is the configured label expression evaluated
 * against this widget and converted by asStringOrEmpty, and its standard-label-style flag is read
 * straight from its config. Both values feed InputColumnSubGroupWidgetRenderer.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.Widget;

/**
 * Widget that provides content-rendering support for a DetailViewWidget InputColumn AssocBlock's InputColumnSubGroup
 * block.
 */
public class InputColumnSubGroupWidget<T extends InputColumnSubGroupWidgetConfig> extends Widget<T> implements
        IWidgetWithIcon<T> {
  public InputColumnSubGroupWidget(T config) {
    super(config);
  }

  @Override
  public String getLabel() {
    IMethodHandle handler = getConfig().getLabel();
    return ExpressionUtil.asStringOrEmpty(handler, this);
  }

  public boolean isUseStandardInputLabelStyle() {
    return getConfig().isUseStandardInputLabelStyle();
  }

}
