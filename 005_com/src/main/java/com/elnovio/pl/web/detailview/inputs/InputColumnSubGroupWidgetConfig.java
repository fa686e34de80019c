package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.action.icon.WidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class InputColumnSubGroupWidgetConfig extends WidgetWithIconConfig {
  /*The label on the header of this subgroup.*/
  private IMethodHandle _label;
  /*Flag to indicate if the standard Label style should be used for this subgroup.*/
  private boolean _useStandardInputLabelStyle;

  /**
   * Null when no label is configured; the widget then reports an empty label.
   */
  public IMethodHandle getLabel() {
    return _label;
  }

  /**
   * Read by the renderer to add gw-use-standard-label-style.
   */
  public boolean isUseStandardInputLabelStyle() {
    return _useStandardInputLabelStyle;
  }

}
