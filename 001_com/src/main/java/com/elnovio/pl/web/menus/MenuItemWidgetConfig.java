/*
 * Configures a menu item: it adds a boolean "checked" expression, defaults items to hidden when
 * disabled, and exposes the location id of the item's navigation action. Verification rejects an
 * item whose children are generated on demand when its nearest menu item or container ancestor is
 * a flattened menu container. When the parent is a menu tree entry, that parent is added to the
 * testable child configs.
 */
package com.elnovio.pl.web.menus;

import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.action.ActionWidgetConfig;
import com.elnovio.pl.web.action.GosuActionListener;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.widget.MenuContainer;

import gw.lang.reflect.IType;

import java.util.Set;

public class MenuItemWidgetConfig extends ActionWidgetConfig {

  /**
   * Reported for an on-demand submenu that is an immediate child of a flattened menu, both here
   * and in MenuItemWidget.secondPassVerify.
   */
  final static String ERROR_MSG_SUBMENU_ONDEMAND_UNDER_FLATTENED_MENU =
          "has subMenuOnDemand and is an immediate child item of a flattened menu. To fix this error, remove \"subMenuOnDemand\", move this item to a lower level in the menu, or remove \"flatten\" from parent menu container.";

  private final NoArgExpression _checked;

  public MenuItemWidgetConfig() {

    _checked = new NoArgExpressionAsBoolean(this, "checked");
    // Menu items are hidden when disabled unless a config sets otherwise.
    this.setHideIfDisabled("true");
  }

  /**
   * Derives the location group id from the item's action listener through GosuActionListener, with
   * flags true and false.
   */
  public String getLocationGroupIDFromActionIfExists() {

    ActionListener actionListener = this.getActionListener();
    String locationID = GosuActionListener.getLocationIdFromNavAction(actionListener, true, false);

    return locationID;
  }


  public BaseMethodCall getChecked() {
    return _checked.get();
  }

  public void setChecked(String checked) {
    _checked.set(checked);
  }

  public void setChecked(BaseMethodCall checked) {
    _checked.set(checked);
  }

  @Override
  public void initFromOtherElement(PCFElementConfig otherConfig, IType valueType) {
    super.initFromOtherElement(otherConfig, valueType);
    // The cast requires the other config to be a MenuItemWidgetConfig; any other type throws
    // ClassCastException.
    _checked.set(((MenuItemWidgetConfig) otherConfig).getChecked());
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {

    super.onVerifyWithTypesPopulated(context);
    // Only items whose children are generated on demand are checked, and only against a flattened
    // container.
    if (isDeferGeneratingChildren()) {
      MenuContainer menuContainer = PCFElementConfigFindUtil.findAncestor(this, MenuContainer.class);
      if (menuContainer != null && menuContainer.isFlatten()) {
        // the nearest menu item or container above this one is the flattened container itself
        if (PCFElementConfigFindUtil.findAncestor(this, CRITERIA_MENU_ITEM_OR_CONTAINER) == menuContainer) {
          context.addError(this, ERROR_MSG_SUBMENU_ONDEMAND_UNDER_FLATTENED_MENU, null);
        }
      }
    }
  }

  /**
   * Either an action config or a menu container counts as the nearest enclosing level.
   */
  private static final PCFElementConfigFindCriteria CRITERIA_MENU_ITEM_OR_CONTAINER = new PCFElementConfigFindCriteria() {
    public boolean isMatch(PCFElementConfig pcfElementConfig) {
      return pcfElementConfig instanceof ActionWidgetConfig || pcfElementConfig instanceof MenuContainer;
    }
  };

  @Override
  public void addTestableChildConfigs(Set<PCFElementConfig> children) {
    super.addTestableChildConfigs(children);
    // A menu tree entry parent is added alongside the children collected by the superclass.
    if (getParent() instanceof MenuItemTreeEntryWidgetConfig) {
      children.add(getParent());
    }
  }
}
