/*
 * Holds the expressions and listener that TreeViewWidget evaluates: the root value, the
 * per-element label, the element value setter, the click listener with its canClick guard, the
 * select-on-enter check, and a flag for keeping expansion state across refreshes.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetConfig;

public class TreeViewWidgetConfig extends WidgetConfig implements GeneratesClassCode
{
  /**
   * A null value expression gives a null root.
   */
  private IMethodHandle _value;
  @SuppressWarnings( {"UnusedDeclaration"} )
  private String _elementType;
  private IMethodHandle _elementLabel;
  private ActionListener _onClickElement;
  /**
   * When null, every element passes the canClick part of the clickability check.
   */
  private IMethodHandle _canClickElement;
  private IMethodHandle _selectElementOnEnter;
  /**
   * The widget invokes this without a null check.
   */
  private IMethodHandle _elementValueSetter;
  private boolean _preserveExpansionStateOnRefresh;

  public IMethodHandle getElementLabel()
  {
    return _elementLabel;
  }

  public ActionListener getOnClickElement()
  {
    return _onClickElement;
  }

  public IMethodHandle getElementValueSetter()
  {
    return _elementValueSetter;
  }

  public IMethodHandle getCanClickElement()
  {
    return _canClickElement;
  }

  public IMethodHandle getSelectElementOnEnter()
  {
    return _selectElementOnEnter;
  }

  public IMethodHandle getValue()
  {
    return _value;
  }

  public boolean isPreserveExpansionStateOnRefresh()
  {
    return _preserveExpansionStateOnRefresh;
  }
}
