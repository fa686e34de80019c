/*
 * Menu item config that acts on checked rows. It keeps its own per-row, all-rows and pick-value
 * method handles, but takes its iterator from the nearest enclosing checked-values toolbar button
 * config.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.CheckedValuesActionConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.panel.toolbar.CheckedValuesToolbarButtonWidgetConfig;

public class CheckedValuesMenuItemWidgetConfig extends MenuItemWidgetConfig implements CheckedValuesActionConfig {

  private IMethodHandle _checkedRowAction;
  private IMethodHandle _allCheckedRowsAction;
  private IMethodHandle _pickValue;

  @Override
  public String getIterator() {
    return getParentCheckedValuesButton().getIterator();
  }

  @Override
  public IMethodHandle getAllCheckedRowsAction() {
    return _allCheckedRowsAction;
  }

  @Override
  public IMethodHandle getCheckedRowAction() {
    return _checkedRowAction;
  }

  @Override
  public IMethodHandle getPickValue() {
    return _pickValue;
  }

  /**
   * Walks up the config tree to the nearest CheckedValuesToolbarButtonWidgetConfig. getIterator
   * calls straight through to the result, so this item relies on being nested under such a button.
   */
  private CheckedValuesActionConfig getParentCheckedValuesButton() {
    return PCFElementConfigFindUtil.findAncestor( this, CheckedValuesToolbarButtonWidgetConfig.class );
  }
}
