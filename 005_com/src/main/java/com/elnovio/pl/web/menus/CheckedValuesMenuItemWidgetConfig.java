/*
 * Config for a menu item that acts on checked rows. It stores three method handles of its own (the
 * per-row action, the all-checked-rows action and the pick value) and answers the element type,
 * iterator element name and iterator by asking its CheckedValuesToolbarButtonWidgetConfig
 * ancestor. The pick value's type is worked out lazily from the pick value handle and kept after
 * the first computation.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.CheckedValuesActionConfig;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.panel.toolbar.CheckedValuesToolbarButtonWidgetConfig;

import gw.lang.reflect.IType;
import gw.util.concurrent.LocklessLazyVar;

public class CheckedValuesMenuItemWidgetConfig extends MenuItemWidgetConfig implements CheckedValuesActionConfig {
  private IMethodHandle _checkedRowAction;
  private IMethodHandle _allCheckedRowsAction;
  private IMethodHandle _pickValue;

  /**
   * Transient and lazy: it is computed on the first get, and yields null whenever _pickValue is
   * not a GosuMethodHandle, for example when no pick value was configured.
   */
  private transient LocklessLazyVar<IType> _pickValueType = new LocklessLazyVar<IType>() {
    @Override
    protected IType init() {
      if (_pickValue instanceof GosuMethodHandle) {
        return ((GosuMethodHandle) _pickValue).getExpressionTypeIfExpression();
      }
      return null;
    }
  };

  @Override
  public IType getElementType() {
    return getParentCheckedValuesButton().getElementType();
  }

  @Override
  public String getIteratorElementName() {
    return getParentCheckedValuesButton().getIteratorElementName();
  }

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

  @Override
  public IType getPickValueType() {
    return _pickValueType.get();
  }

  /**
   * The ancestor search runs on every call with no caching, so each of the three delegating
   * getters walks up the config tree each time.
   */
  private CheckedValuesActionConfig getParentCheckedValuesButton() {
    return PCFElementConfigFindUtil.findAncestor(this, CheckedValuesToolbarButtonWidgetConfig.class);
  }
}
