package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.icon.IMinimizableWidgetWithIcon;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.LocationGroupMenuItemWidget;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.widget.MenuContainer;

public class MenuItemWidget<T extends MenuItemWidgetConfig> extends ActionWidget<T>
                                                            implements PickerListenerDelegate, IMinimizableWidgetWithIcon<T>
{
  private PickerListener _pickerListener;
  private ActionListener _customActionListener;
  /**
   * Cached result of checkIsFlattened; null until first requested.
   */
  private Boolean _flattened;

  private boolean _disableActionListener = false;

  public MenuItemWidget( T config )
  {
    super( config );
  }

  public PickerListener getPickerListener() {
    return _pickerListener;
  }

  /**
   * Existing children get the listener now. Children added later receive it through addToChildren.
   */
  public void setPickerListener(PickerListener pickerListener) {
    _pickerListener = pickerListener;
    for (int i = 0; i < getNumChildren(); i++) {
      PCFElement child = getChild(i);
      copyPickerListenerToChild(child);
    }
  }

  @Override
  protected void addToChildren(PCFElement child, int index) {
    super.addToChildren(child, index);
    copyPickerListenerToChild(child);
  }

  private void copyPickerListenerToChild(PCFElement child) {
    // Children that already have a listener keep it. A null listener here propagates nothing.
    if (_pickerListener != null && child instanceof PickerListenerDelegate) {
      PickerListenerDelegate childPickerListenerDelegate = (PickerListenerDelegate) child;
      if (childPickerListenerDelegate.getPickerListener() == null) {
        childPickerListenerDelegate.setPickerListener(_pickerListener);
      }
    }
  }

  @Override
  public ActionListener getActionListener() {
    // Precedence: the disable flag beats a custom listener, and a custom listener beats the
    // inherited one.
    if( getFlag( PCFElementFlag.DISABLE_ACTION_LISTENER ) ) {
      return null;
    }
    if( _customActionListener != null ) {
      return _customActionListener;
    }
    return super.getActionListener();
  }

  /**
   * Flag that the server should ignore the action click event that the client posted.
   */
  public void disableActionListener() {
    // Only sets the flag, which makes getActionListener return null. Nothing here clears the flag
    // again.
    setFlag( PCFElementFlag.DISABLE_ACTION_LISTENER, true );
  }

  /**
   * True when any ancestor matches the accelerated menu actions criteria.
   */
  public boolean isUsingAcceleratedMenuActionRenderer()
  {
    // Check if there's an accelerated menu actions widget up above.
    return PCFElementFindUtil.findAncestorByCriteria( this, PCFElementByClassCriteria.ACCELERATED_MENU_ACTIONS_WIDGET ) != null;
  }

  /**
   * @return True if the nearest ancestor that is either an instance of containingClass or an ActionWidget
   * is an instance of containingClass.
   */
  private boolean isTopActionWidgetUnder( Class containingClass ) {
    // Starts at the parent, so this widget itself is never tested. The first ActionWidget that is
    // not a containingClass ends the walk with false.
    PCFElement candidate = getParent();
    while( candidate != null ) {
      if( containingClass.isInstance( candidate ) ) {
        return true;
      }
      else if( candidate instanceof ActionWidget ) {
        return false;
      }
      candidate = candidate.getParent();
    }
    return false;
  }

  private static final PCFElementFindCriteria CRITERIA_MENU_ITEM_OR_CONTAINER = new PCFElementFindCriteria() {
    public boolean isMatch( PCFElement pcfElement ) {
      return pcfElement instanceof ActionWidget || pcfElement instanceof MenuContainer;
    }
  };

  public void setCustomAction(ActionListener actionListener) {
    _customActionListener = actionListener;
  }

  public boolean isHeader() {
    return false;
  }

  public boolean isChecked() {
    IMethodHandle handler = getConfig().getChecked();
    // A missing expression, or any result other than Boolean.TRUE (including null), counts as
    // unchecked.
    return handler == null
      ? false
      : Boolean.TRUE.equals(handler.invoke(this));
  }

  /**
   * @return True if this menu item represents a menu that would be flattened.
   */
  public boolean isFlattened() {
    // Computed once and cached. Later changes to the parent chain or to flatten settings are not
    // reflected.
    if (_flattened == null) {
      _flattened = checkIsFlattened();
    }
    return _flattened;
  }

  private boolean checkIsFlattened() {
    // if I'm a menu container, just check myself.
    if (this instanceof MenuContainer) {
      // A menu container decides from its own flatten setting, not from its parent's.
      return ((MenuContainer) this).isFlatten();
    } else {
      // Otherwise, my parent knows.
      return checkIsFlattened(getParent());
    }
  }

  private boolean checkIsFlattened(PCFElement maybeFlattenedWidget) {

    // If you're a menu container, then I'd be flattened if you are.
    if (maybeFlattenedWidget instanceof MenuContainer) {
      return ((MenuContainer) maybeFlattenedWidget).isFlatten();
    }
    // Actually, I might not be in a menu container directly. If I'm in a prescribed object,
    // keep checking my parent.
    else if (maybeFlattenedWidget instanceof MenuItemSetRefWidget
      || maybeFlattenedWidget instanceof MenuItemSetWidget
      || maybeFlattenedWidget instanceof LocationGroupMenuItemWidget) {
      // Item sets, set references and location group items are passed through, so the search
      // continues at their parent.
      return checkIsFlattened(maybeFlattenedWidget.getParent());
    } else {
      // Any other ancestor, including null above the root, means not flattened.
      return false;
    }
  }
}
