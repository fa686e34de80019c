/*
 * Runtime location that groups other locations and decides which menu and page-link widgets to
 * show depending on where the group sits in the group hierarchy. Nesting is judged from the config
 * parent chain, while parent and root groups are found through the destination and the navigator
 * stack. Navigating to the group itself pushes its first visitable child, and containsLocation
 * lets the navigator decide whether the group must be popped before moving elsewhere. It also
 * tracks the wizard that is currently active.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.util.ArgCheck;

public class LocationGroup extends Location<LocationGroupConfig> implements pcf.api.LocationGroup {
  private Wizard _activeWizard;
  
  public LocationGroup(LocationGroupConfig compiledElement) {
    super(compiledElement);
  }

  /**
   * Nested means some ancestor config is a LocationGroupConfig, not just any parent.
   */
  private boolean isNested() {
    return getLocationConfig().getParentLocationGroupConfig() != null;
  }

  private boolean isImmediateChildOfRootGroup() {
    LocationConfig parentConfig = getLocationConfig().getParentConfig();
    Destination rootGroupDestination = getDestination().getRootGroupDestination();
    // Compares config instances by identity, so the parent must be the very config object behind
    // the root group destination.
    return parentConfig != null && rootGroupDestination != null && parentConfig == rootGroupDestination.getLocationConfig();
  }

  public Widget getPageLinks() { // the immediate child of the root group owns the page links; others defer to their parent group
    if (isImmediateChildOfRootGroup()) {
      return (MenuLinksWidget) getChild(PCFElementByClassCriteria.MENU_LINKS_WIDGET);
    } else {
      LocationGroup parentGroup = getImmediateParentLocationGroup();
      if (parentGroup != null) {
        return parentGroup.getPageLinks();
      }
    }
    return null;
  }

  public Widget getSubPageLinks() { // if this is a nested location, return the pagelinks of this group, else return null
    if (isNested() && !isImmediateChildOfRootGroup()) {
      return (MenuLinksWidget) getChild(PCFElementByClassCriteria.MENU_LINKS_WIDGET);
    } else {
      return null; // only return page links if nested.
    }
  }

  public MenuItemWidget getPreMenuLinks() {
    return getChild(MenuItemWidget.class);
  }

  public MenuLinksWidget getMenuLinks() {
    // Nested groups always show the root group's menu links; only the outermost group uses its own
    // widget.
    return isNested() ? getRootLocationGroup().getMenuLinks() : (MenuLinksWidget) getChild(PCFElementByClassCriteria.MENU_LINKS_WIDGET);
  }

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
    // Only a destination whose target is this group's own id triggers the redirect; destinations
    // that target a child location are left as super handled them.
    if (getId().equals(destination.getLocationId())) {
      // navigating to the group itself pushes its first visitable child
      Destination defaultChild = PCFTypeUtil.getDestinationImpl(destination.getFirstVisitableChild());
      // The assert runs only when assertions are enabled; otherwise a null child reaches push as
      // is.
      assert defaultChild != null : "Navigating to \"" + this + "\" should have been disabled.";
      PLDependencies.getNavigator().push(defaultChild);
    }
  }

  /**
   * Walks the destination's chain of enclosing groups from the innermost outward; the
   * destination's own location is not compared, only the groups above it.
   */
  public boolean containsLocation(Destination destination) {
    ArgCheck.nonNull(destination, "destination");
    Destination groupDestination = getDestination();
    Destination parentGroupDestination = destination.getParentGroupDestination();
    while (parentGroupDestination != null) {
      if (groupDestination.equals(parentGroupDestination)) {
        return true;
      }
      parentGroupDestination = parentGroupDestination.getParentGroupDestination();
    }
    return false;
  }

  public boolean shouldPopBeforeGoingToNextLocation(Destination destination, boolean push) {
    PCFElementConfig locationConfig = PLDependencies.getPCFService().getConfigById(destination.getLocationId());
    // Forward locations never force a pop, and neither does a destination inside this group; any
    // other target does.
    return !(locationConfig instanceof ForwardConfig) && !containsLocation(destination);
  }

  public boolean hasUnsavedState() {
    // Queries the web message context at the lowest severity level and treats any pending message
    // found there as unsaved state.
    return getWebMessageContext().hasMessages(WebMessage.Severity.getLowest());
  }

  public Wizard getActiveWizard() {
    return _activeWizard;
  }

  public void setActiveWizard(Wizard activeWizard) {
    _activeWizard = activeWizard;
  }

}
