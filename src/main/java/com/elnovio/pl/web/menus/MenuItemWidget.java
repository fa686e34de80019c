/*
 * An action widget for a menu item. It passes its picker listener down to delegate children,
 * including ones added later, without overwriting a listener a child already has. Its action
 * listener can be suppressed by a flag or replaced by a custom listener. It reports a checked
 * state from a config expression and caches whether it sits inside a flattened MenuContainer.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.LocationGroupMenuItemWidget;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.widget.MenuContainer;

public class MenuItemWidget<T extends MenuItemWidgetConfig> extends ActionWidget<T> implements PickerListenerDelegate, IMinimizableWidgetWithIcon<T>
{

  public MenuItemWidget(T config) {
    super(config);
  }

  @Override
  public PickerListener getPickerListener() {
    return this._pickerListener;
  }

  @Override
  public void setPickerListener(PickerListener pickerListener) {
    this._pickerListener = pickerListener;

    for(int i = 0; i < this.getNumChildren(); ++i) {
      this.copyPickerListenerToChild(this.getChild(i));
    }
  }

  @Override
  protected void addToChildren(PCFElement child, int index) {
    super.addToChildren(child, index);

    this.copyPickerListenerToChild(child);
  }

  private void copyPickerListenerToChild(PCFElement child) {
    if(this._pickerListener != null && child instanceof PickerListenerDelegate) {
      PickerListenerDelegate delegate = (PickerListenerDelegate)child;

      if(delegate.getPickerListener() == null) {
        delegate.setPickerListener(this._pickerListener);
      }
    }

  }

  @Override
  public ActionListener getActionListener() {
    // The disable flag takes priority over the custom listener, which takes priority over the
    // inherited listener. So disableActionListener still yields null even after setCustomAction
    // has been called.
    if(this.getFlag(PCFElementFlag.DISABLE_ACTION_LISTENER)) {
      return null;
    } else if(this._customActionListener != null) {
        return this._customActionListener;
    } else {
      return super.getActionListener();
    }
  }

  public void disableActionListener() {
    this.setFlag(PCFElementFlag.DISABLE_ACTION_LISTENER, true);
  }

  public void setCustomAction(ActionListener action) {
    this._customActionListener = action;
  }

  public boolean isChecked() {
    IMethodHandle handler = ((MenuItemWidgetConfig)this.getConfig()).getChecked();
    // The item counts as checked only when the expression returns Boolean.TRUE; a missing
    // expression, a null result or any other value gives false.
    return handler != null && Boolean.TRUE.equals(handler.invoke(this));
  }

  public boolean isFlattened() {
    // The result is computed once and cached in the Boolean field, so a later change of parent is
    // not reflected.
    if(this._flattened == null) {
      this._flattened = this.checkIsFlattened();
    }

    return this._flattened;
  }

  private boolean checkIsFlattened() {
    if (this instanceof MenuContainer) {
      return ((MenuContainer)this).isFlatten();
    } else {
      PCFElement parent = this.getParent();
      return this.checkIsFlattened(parent);
    }
  }

  /**
   * The walk passes through MenuItemSetRefWidget, MenuItemSetWidget and
   * LocationGroupMenuItemWidget ancestors, and the first MenuContainer it reaches decides the
   * result. Any other ancestor, or a null parent, gives false.
   */
  private boolean checkIsFlattened(PCFElement parent) {
    if (parent instanceof MenuContainer) {
      return ((MenuContainer)parent).isFlatten();
    }  else if (!(parent instanceof MenuItemSetRefWidget) &&
                !(parent instanceof MenuItemSetWidget) &&
                !(parent instanceof LocationGroupMenuItemWidget)) {
      return false;
    } else {
      return checkIsFlattened(parent.getParent());
    }
  }

  private PickerListener _pickerListener;
  private ActionListener _customActionListener;
  private Boolean _flattened;
}
