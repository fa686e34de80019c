/*
 * A menu item that brings the user back to a wizard left active in an enclosing location group.
 * The label and the action both resolve that wizard from a location by climbing outward through
 * containing locations. When a wizard is found, the label becomes the "continue" text and the
 * action navigates to the wizard's destination. Without one, the configured label is shown and the
 * action does nothing.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuItemWidgetConfig;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.locale.DisplayKey;

public class ActiveWizardMenuItemWidget<T extends MenuItemWidgetConfig> extends MenuItemWidget<T> {

  /**
   * One listener is shared by every instance and keeps no state, so each call resolves the wizard
   * again from the event source's location.
   */
  private static final ActionListener ACTION_LISTENER = new AbstractActionListener() {
    @Override
    protected void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      Wizard activeWizard = getActiveWizardInGroup(eventSource.getLocation());
      if (activeWizard != null) {
        PLDependencies.getNavigator().go(activeWizard.getDestination());
      }
    }

    @Override
    public boolean isPermitted(SymbolProviderElement eventSource) {
      Wizard activeWizard = getActiveWizardInGroup(eventSource.getLocation());
      // The action is withheld while the main frame already contains the wizard, or when its
      // destination cannot be visited.
      return activeWizard != null && !PLDependencies.getNavigator().getFrame(FrameId.MAIN).containsLocation(activeWizard) &&
             activeWizard.getDestination().canVisit();
    }
  };

  @Override
  public String getLabel() {
    final Wizard activeWizard = getWizard();
    if (activeWizard != null) {
      return DisplayKey.get("Java.Web.Wizard.Continue");
    }
    return super.getLabel();
  }


  public ActiveWizardMenuItemWidget(T config) {
    super(config);
    setCustomAction(ACTION_LISTENER);
  }

  /**
   * Checks the location itself if it is a LocationGroup, and otherwise recurses into its
   * containing location until null. For example, for a page in group A, inside group B, where only
   * B has an active wizard, it returns B's wizard.
   */
  private static Wizard getActiveWizardInGroup(Location location) {
    Wizard activeWizard = null;
    if (location != null) {
      if (location instanceof LocationGroup) {
        activeWizard = ((LocationGroup) location).getActiveWizard();
      }
      if (activeWizard == null) {
        activeWizard = getActiveWizardInGroup(PLDependencies.getNavigator().getContainingLocation(location));
      }
    }
    return activeWizard;
  }


  /**
   * Uses the widget's own location, the same lookup the action uses on its event source.
   */
  Wizard getWizard() {
    return getActiveWizardInGroup(getLocation());
  }
}
