/*
 * A section widget for one screen. On entry it makes sure a toolbar exists and caches its direct
 * title-bar child. Before rendering it reports itself visible only when its location is the top of
 * its frame's location stack. A screen counts as editable only while its location is in edit mode
 * and its editable expression is absent or not false.
 */
package com.elnovio.pl.web.navigation.screen;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationStack;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.panel.title.TitleBarWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;

import java.util.Optional;

public class ScreenWidget extends SectionWidget<ScreenWidgetConfig> {

  /**
   * Set only in onEnter, so getTitleBar is empty before entry or when no direct TitleBarWidget
   * child exists.
   */
  private TitleBarWidget _screenTitlebar;

  public ScreenWidget(ScreenWidgetConfig config) {
    super(config);
  }

  @Override
  protected void onEnter() {
    super.onEnter();

    cacheOrPossiblyBuildFirstToolbar();
    cacheOrPossibleBuildScreenTitleBar();
  }

  @Override
  protected boolean onPreRender (boolean visible) {
    super.onPreRender(visible);
    // Only "render" as a screen widget if this location is the top of its frame's location stack.
    final Navigator navigator = PLDependencies.getNavigator();
    final Location location = getLocation();
    final LocationStack currentStack = navigator.getFrame(location.getWindow());
    // Example: in a stack of 3 the location at index 2 passes and the one at index 1 fails. A
    // location missing from the stack gives -1, which matches only an empty stack.
    return currentStack.indexOf(location) == currentStack.size() - 1;
  }

  private void cacheOrPossiblyBuildFirstToolbar() {
    // The search covers all descendants, so a deeply nested toolbar prevents creating one.
    // getToolbar, however, only checks direct children.
    ToolbarWidget toolbar = (ToolbarWidget) PCFElementFindUtil.findDescendantByCriteria(this, PCFElementByClassCriteria.TOOLBAR_WIDGET);
    if (toolbar == null) {
        toolbar = new ToolbarWidget<>(new ToolbarWidgetConfig());
      // The new toolbar is inserted at index 0 so it is the first child, and postCreate runs only
      // after it has been added.
      add(toolbar, 0);
      toolbar.postCreate();
    }
  }

  private void cacheOrPossibleBuildScreenTitleBar() {
    _screenTitlebar = getChild(TitleBarWidget.class);
  }

  public Optional<TitleBarWidget> getTitleBar() {
    return Optional.ofNullable(_screenTitlebar);
  }

  public Optional<ToolbarWidget> getToolbar() {
    return Optional.ofNullable(getChild(ToolbarWidget.class));
  }

  public Optional<ToolbarWidget> getToolbarIfAllowedInTitle() {
    // Mapping to null turns a toolbar that disallows title placement into an empty Optional.
    return getToolbar().map(t -> t.isAllowTitlePlacement() ? t : null);
  }

  public boolean shouldRenderOwnTitleAndToolbar() {
    return FrameId.isInWorkspace(getLocation().getWindow());
  }

  @Override
  public boolean getEditableValue(Boolean parentEditable) {
    IMethodHandle editableExpression = getEditableExpression();
    Boolean editableBoolean = editableExpression == null ? null : (Boolean) editableExpression.invoke(this);
    // Example: no expression, or an expression returning null, counts as true. Even so, the result
    // is false unless the location is in edit mode.
    boolean editableResult = editableBoolean == null || editableBoolean;  // default editable value is true
    final boolean inEditMode = getLocation().isInEditMode();
    return inEditMode && editableResult;
  }

  @Override
  public ScreenWidget getScreen() {
    return this;
  }

  public String getScopeId() {
    // The scope id equals the location name, so it includes the currently selected card path.
    return getLocation().getLocationName();
  }

  public boolean isDashboardContainer() {
    return getConfig().isDashboardContainer();
  }

}
