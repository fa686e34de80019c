/*
 * Runtime object for a location group: it finds its screen, menu links, page links and sub-page
 * links among its child widgets, and asks the parent or root group for them when nested. After the
 * normal go or push, navigating to the group itself pushes its first visitable child, so the user
 * lands on a concrete page. containsLocation walks a destination's parent-group chain, and
 * shouldPopBeforeGoingToNextLocation uses it with the target's config type to decide whether
 * leaving the group pops it. The active wizard is held here for callers to set and read.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.ArgCheck;

import gw.lang.reflect.TypeSystem;

/**
 * I wrap the locationgroup destination. I hold the menulinks, the
 * pagelinks, and get the active screen from the nested screen
 * element.
 *
 */

public class LocationGroup extends Location implements pcf.api.LocationGroup {
  /**
   * Only written and read through setActiveWizard and getActiveWizard.
   */
  private Wizard _activeWizard;

  public LocationGroup(LocationGroupConfig compiledElement) {
    super(compiledElement);
  }

  /**
   * A group counts as nested when its config has a parent location group config, so a top-level
   * group gives false.
   */
  private boolean isNested() {
    return getLocationConfig().getParentLocationGroupConfig() != null;
  }

  /**
   * Compares by reference: true only when the parent config is the very object held by the root
   * group destination, and false when either one is missing.
   */
  private boolean isImmediateChildOfRootGroup() {
      LocationConfig parentConfig = getLocationConfig().getParentConfig(false);
      Destination rootGroupDestination = getDestination().getRootGroupDestination();
      return parentConfig != null && rootGroupDestination != null && parentConfig == rootGroupDestination.getLocationConfig();
  }

  /**
   * The group directly under the root returns its own menu links child. Deeper groups recurse
   * through the parent group found on the navigation stack, so they all show the links of their
   * ancestor just below the root. Returns null when no parent group is on the stack.
   */
  public Widget getPageLinks() {
    // page links belong to the group directly below the root group
    if (isImmediateChildOfRootGroup()) {
      return (MenuLinksWidget) getChild(PCFElementByClassCriteria.MENU_LINKS_WIDGET);
    } else {
      LocationGroup parentGroup = getImmediateParentLocationGroup();
      if (parentGroup != null) {
        return parentGroup.getPageLinks();
      }

      return null;
    }
  }

  /**
   * Only nested groups whose parent is not the root group show their own menu links here, as
   * sub-page links. The group below the root shows them as page links instead, and a top-level
   * group gets null.
   */
  public Widget getSubPageLinks() {
    if (isNested() && !isImmediateChildOfRootGroup()) {
      return (MenuLinksWidget) getChild(PCFElementByClassCriteria.MENU_LINKS_WIDGET);
    }
    return null;
  }

  public MenuItemWidget getPreMenuLinks() {
    return getChild(MenuItemWidget.class);
  }

  /**
   * Every nested group delegates to the root group, so a whole tree of groups shows the root's
   * menu links. Only the root reads its own child.
   */
  public MenuLinksWidget getMenuLinks() {
    return isNested() ? getRootLocationGroup().getMenuLinks() : (MenuLinksWidget) getChild(PCFElementByClassCriteria.MENU_LINKS_WIDGET);
  }

  /**
   * Finds the live parent group instance on the navigator stack by its destination. The result may
   * be null, which getPageLinks handles.
   */
  private LocationGroup getImmediateParentLocationGroup() {
    return PLDependencies.getNavigator().getLocationGroupOnStack(getDestination().getParentGroupDestination());
  }

  public ScreenWidget getScreen() {
    return getChild(ScreenWidget.class);
  }

  public String getTitle() {
    return getDestination().getTitle();
  }

  protected void doGoOrPush(Destination destination, boolean push, NavigationStackManager navigator) {
    super.doGoOrPush(destination, push, navigator);

    // Only a destination that targets this group itself, not a location inside it, triggers the
    // extra push of the default child. The assert states the rule that a group with no visitable
    // child must not be reachable.
    if (getId().equals(destination.getLocationId())) {
      Destination defaultChild = destination.getFirstVisitableChild();
      assert defaultChild != null: "Navigating to \"" + this + "\" should have been disabled.";
      PLDependencies.getNavigator().push(defaultChild);
    }
  }

  /**
   * Compares only the destination's ancestors, from its immediate parent group upward, so the
   * group's own destination does not count as contained. Example: for a page in subgroup B of
   * group A, the chain is B then A, so A.containsLocation(page) is true.
   */
  public boolean containsLocation(Destination destination) {
    ArgCheck.nonNull(destination, "destination");
    Destination groupDestination = getDestination();

    for (Destination parentGroupDestination = destination.getParentGroupDestination(); parentGroupDestination != null; parentGroupDestination = parentGroupDestination.getParentGroupDestination()) {
      if (groupDestination.equals(parentGroupDestination)) {
        return true;
      }
    }
    return false;
  }

  protected boolean shouldPopBeforeGoingToNextLocation(Destination destination, boolean push) {
    // The target's type is looked up by its location id under the PCF prefix. The group is popped
    // only when the target is not a forward and does not lie inside this group; a page within the
    // group gives false.
    IPCFType locationType = (IPCFType) TypeSystem.getByFullName(PCF2TypeLoader.PCF_FQN_PREFIX + "." + destination.getLocationId());

    // no pop when the next destination is a forward or lies inside this group
    return !(locationType.getConfig() instanceof ForwardConfig) && !containsLocation(destination);
  }

  /*
   * @return true if there's unsaved state
   */
  public boolean hasUnsavedState() {
    // The answer comes from the web message context and not from any edited data: the group counts
    // as unsaved when there are messages at the lowest severity.
    return getWebMessageContext().hasMessages(WebMessage.Severity.getLowest());
  }

  public Wizard getActiveWizard() {
    return _activeWizard;
  }

  public void setActiveWizard(Wizard activeWizard) {
    _activeWizard = activeWizard;
  }
}
