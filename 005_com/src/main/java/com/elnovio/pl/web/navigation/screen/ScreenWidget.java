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
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.panel.title.TitleBarWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidget;
import com.elnovio.pl.web.panel.toolbar.ToolbarWidgetConfig;

import java.util.Optional;

public class ScreenWidget extends SectionWidget<ScreenWidgetConfig> {

  private TitleBarWidget _screenTitlebar;

  public ScreenWidget(ScreenWidgetConfig config) {
    super(config);
  }

  @Override
  protected void onEnter() {
    super.onEnter();
    // Builds the toolbar before caching the title bar.
    cacheOrPossiblyBuildFirstToolbar();
    cacheOrPossibleBuildScreenTitleBar();
  }

  /**
   * Renders only when this screen's location is on top of its frame's location stack.
   */
  @Override
  protected boolean onPreRender(boolean visible) {
    super.onPreRender(visible);
    Navigator navigator = PLDependencies.getNavigator();
    Location location = getLocation();
    // Looks at the stack of the frame (window) that holds this screen's location.
    LocationStack currentStack = navigator.getFrame(location.getWindow());
    // True only when the location is the last entry of that stack. Example: index 2 of a 3-entry
    // stack.
    return currentStack.indexOf(location) == currentStack.size() - 1;
  }


  /**
   * Inserts a new ToolbarWidget as the first child of this ScreenWidget if none exists among its descendants.
   */
  private void cacheOrPossiblyBuildFirstToolbar() {
    // The search covers all descendants. A nested toolbar stops a new one being built, though
    // getToolbar reads only direct children.
    ToolbarWidget toolbar = (ToolbarWidget) PCFElementFindUtil.findDescendantByCriteria(this,
        PCFElementByClassCriteria.TOOLBAR_WIDGET);
    if (toolbar == null) {
      toolbar = new ToolbarWidget<>(new ToolbarWidgetConfig());
      // Inserted at index 0 and then post-created, so the built toolbar is the first child.
      add(toolbar, 0);
      toolbar.postCreate();
    }
  }

  /**
   * Caches this widget's TitleBarWidget child, if any.
   */
  private void cacheOrPossibleBuildScreenTitleBar() {
    _screenTitlebar = getChild(TitleBarWidget.class);
  }

  public Optional<TitleBarWidget> getTitleBar() {
    return Optional.ofNullable(_screenTitlebar);
  }

  public Optional<ToolbarWidget> getToolbar() {
    return Optional.ofNullable(getChild(ToolbarWidget.class));
  }

  /**
   * @return the Optional<ToolbarWidget> if it should be placed in the screen title bar
   * (the widget will only be present if the toolbar allows title placement, else Optional.empty)
   */
  public Optional<ToolbarWidget> getToolbarIfAllowedInTitle() {
    // A toolbar that disallows title placement maps to null, which gives an empty Optional.
    return getToolbar().map(t -> t.isAllowTitlePlacement() ? t : null);
  }

  /**
   * @return true if this Screen's location is in a workspace frame, in which case it draws its own title and toolbar.
   */
  public boolean shouldRenderOwnTitleAndToolbar() {
    return FrameId.isInWorkspace(getLocation().getWindow());
  }

  @Override
  public boolean getEditableValue(Boolean parentEditable) {
    final IMethodHandle editableExpression = getEditableExpression();
    // A missing expression, or one that returns null, counts as editable.
    final Boolean editableBoolean = editableExpression == null ? null : (Boolean)editableExpression.invoke(this);
    final boolean editableResult = editableBoolean == null || editableBoolean;
    final boolean inEditMode = getLocation().isInEditMode();
    // Edit mode is required. Example: in edit mode with the expression returning false, the result
    // is false.
    return inEditMode && editableResult;
  }

  @Override
  public ScreenWidget getScreen() {
    return this;
  }

  public String getScopeId() {
    // Uses the location's smoke-test step id, e.g. "Page/CardA".
    return getLocation().getSmokeTestStepId();
  }

  public boolean isActiveScope() {
    Location location = getLocation();
    // Only a worksheet that is the navigator's top location is the active scope.
    return location instanceof Worksheet && PLDependencies.getNavigator().getTopLocation() == location;
  }

  public boolean isDashboardContainer() {
    return getConfig().isDashboardContainer();
  }
}
