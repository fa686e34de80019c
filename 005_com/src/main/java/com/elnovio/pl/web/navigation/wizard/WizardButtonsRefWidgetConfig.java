/*
 * Holds the deserialized settings of a wizard-buttons reference: a pick-value handle, a default
 * button type and per-button shortcuts. It also holds a lazily computed static type for the pick
 * value.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.DefaultButtonType;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.lang.reflect.IType;
import gw.util.concurrent.LocklessLazyVar;

public class WizardButtonsRefWidgetConfig extends WidgetConfig {

  private IMethodHandle _pickValue;
  private DefaultButtonType _defaultButton;
  private String cancelShortcut;
  private String finishShortcut;

  public IMethodHandle getPickValue() { return _pickValue; }

  public IType getPickValueType() { return _pickValueType.get(); }

  public DefaultButtonType getDefaultButton() {
    return _defaultButton;
  }

  public String getCancelShortcut() {
    return cancelShortcut;
  }

  public String getFinishShortcut() {
    return finishShortcut;
  }

  /**
   * Computed on first get and kept out of serialization. It yields a type only for Gosu handles,
   * taking their expression type; other handles, or no handle at all, give null.
   */
  private transient LocklessLazyVar<IType> _pickValueType = new LocklessLazyVar<IType>() {
    @Override
    protected IType init() {
      if ( _pickValue instanceof GosuMethodHandle ) {
        return ( (GosuMethodHandle) _pickValue ).getExpressionTypeIfExpression();
      } else {
        return null;
      }
    }
  };
}
