/*
 * Implements a location that has no title or screen and immediately redirects elsewhere when it is
 * navigated to. performForward runs an optional before-forward hook, then either the configured
 * action or the first true condition that can be visited, and throws
 * InsufficientPermissionException if neither can run. doGoOrPush works out the force-push flag
 * before calling the superclass, runs performForward with this location's drilldown context
 * swapped onto the navigator, and restores the old context afterwards. It then pops this location
 * from its window's stack if it is still on top.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;

import java.util.List;

public class Forward extends Location<ForwardConfig> {
  /**
   * Child conditions in child order, filled in onPostCreate; performForward iterates this array,
   * so it must not run before onPostCreate has set it.
   */
  protected ForwardConditionElement[] _forwardConditions;
  private boolean _shouldForcePush;

  public Forward(ForwardConfig config) {
    super(config);
  }

  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
    List<ForwardConditionElement> forwardConditionChildren = getChildren(ForwardConditionElement.class);
    _forwardConditions = forwardConditionChildren.toArray(new ForwardConditionElement[forwardConditionChildren.size()]);
  }

  protected void performForward() {
    if (getConfig().getOnBeforeForward() != null) {
      getConfig().getOnBeforeForward().invoke(this);
      // Only when a hook exists, the controller's current window is reset to this location's
      // window after the hook has run.
      PLDependencies.getWebController().setCurrentWindow(getWindow());
    }
    preRender();
    ActionListener action = getAction();
    if (action != null) {
      Destination destination = action.getDestination(this);
      // A null destination counts as allowed, so the action runs without a visit check.
      if (destination == null || destination.canVisit()) {
        action.action(this, null);
        return;
      }
    }
    // Conditions are tried in order and the first one that is both true and visitable wins; a true
    // but unvisitable condition is skipped and later ones are still checked.
    for (ForwardConditionElement condition : _forwardConditions) {
      if (condition.isConditionTrue()) {
        if (condition.canVisitForwardedLocation()) {
          condition.performForward();
          return;
        }
      }
    }
    // Reached when no action ran and no condition qualified, including when there are no
    // conditions at all.
    throw new InsufficientPermissionException(toString());
  }

  public ActionListener getAction() {
    return getConfig().getAction();
  }

  @Override
  public String getTitle() {
    return null;
  }

  @Override
  public ScreenWidget getScreen() {
    return null;
  }

  @Override
  public boolean shouldPopBeforeGoingToNextLocation(Destination destination, boolean push) {
    // A Forward never stays where it is, so it always asks to be popped before the next location.
    return true;
  }

  @Override
  protected void doGoOrPush(Destination destination, boolean push, NavigationStackManager navigatorStack) {
    // A push is forced unless the config allows go-or-push
    _shouldForcePush = push && !isAllowGoOrPush() ;

    super.doGoOrPush(destination, push, navigatorStack);
    // Run the forward with this location's drilldown context, if it has one.
    Navigator navigator = PLDependencies.getNavigator();

    DrilldownContext newDrilldownContext = getDrilldownContext();
    DrilldownContext oldDrilldownContext = null;
    try {
      if (newDrilldownContext != null) {
        oldDrilldownContext = navigator.getDrilldownContext();
        navigator.setDrilldownContext(newDrilldownContext);
      }
      performForward();
    } finally {
      // The finally block restores the previous context even when performForward throws, for
      // example with InsufficientPermissionException.
      if (newDrilldownContext != null) {
        navigator.setDrilldownContext(oldDrilldownContext);
      }
    }
    // Only remove the stack frame (if we created one)
    LocationStack stack = navigator.getFrame(getWindow());
    // This compares identity, so nothing is popped unless this exact Forward is still the stack's
    // top location.
    if (stack != null && stack.getTopLocation() == this) {
      // Pop this location and drop a worksheet left empty by it.
      stack.pop();
      if (getWindow().isInWorkspace()) {
        navigator.getWorkspace().removeEmptyWorksheet(getWindow());
      }
    }
  }

  @Override
  protected void loadAncestorLocationGroups(NavigationStackManager navigator, Destination destination, boolean push) {
    // When go-or-push is allowed, ancestor location groups are not loaded at all.
    if (!isAllowGoOrPush()) {
      super.loadAncestorLocationGroups(navigator, destination, push);
    }
  }

  @Override
  public boolean shouldForcePush() {
    return _shouldForcePush;
  }

  public boolean isAllowGoOrPush() {
    return getConfig().isAllowGoOrPush();
  }
}
