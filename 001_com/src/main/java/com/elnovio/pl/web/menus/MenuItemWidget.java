/*
 * A menu item widget that hands its picker listener down to child elements and lets a disable flag
 * or a custom listener override the inherited action listener. Its three isUsing checks inspect
 * ancestors and decide which layout MenuItemRenderer uses. Second-pass verification reports an
 * error for an on-demand submenu that sits directly under a flattened menu container, and
 * isChecked evaluates the configured checked expression.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.PickerListener;
import com.elnovio.pl.web.navigation.PickerListenerDelegate;
import com.elnovio.pl.web.widget.MenuContainer;

public class MenuItemWidget extends ActionWidget implements PickerListenerDelegate {

  private PickerListener _pickerListener;
  private ActionListener _customActionListener;
  private boolean _disableActionListener = false;

  public MenuItemWidget(MenuItemWidgetConfig pcf) {
    super(pcf);
  }

  public PickerListener getPickerListener() {
    return _pickerListener;
  }

  /**
   * The setter pushes the listener to existing children, and addToChildren pushes it to children
   * added later, so the order of the two calls does not matter.
   */
  public void setPickerListener(PickerListener l) {
    _pickerListener = l;
    for (int i = 0; i < getNumChildren(); i++) {
      copyPickerListenerToChild(getChild(i));
    }
  }

  protected void addToChildren(PCFElement element, int idx) {
    super.addToChildren(element, idx);
    copyPickerListenerToChild(element);
  }

  /**
   * Only children without a listener of their own are filled in, and a null listener copies
   * nothing.
   */
  private void copyPickerListenerToChild(PCFElement element) {
    if (_pickerListener != null && element instanceof PickerListenerDelegate) {
      PickerListenerDelegate delegate = (PickerListenerDelegate) element;
      if (delegate.getPickerListener() == null) {
        delegate.setPickerListener(_pickerListener);
      }
    }
  }

  /**
   * The disable flag wins over the custom listener, which wins over the inherited one.
   */
  public ActionListener getActionListener() {
    if (getFlag(PCFElementFlag.DISABLE_ACTION_LISTENER)) {
      return null;
    }
    if (_customActionListener != null) {
      return _customActionListener;
    }
    return super.getActionListener();
  }

  public void disableActionListener() {
    this.setFlag(PCFElementFlag.DISABLE_ACTION_LISTENER, true);
  }

  public MenuItemWidgetConfig getConfig() {
    return (MenuItemWidgetConfig) getCompiledElement();
  }

  /**
   * Tab rendering applies only when a TabBarWidget is reached before any enclosing action widget,
   * so a sub-item nested under another item is not a tab.
   */
  public boolean isUsingMenuTabRenderer() {
    return isTopActionWidgetUnder(TabBarWidget.class);
  }

  public boolean isUsingAcceleratedMenuActionRenderer() {
    return PCFElementFindUtil.findAncestor(this, PCFElementByClassCriteria.ACCELERATED_MENU_ACTIONS_WIDGET) != null;
  }

  /**
   * Unlike the tab check, any MenuLinksWidget ancestor qualifies, however deeply nested the item
   * is.
   */
  public boolean isUsingMenuLinkRender() {
    return PCFElementFindUtil.findAncestor(this, PCFElementByClassCriteria.MENU_LINKS_WIDGET) != null;
  }

  private boolean isTopActionWidgetUnder(Class containingClass) {
    PCFElement parent = this.getParent();
    while (parent != null) {
      if (containingClass.isInstance(parent)) {
        return true;
      } else if (parent instanceof ActionWidget) {
        return false;
      }
      parent = parent.getParent();
    }
    return false;
  }

  public void setCustomAction(ActionListener customActionListener) {
    _customActionListener = customActionListener;
  }

  public boolean isHeader() {
    return false;
  }

  /**
   * Mirrors the config-level check in MenuItemWidgetConfig, applied here to the built widget tree.
   */
  public void secondPassVerify(PCFVerificationContext context) {
    super.secondPassVerify(context);
    if (isDeferGeneratingChildren()) {
      MenuContainer menuContainer = PCFElementFindUtil.findAncestor(this, MenuContainer.class);
      if (menuContainer != null && menuContainer.isFlatten()) {
        // the nearest menu item or container above this one is the flattened container itself
        if (PCFElementFindUtil.findAncestor(this, CRITERIA_MENU_ITEM_OR_CONTAINER) == menuContainer) {
          context.addError(this, MenuItemWidgetConfig.ERROR_MSG_SUBMENU_ONDEMAND_UNDER_FLATTENED_MENU, null);
        }
      }
    }
  }


  /**
   * Matches the nearest action widget or menu container, so the error fires only when no item lies
   * between this one and the flattened container.
   */
  private static final PCFElementFindCriteria CRITERIA_MENU_ITEM_OR_CONTAINER = new PCFElementFindCriteria() {
    public boolean isMatch(PCFElement pcfElement) {
      return pcfElement instanceof ActionWidget || pcfElement instanceof MenuContainer;
    }
  };

  /**
   * Returns false when there is no checked expression or when it evaluates to anything other than
   * Boolean.TRUE, including null.
   */
  public boolean isChecked() {
    BaseMethodCall handler = getConfig().getChecked();
    return handler != null && Boolean.TRUE.equals(handler.invoke(this));
  }
}
