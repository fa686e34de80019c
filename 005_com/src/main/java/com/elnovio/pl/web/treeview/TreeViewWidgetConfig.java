/*
 * Holds a tree view's configured expressions and flags. These are the root value expression, the
 * label, click, can-click and select-on-enter handles, the element value setter, and two booleans.
 * TreeViewWidget reads these getters each time it evaluates a node or the root. Several handles
 * are optional, and the widget treats null as not configured.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetConfig;

public class TreeViewWidgetConfig extends WidgetConfig implements GeneratesClassCode
{
  private IMethodHandle _value;
  /**
   * Exposed to callers through TreeViewWidget.isEntireTreeAtClient.
   */
  private boolean _entireTreeAtClient;
  private String _elementType;
  private IMethodHandle _elementLabel;
  private ActionListener _onClickElement;
  private IMethodHandle _canClickElement;
  private IMethodHandle _selectElementOnEnter;
  private IMethodHandle _elementValueSetter;
  /**
   * When true, TreeViewWidget keeps a TreeNodeExpansionState and reapplies it, by data key, to
   * each new root instance.
   */
  private boolean _preserveExpansionStateOnRefresh;

  public IMethodHandle getElementLabel() {
    return _elementLabel;
  }

  public ActionListener getOnClickElement() {
    return _onClickElement;
  }

  public IMethodHandle getElementValueSetter() {
    return _elementValueSetter;
  }

  public IMethodHandle getCanClickElement() {
    return _canClickElement;
  }

  public IMethodHandle getSelectElementOnEnter() {
    return _selectElementOnEnter;
  }

  public IMethodHandle getValue() {
    return _value;
  }

  public boolean isEntireTreeAtClient() {
    return _entireTreeAtClient;
  }

  public boolean isPreserveExpansionStateOnRefresh() {
    return _preserveExpansionStateOnRefresh;
  }
}
