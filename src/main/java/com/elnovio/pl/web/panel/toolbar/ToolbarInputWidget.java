/*
 * An input widget for toolbars whose editability comes only from its own editable expression.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.detailview.inputs.InputWidget;

public class ToolbarInputWidget<T extends ToolbarInputWidgetConfig> extends InputWidget<T>
{
  public ToolbarInputWidget(T config)
  {
    super(config);
  }
  
  @Override
  public boolean getEditableValue(Boolean parentEditable)
  {
    // parentEditable is ignored: no expression means editable, and an expression returning null or
    // false makes it read-only.
    return getEditableExpression() == null || Boolean.TRUE.equals(getEditableExpression().invoke(this));
  }
}
