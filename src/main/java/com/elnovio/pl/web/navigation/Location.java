/*
 * Models one navigable page of the web UI: it holds its own variables, an edit controller that
 * owns the page's bundle of beans, and the messages shown on the page. It also holds state for
 * picking a value, for focus and for transitions. doGoOrPush pushes the page onto the navigator's
 * stack, loading any missing ancestor location groups first, then enters it. After that,
 * startEditing, commitChanges or cancelChanges move it through the edit lifecycle and fire the
 * config hooks and registered listeners in a fixed order. Menus, tab bars, info bars and titles
 * come from the page's own children when present, otherwise from the containing location or the
 * root location group.
 */
package com.elnovio.pl.web.navigation;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.system.expression.WebImmediate;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.validation.ValidationUtilInternal;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.config.TopLevelPCFClassInfoProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.metadata.callhandler.NonDisplayableException;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.menus.AcceleratedMenuActionsWidget;
import com.elnovio.pl.web.menus.MenuActionsWidget;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.menus.MenuTreeWidget;
import com.elnovio.pl.web.menus.TabBarWidget;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.panel.InfoBarWidget;
import com.elnovio.pl.web.panel.title.BreadcrumbLinkWidget;
import com.elnovio.pl.web.panel.title.UpLinkButtonWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElement;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.TopLevelPanelName;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;
import com.elnovio.pl.web.widget.WebMessageContextImpl;
import com.elnovio.pl.web.widget.WebMessageContextProvider;
import com.elnovio.pl.web.widget.Widget;

import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.api.validation.BundleValidationOption;
import gw.api.validation.EntityValidationException;
import gw.api.validation.ValidationExecutionResult;
import gw.api.validation.ValidationResult;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWConfigurationException;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;
import gw.pl.persistence.core.Key;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public abstract class Location<T extends LocationConfig> extends SymbolProviderElement<T>
    implements BundleProvider,  WebMessageContextProvider,
    TopLevelPCFClassInfoProvider, pcf.api.Location
  {

  /**
   * Records the last edit-lifecycle step taken in the current request. prepareForNewRequest and
   * postRender reset it, and getStateTransition exposes it.
   */
  public enum StateTransition{
     STARTED_EDITING,
     CANCELED_EDITING,
     COMMITTED,
     FAILED_COMMITTING
  }

  /**
   * Declaration order is significant: setFocusedId compares origins with compareTo, so a constant
   * declared later outranks the ones before it when competing focus requests arrive.
   */
  public enum FocusOriginType {
    GO_IN_WORKSPACE,
    ENTER_SEARCH,
    GROUP_BY_COLUMN_ACTION,
    SORT_BY_COLUMN_ACTION,
    NEW_ITERATOR_ENTRY,
    FOCUS_ON_START_EDITING_CONFIG
  }


  /**
   * Cached by getRootLocationGroup to mean "looked up and no group found", as distinct from null,
   * which means "not looked up yet".
   */
  private static final LocationGroup NULL_SENTINEL = new LocationGroup( LocationGroupConfig.NULL_SENTINEL );

  /**
   * Holds this page's messages. The root location group's context serves as its parent through
   * getParentWebMessageContext.
   */
  private final WebMessageContext _webMessageContext = new WebMessageContextImpl( this );

  /**
   * Incremented by each createUniqueRenderId call, so ids handed out within one page never repeat.
   */
  private long _uniqueRenderIdCounter = 0;
  /**
   * Prefix shared by every render id and edit-cycle id of this page; the navigator assigns it
   * through setLocationUniqueRenderId.
   */
  private long _locationUniqueRenderId;

  /**
   * Counts completed startEditing calls so that getEditCycleId changes each time a new edit
   * session begins.
   */
  private int _editCount = 0;

  /**
   * Separate counter behind getLocationUniqueId; it advances on every call to that getter.
   */
  private long _uniqueLocationIdCounter = 0;
  private DrilldownContext _drilldownContext;
  private Destination _hereAsDestination;
  /**
   * Lazily filled by getRootLocationGroup and reset by resume, because the stack may have changed
   * while the page was preserved.
   */
  private LocationGroup _rootLocationGroup;
  private FrameId _window;

  /**
   * Variables indexed by exact name as children are added; a later child with the same name
   * replaces the earlier entry.
   */
  private Map<String, VariableElement> _variables = new HashMap<String, VariableElement>();
  private IteratorWidgetSettings _iteratorSettingsToRestore;
  private String _focusedId;
  private FocusOriginType _focusedIdOrigin;
  private StateTransition _transition;
  /**
   * Index of the constructor config used by setVariables.
   */
  private Integer _constructorValue;
  private boolean _preserveCalled;

  /**
   * Fallback storage for property names that match no declared variable, keyed by exact name.
   */
  private Map<String, Object> _variablesFromCodeBlock = new HashMap<String, Object>();

  private EditControllerImpl _editController;
  private PickerListener _pickerListener;
  private Object _pickedValue;
  private List<EditLifecycleListener> _editLifecycleListeners;
  /**
   * Starts true and changes only through setModelUpdated.
   */
  private boolean _modelUpdated = true;



  /**
   * createEditController is called from this constructor, so an override runs before any subclass
   * field initializers and must not depend on them.
   */
  protected Location(T config) {
    super( config );
    _preserveCalled = false;
    _editController = createEditController();
    _editLifecycleListeners = new ArrayList<EditLifecycleListener>();
  }

  @Override
  public abstract ScreenWidget getScreen();

  public final String createUniqueRenderId() {
    // Pre-increment means the first id is suffix 1: with a render id prefix of 7, successive calls
    // return "7_1", "7_2" and so on.
    _uniqueRenderIdCounter++;
    return _locationUniqueRenderId + "_" + _uniqueRenderIdCounter;
  }

  public final long getLocationUniqueId() {
    // Returns a fresh number on every call, starting at 1, rather than a fixed id for the page.
    _uniqueLocationIdCounter++;
    return _uniqueLocationIdCounter;
  }
  public long getLocationUniqueRenderId() {
    return _locationUniqueRenderId;
  }

   /*
 * Returns a String which is unique to this "version" of this Location.
 */
  public String getEditCycleId() {
    // With a prefix of 7 this reads "7_0" before any editing and "7_1" after the first successful
    // startEditing, so callers can tell edit sessions apart.
    return _locationUniqueRenderId + "_" + _editCount;
  }

  public final void setLocationUniqueRenderId( long id ) {
    _locationUniqueRenderId = id;
  }

  public TabBarWidget getTabBar() {
    return PLDependencies.getNavigator().getTabBar();
  }

  /**
   * Uses the configured title handle when there is one, treating a null result as empty; otherwise
   * asks the containing location recursively, ending in "" at the outermost page.
   */
  public String getBrowserTitle() {
    IMethodHandle browserTitle = getLocationConfig().getBrowserTitle();
    if( browserTitle != null ) {
      return StringUtil.asStringOrEmpty( browserTitle.invoke( this ) );
    }
    else {
      Location containingLocation = PLDependencies.getNavigator().getContainingLocation( this );
      return (containingLocation == null) ? "" : containingLocation.getBrowserTitle();
    }
  }

  public MenuLinksWidget getAdditionalMenuLinks() {

    // Has no widget of its own, so it delegates up the chain of containing locations; null when
    // none supplies one.
    Location containingLocation = PLDependencies.getNavigator().getContainingLocation( this );
    if( containingLocation != null ) {
      return containingLocation.getAdditionalMenuLinks();
    }

    return null;
  }
  
  public MenuItemWidget getPreMenuLinks() {

    Location containingLocation = PLDependencies.getNavigator().getContainingLocation( this );
    if( containingLocation != null ){
      return containingLocation.getPreMenuLinks();
    }

    return null;
  }


  public boolean isHideLeftNavIfEmpty() {
    return false;
  }

  /**
   * Prefers a menu-links child of this page and only climbs to the containing location when that
   * child is absent.
   */
  public MenuLinksWidget getMenuLinks() {
    MenuLinksWidget menuLinks = (MenuLinksWidget)getChild(PCFElementByClassCriteria.MENU_LINKS_WIDGET);
    if(menuLinks == null) {
      Location containingLocation = PLDependencies.getNavigator().getContainingLocation(this);
      if (containingLocation != null) {
        menuLinks = containingLocation.getMenuLinks();
      }
    }
    return menuLinks;
  }

  public Widget getPageLinks() {
    Widget pageLinks = null;
    // Page links are resolved only for the main frame, and only from the containing location;
    // popups and other frames always get null.
    if( getWindow() == FrameId.MAIN ) {
      Location containingLocation = PLDependencies.getNavigator().getContainingLocation( this );
      if( containingLocation != null ) {
        pageLinks = containingLocation.getPageLinks();
      }
    }

    return pageLinks;
  }


  public Widget getSubPageLinks() {
    if( getWindow() == FrameId.MAIN ) {
      Location containingLocation = PLDependencies.getNavigator().getContainingLocation( this );
      if( containingLocation != null ) {
        return containingLocation.getSubPageLinks();
      }
    }
    return null;
  }

  /*
   * If this method EVER needs access to a non-static context in the root LocationGroup's getters for its menu items
   * then it needs to be significantly changed.  It currently just goes up to the LocationGroup without checking
   * parent Locations
   */
  public final MenuActionsWidget getMenuActions() {
    // Unlike the other menu getters, this falls back to the root location group, which
    // getRootLocationGroup caches.
    MenuActionsWidget menuActions = getChild(MenuActionsWidget.class);
    if (menuActions == null) {
      LocationGroup locationGroup = getRootLocationGroup();
      if (locationGroup != null) {
        menuActions = locationGroup.getMenuActions();
      }
    }
    return menuActions;
  }

  public final AcceleratedMenuActionsWidget getAcceleratedMenuActions() {
    AcceleratedMenuActionsWidget menuActions = getChild(AcceleratedMenuActionsWidget.class);
    if (menuActions == null) {
      Location containingLocation = PLDependencies.getNavigator().getContainingLocation(this);
      if (containingLocation != null) {
        menuActions = containingLocation.getAcceleratedMenuActions();
      }
    }
    return menuActions;
  }

  public InfoBarWidget getInfoBar() {
    InfoBarWidget infoBar = null;
    // The info bar belongs to the main frame only: pages in other frames get null even when they
    // have an info bar child.
    if( FrameId.MAIN.equals( getWindow() ) ) {
      infoBar = getChild( InfoBarWidget.class );
      if( infoBar == null ) {
        Location containingLocation = PLDependencies.getNavigator().getContainingLocation( this );
        if( containingLocation != null ) {
          infoBar = containingLocation.getInfoBar();
        }
      }
    }

    return infoBar;
  }

  public MenuTreeWidget getMenuTree() {
    MenuTreeWidget menuTree = getChild( MenuTreeWidget.class );
    if( menuTree == null ) {
      Location containingLocation = PLDependencies.getNavigator().getContainingLocation( this );
      if( containingLocation != null ) {
        menuTree = containingLocation.getMenuTree();
      }
    }

    return menuTree;
  }

  @Override
  protected void addToChildren( PCFElement element, int index ) {
    super.addToChildren( element, index );

    // Registers variables by name as they are added so getVariable can find them without walking
    // the children; unnamed variables are not indexed.
    if( element instanceof VariableElement ) {
      String name = ((VariableElement) element).getName();
      if( name != null ) {
        _variables.put( name, (VariableElement) element );
      }
    }
  }

  public final LocationKey getLocationKey() {
    return LocationKeys.fromString( getId() );
  }

  /**
   * Created once and reused, so the autosave cache and group lookups keyed by it see the same
   * instance; evictAllPersistantBeansThatArentLocationVariables resets it.
   */
  public Destination getDestination() {
    if( _hereAsDestination == null ) {
      _hereAsDestination = new Destination( this );
    }
    return _hereAsDestination;
  }

  /*
   * Creates a new Destination for this Location whose persistent beans are copied into new bundles.
   */
  public Destination getDestinationForBrowserHistory() {

    // Unlike getDestination, this returns a new Destination every time, with its persistent beans
    // moved into new bundles.
    Destination destination = new Destination( this );
    destination.copyPersistentBeansIntoNewBundles();
    return destination;
  }

  protected EditControllerImpl createEditController() {
    return new EditControllerImpl();
  }

  public Bundle getUnsafeBundle() {
    return getEditController().getBundle();
  }

  @Override
  public Bundle getBundle() {
    return getEditController().getBundle();
  }

  @Override
  public void startEditing() {
    // Throws IllegalStateException if an edit session is already open; the permission check
    // follows, so a page already in edit mode fails on state before permissions are checked.
    checkEditMode( false, "start editing" );
    if( !canEdit() ) {
      throw new InsufficientPermissionException( "Can't edit location \"" + this + "\"" );
    }

    _transition = StateTransition.STARTED_EDITING;

    getEditController().startEditing();
    notifyStartEditingListeners();

    if( getLocationConfig().getStartEditing() != null ) {
      getLocationConfig().getStartEditing().action( this, null );
    }
    postStartEditing();
    // Incremented last, so if the controller, a listener or a hook throws, the edit-cycle id stays
    // the same.
    _editCount++;
  }

  public boolean commitChanges() {
    return innerCommitChanges( getCommitChangesValidationOption() );
  }

  public boolean commitChanges( boolean skipWidgetValidation ) {
    return innerCommitChanges( getCommitChangesValidationOption(), skipWidgetValidation );
  }

  public boolean setPickedValueAndCommitChanges( Object value ) {
    setPickValue( value );
    return commitChanges();
  }

  protected final boolean innerCommitChanges( BundleValidationOption validationOption ) {
    return innerCommitChanges( validationOption, false );
  }

  /**
   * Commit pipeline: messages cleared, then (only when editing) beforeValidate, widget validation,
   * preCommit, pushing a bundle version, beforeCommit, autosave clearing, the controller commit
   * and postCommitChanges. Navigation after commit runs whether or not the page was editing.
   * Returns false only when widget validation fails; errors in beforeCommit or the commit itself
   * go through throwValidationExceptionIfNeeded.
   */
  protected final boolean innerCommitChanges( BundleValidationOption validationOption, boolean skipWidgetValidation ) {
    getWebMessageContext().clearMessages();
    if( isInEditMode() ) {
      // Listeners and the beforeValidate hook run before validation, so any values they set are
      // validated too.
      beforeValidate();
      // Passes false because messages were already cleared at the start of this method; a false
      // result leaves the page in edit mode with its messages shown.
      if( !skipWidgetValidation && !reValidateModel( false ) ) {
        return false;
      }
      preCommit();

      // Pushing a version lets throwValidationExceptionIfNeeded roll back changes that
      // beforeCommit or a failed commit made to the bundle.
      EntityBundleVersion pushedBundleVersion = InternalMethods.asBundleInternal( getBundle() ).pushVersion();
      try {
        ValidationUtilInternal.setThreadLocalValidationResult();
        beforeCommit();
      }
      catch( RuntimeException e ) {
        throwValidationExceptionIfNeeded( e, pushedBundleVersion );
      }
      finally {
        ValidationResult.clearThreadLocalValidationResult();
      }

      // Cleared before the commit is attempted, so a page whose commit then fails is no longer in
      // the autosave cache.
      clearFromAutoSaveCache();
      try {
        ValidationUtilInternal.setThreadLocalValidationResult();
        getEditController().commitChanges( validationOption );
      }
      catch( RuntimeException e ) {
        throwValidationExceptionIfNeeded( e, pushedBundleVersion );
      }
      finally {
        ValidationResult.clearThreadLocalValidationResult();
      }
      // Reached either after a successful commit or after a validation exception that
      // throwValidationExceptionIfNeeded decided not to rethrow.
      postCommitChanges();
    }
    goAfterCommit();
    return true;
  }

  /**
   * Unwraps the root cause. For an EntityValidationException, the exception is swallowed when no
   * result would throw under the option stored for the next commit; otherwise the option is
   * widened for the next attempt. Any error that is not swallowed rolls the bundle back to the
   * pushed version and is rethrown.
   */
  protected final void throwValidationExceptionIfNeeded( RuntimeException e, EntityBundleVersion pushedBundleVersion ) {
    Throwable cause = ExceptionUtil.findExceptionCause( e );
    if( cause instanceof EntityValidationException ) {
      EntityValidationException eve = (EntityValidationException) cause;
      boolean hasNewIssue = false;
      BundleValidationOption lastValidationOption = getEditController().getBundleValidationOptionForNextCommit();
      List<ValidationExecutionResult> results = eve.getResults();
      for( ValidationExecutionResult result : results ) {
        if( lastValidationOption.shouldThrowException( result.getResult(), null ) ) {
          hasNewIssue = true;
          break;
        }
      }
      // With no new issue the method returns normally, and the caller carries on with the rest of
      // the commit.
      if( !hasNewIssue ) {
        return;
      }
      getEditController().setBundleValidationOptionForNextCommit( eve.getBundleValidationOption( lastValidationOption ) );
    }
    // A failure during rollback is only logged, so the original exception still reaches the
    // caller.
    if( pushedBundleVersion != null ) {
      try {
        InternalMethods.asBundleInternal( getBundle() ).rollbackVersion( pushedBundleVersion );
      }
      catch( RuntimeException e2 ) {
        PLLoggerCategory.UI.error( "An exception occurred during rollback", e2 );
      }
    }
    throw e;
  }

  protected BundleValidationOption getCommitChangesValidationOption() {
    // When bundle validation is switched off in config, the commit uses the validate-nothing
    // option rather than the stored one.
    if( getLocationConfig().isValidateOnBundleCommit() ) {
      return getEditController().getBundleValidationOptionForNextCommit();
    }

    return BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing();
  }

  private void goAfterCommit() {
    // When this page can be popped, as for a popup, pop runs before afterCommit, so the
    // afterCommit hook receives the location now on top.
    if( PLDependencies.getNavigator().canPopLocation( this ) ) {
      pop( false, true );
      afterCommit();
    }
    else {
      afterCommit();
    }
  }

  private void beforeValidate() {
    notifyBeforeCommitListeners();
    if( getLocationConfig().getBeforeValidate() != null ) {
      getLocationConfig().getBeforeValidate().invoke( this, _pickedValue );
    }
  }

  private void beforeCommit() {
    if( getLocationConfig().getBeforeCommit() != null ) {
      getLocationConfig().getBeforeCommit().invoke( this, _pickedValue );
    }
  }


  protected void afterCommit() 
  {
    notifyAfterCommitListeners();
    if( getLocationConfig().getAfterCommit() != null ) {
      // The top location is read here, after any pop, so a popup's hook gets the page it returned
      // to.
      getLocationConfig().getAfterCommit().invoke( this, PLDependencies.getWebController().getNavigator().getTopLocation() );
    }

    getWebMessageContext().removeRetiredMessages();
  }

  public final void cancelChanges() {
    // Captured before innerCancelChanges runs, so the later pop decision uses the edit state as it
    // was when cancel was requested.
    boolean bNeedsToCancelChanges = isInEditMode();

    innerCancelChanges( bNeedsToCancelChanges );
    goAfterCancel( bNeedsToCancelChanges );
  }

  private void innerCancelChanges( boolean bNeedsToCancelChanges ) {
    getWebMessageContext().clearMessages();
    // The autosave entry is dropped only when an edit was open; otherwise nothing was cached for
    // this cancel.
    if( bNeedsToCancelChanges ) {
      clearFromAutoSaveCache();
    }
    preCancel();
    // Called even when the page was not editing.
    getEditController().cancelChanges();
    ScreenWidget screen = getScreen();
    if( screen != null ) {
      // Drops values submitted in the request so cancelled input is not redisplayed on the next
      // render.
      screen.clearRequestValues();
    }
  }

  private void goAfterCancel( boolean bCancelChanges ) {
    if( PLDependencies.getNavigator().canPopLocation( this ) ) {
      pop( bCancelChanges, false );
      afterCancel();
    }
    else {
      afterCancel();
    }
  }

  @Override
  public void onPreCancel() {
    super.onPreCancel();
    notifyBeforeCancelListeners();
    if( getLocationConfig().getBeforeCancel() != null ) {
      getLocationConfig().getBeforeCancel().action( this, null );
    }
  }

  /**
   * Main hook for pre-render behavior, not intended to be overridden
   */
  public final void preRender() {
    // The bundle is refreshed from storage only when neither this page nor a parent is editing, so
    // uncommitted edits are never overwritten.
    if( !getEditController().isInEditOrParentInEdit() ) {
      EntityBundleImpl bundle = getEditController().getBundle();
      bundle.refresh();
    }
    refreshVariables();
    onPreRender();
    Iterator topWidgets = iterateChildren( PCFElementByClassCriteria.WIDGET );
    while( topWidgets.hasNext() ) {
      ((Widget) topWidgets.next()).preRender( null );
    }
  }

  /**
   * Refresh all variables where recalculateOnRefresh=true
   */
  public void refreshVariables() {
    List<VariableElementConfig> variableConfigs = getLocationConfig().getVariables();
    for( int i = 0; i < variableConfigs.size(); i++ ) {
      VariableElementConfig config = variableConfigs.get( i );
      // Only variables flagged recalculateOnRefresh are re-evaluated; the others keep the value
      // they received at construction or from setVariables.
      if( config.isRecalculateOnRefresh() ) {
        config.evaluateInitialValueAndSetInVariable( this );
      }
    }
  }
  
  /**
   * Override this method to do work before the top-level widgets are pre-rendered.
   */
  protected void onPreRender() {
  }

  public void afterCancel() {
    notifyAfterCancelListeners();
    if( getLocationConfig().getAfterCancel() != null ) {
      getLocationConfig().getAfterCancel().action( this, null );
    }
    getWebMessageContext().removeRetiredMessages();
  }

  private void checkEditMode( boolean desiredEditMode, String action ) {
    // Throws when the current edit mode differs from the desired one. The message depends on
    // direction: "not in" versus "already in" edit mode.
    if( desiredEditMode && !isInEditMode() ) {
      throw new IllegalStateException( "Cannot " + action + ": " + this + " is not in edit mode." );
    }
    else if( !desiredEditMode && isInEditMode() ) {
      throw new IllegalStateException( "Cannot " + action + ": " + this + " is already in edit mode." );
    }
  }
  public Object addBeanToBundle( Object bean ) {
    return getEditController().addBeanToBundle( bean );
  }
  public Object loadBeanFromBundle( Object bean) {
    return getEditController().loadBeanFromBundle( bean );
  }

  public void evictBeanFromBundle( Object bean ) {
    getEditController().evictBeanFromBundle( bean );
  }
  public Object newInstance( IEntityType entityType ) {
    return getEditController().newInstance( entityType );
  }

  public PickerListener getPickerListener() {
    return _pickerListener;
  }

  public void setPickerListener( PickerListener pickerListener ) {
    _pickerListener = pickerListener;
  }
  
  private void pop( boolean bCancelChanges, boolean bCommitted ) {
    // leave receives true on commit and false on cancel, which tells the edit controller whether
    // to keep or discard the popup's changes.
    getEditController().leave( !bCancelChanges );
    NavigatorImpl navigator = ( NavigatorImpl ) PLDependencies.getNavigator();
    navigator.removePopupFromStack( this );
    Location topLocation = navigator.getTopLocation();
    // Assertions are normally disabled, so this check runs only when the JVM enables them.
    assert !( topLocation instanceof LocationGroup ) : "pop should never be called on a location (" + getId() + ") in a location group (" +  topLocation.getId() + ")";

    // The picked value is handed to the listener only after a commit; a cancelled popup never
    // calls onPick.
    if( bCommitted && _pickerListener != null ) {
      if( _pickedValue != null ) {
        _pickerListener.onPick( _pickedValue );
      }
      else if( getReturnType() != null ) {
        // A page that declares a return type and has a picker listener must have set a picked
        // value before committing, or this exception is thrown.
        throw new GWConfigurationException("The location (" + getId() + ") defines a returnType of " + getReturnType() + "and a pickerListener of type " + _pickerListener.getClass() + " but there is no matching pickValue.  Please check your configuration and make sure the location defines or sets a pickValue.");
      }
    }

    // Subclasses can suppress this callback by overriding isNotifyBaseLocationOnPop.
    if( topLocation != null && isNotifyBaseLocationOnPop() ) {
      topLocation.onReturnFromPopup( bCommitted );
    }
  }

  protected boolean isNotifyBaseLocationOnPop() {
    return true;
  }

  protected void onReturnFromPopup( boolean committed ) {
    IMethodHandle handler = getLocationConfig().getAfterReturnFromPopup();
    if( handler != null ) {
      handler.invoke( this, committed );
    }
  }

  public boolean canPickValue() {
    return getReturnType() != null;
  }

  protected void setPickValue( final Object value ) {
    // Null is ignored, so an earlier picked value is kept rather than cleared.
    if( value == null ) {
      return;
    }
    IType returnType = getReturnType();
    IType pickedType = TypeSystem.getFromObject( value );
    // Without a return type this also throws, because such a page cannot accept a picked value at
    // all.
    if( returnType != null && isValueAssignableToType( returnType, value ) ) {
      _pickedValue = value;
    }
    else {
      throw new IllegalStateException( "The type of picked value \"" + pickedType + "\" is not compatible with return type \"" + returnType + "\" of page \"" + getId() + "\"" );
    }
  }

  private boolean isValueAssignableToType( IType toType, Object fromObject ) {
    IType fromType = TypeSystem.getFromObject( fromObject );
    if( TypeUtil.isNominallyOrStructurallyAssignable( toType, fromType ) ) {
      return true;
    }
    // Fallback for arrays whose element type is a structural type: an array of a different nominal
    // type still passes if every element matches on its own. An empty array passes, and primitive
    // arrays are excluded because they cannot be cast to Object[].
    if( toType.isArray() && fromType.isArray() ) {
      IType componentType = toType.getComponentType();
      if( TypeUtil.isStructure( componentType ) && !fromType.getComponentType().isPrimitive() ) {
        for( Object fromElement : (Object[]) fromObject ) {
          IType fromElementType = TypeSystem.getFromObject( fromElement );
          if( !TypeUtil.isNominallyOrStructurallyAssignable( componentType, fromElementType ) ) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  public final IType getReturnType() {
    return getLocationConfig().getReturnType();
  }

  @Override
  protected void onEnter() {
    // Editing starts automatically only when config asks for it and canEdit allows it; the
    // isInEditMode check stops startEditing from throwing on a page that is already editing.
    if( isStartEditable() && canEdit() ) {
      if( !isInEditMode() ) {
        startEditing();
      }
    }
    // Tab bar and info bar are shared sections of the main frame, so popups and other frames skip
    // them.
    if( FrameId.MAIN.equals( getWindow() ) ) {
      if( getTabBarExpression() != null && getTabBarExpression().getSharedSectionId() != null ) {
        PLDependencies.getNavigator().setTabBar( getTabBarExpression().getSharedSectionId() );
      }

      includeSection( getInfoBarExpression(), null );
    }

    // Shared sections are included before super.onEnter, so they are children by the time the
    // parent's enter processing runs.
    includeSection( getLocationConfig().getMenuLinks(), null );
    includeSection( getMenuActionsExpression(), null );
    includeSection( getAcceleratedMenuActionsExpression(), null );
    includeSection( getMenuTreeExpression(), null );
    super.onEnter();
    // Up link and breadcrumb widgets are added after entering, once the navigator's current frame
    // holds this page.
    createUpLinkAndBreadcrumbs();
  }

  void cleanupPopupBeforeLeave() {
    // Does what a cancel does, minus the navigation: it drops autosave data, discards the bundle
    // changes and fires afterCancel, but never pops.
    if( isInEditMode() ){
      innerCancelChanges( true );

      getEditController().leave(false);

      afterCancel();
    }
  }

  public void leaveLocation() {
    if( getBeforeLeave() != null ) {
      getBeforeLeave().invoke( this );
    }
    leave();
  }

  public boolean isPreserveCalled(){
    return _preserveCalled;
  }

  public final void preserve() {
    // Sets the flag before the widgets and hooks run, so they can see through isPreserveCalled
    // that a preserve is in progress.
    _preserveCalled = true;
    Iterator topWidgets = iterateChildren( PCFElementByClassCriteria.WIDGET );
    while( topWidgets.hasNext() ) {
      ((Widget) topWidgets.next()).preserve();
    }

    if( getOnAutoSave() != null ) {
      getOnAutoSave().invoke( this );
    }

    onPreserve();

    // Purged last so the widgets, onAutoSave and onPreserve still see the bundle's beans.
    getEditController().purgeBundle();
  }

  public final void resume() {
    // The root group is looked up again after resume, including when the sentinel was cached
    // before.
    _rootLocationGroup = null;
    _preserveCalled = false;

    // A page resumed in edit mode whose modified beans were changed by someone else gets a warning
    // that replaces its messages; the link on it appears only when an onConcurrentDataChange
    // handler is configured.
    if( isInEditMode() && !getEditController().getStaleModifiedBeans().isEmpty() ) {
      WebMessageContext context = getWebMessageContext();
      context.clearMessages();
      context.addRequestScopeMessage( new WebMessage( getScreen(),
                                   WebMessage.Severity.WARNING,
                                   DisplayKey.get( "Java.Warn.ConcurrentDataChange" ) ,
                                   getConcurrentDataChangeMessageActionListener(),
                                   isShowConcurrentChangeDetails() ?
                                       DisplayKey.get( "Java.Message.ConcurrentDataChange.Link" ) :
                                       null 
      ) );
    }

    onResume();

    if( getOnResume() != null ) {
      getOnResume().invoke( this );
    }
  }

  public ActionListener getConcurrentDataChangeMessageActionListener() {
    // Returns a listener only when a handler exists, matching the link label chosen in resume.
    return isShowConcurrentChangeDetails() ? LocationConfig.WARN_LOCAL_CHANGES_ACTION_LISTENER : null;
  }

  protected boolean isShowConcurrentChangeDetails() {
    return getLocationConfig().getOnConcurrentDataChange() != null;
  }

  final void showConcurrentChangeDetails() {
    getWebMessageContext().clearMessages();
    onShowConcurrentChangeDetails();
  }

  protected void onShowConcurrentChangeDetails() {
    getLocationConfig().getOnConcurrentDataChange().invoke( this );
  }

  protected void onPreserve() {
  }

  protected void onResume() {
  }

  public final boolean hasUnsavedWork(){
    // Editing alone is not enough; config must also mark the page as counting as work.
    return hasUnsavedState() && isCountsAsWork();
  }

  public boolean hasUnsavedState(){
    return isInEditMode();
  }

  public void clearFromAutoSaveCache(){
    if (isAutosaveable()) {
      Navigator nav = PLDependencies.getNavigator();
      // Keyed by the cached getDestination, the same key the navigator's autosave cache holds for
      // this page.
      nav.getAutoSaveCache().clear(getDestination());
    }
  }

  protected void createUpLinkAndBreadcrumbs() {
    // Without a web controller there is no navigator, so neither up link nor breadcrumb is added.
    NavigatorImpl navigator = (NavigatorImpl) ( PLDependencies.getWebController() != null ? PLDependencies.getNavigator() : null );
    if( navigator != null ) {
      if( getLocationConfig().isShowUpLink() ) {
        UpLinkButtonWidget upLink = new UpLinkButtonWidget( getLocationConfig().getUplinkConfig() );
        add( upLink );
        upLink.postCreate();
      }

      LocationStack currentFrame = navigator.getCurrentFrame();
      Location contentPageBelow = currentFrame.getContentLocationBeforeLocation( this );

      if( contentPageBelow != null ) {
        BreadcrumbLinkWidget breadcrumb = new BreadcrumbLinkWidget( contentPageBelow.getLocationConfig().getBreadcrumbConfig(), contentPageBelow );
        // Gives the breadcrumb a "WS"-prefixed id when the page below is a Worksheet in a
        // workspace window and this page is on top of the main frame, keeping its id apart from a
        // breadcrumb with the same base id.
        if( contentPageBelow instanceof Worksheet && contentPageBelow.getWindow().isInWorkspace() && navigator.getFrame( FrameId.MAIN ).getTopLocation().getId().equals( getId() ) ) {
          breadcrumb.setId( "WS" + breadcrumb.getId() );
        }
        add( breadcrumb );
        breadcrumb.postCreate();
      }
    }
  }

  public void evictAllPersistantBeansThatArentLocationVariables(){
    if(_editController.isInEditMode()) {
      throw new IllegalStateException("Cannot call method if the location is currently being edited");
    }

    // Collects the ids of keyable beans held directly in variables; beans reachable only through
    // other objects or arrays are not collected here.
    Set<Key> variableBeansById = new HashSet<Key>();
    for(VariableElement variableElement : _variables.values()){
      Object value = variableElement.getValue();

      if(value instanceof KeyableBean){
        variableBeansById.add(((KeyableBean)value).getID());
      }
    }

    EntityBundleImpl bundle = _editController.getBundle();
    for(KeyableBean bean : bundle.getBeansInBundle()) {
      // Evicts only beans that can persist to the database and are not variable values; other
      // beans stay in the bundle.
      if(InternalMethods.asKeyableBeanInternal(bean).canPersistToDatabase() && !variableBeansById.contains(bean.getID())) {
        bundle.evict(bean.getID());
      }
    }

    // The cached destination is dropped, so the next getDestination builds one against the pruned
    // bundle.
    _hereAsDestination = null;

  }

  public EditControllerImpl getEditController() {
    return _editController;
  }

  public abstract String getTitle();

  @Override
  public boolean isInEditMode() {
    return getEditController().isInEditMode();
  }

  public boolean isStartEditable() {
    if( getLocationConfig().getStartInEditMode() == null ) {
      return false;
    }

    // Both a missing handle and a null result count as false.
    Boolean result = (Boolean) getLocationConfig().getStartInEditMode().invoke( this );
    return result != null && result.booleanValue();
  }

  public String getLocationName() {
    return getId();
  }

  @Override
  public final Location getLocation() {
    return this;
  }

  public void setVariables( int constructorIndex, Object... args ) {
    LocationConfig locConfig = getLocationConfig();
    // The index picks a constructor config, and its parameters are matched by position to args, so
    // args needs at least as many entries as there are parameters.
    ConstructorConfig constructorConfig = locConfig.getConstructors().get( constructorIndex );
    List<Constructor.Parameter> parameters = constructorConfig.getParameters();

    setConstructorValue( constructorIndex );
    Set<String> constructorParams = new HashSet<String>();

    for( int paramIndex = 0; paramIndex < parameters.size(); paramIndex++ ) {
      Constructor.Parameter parameter = parameters.get( paramIndex );
      constructorParams.add( parameter.getName() );
      IType paramType = PebblesIntrinsicTypeReference.getType( parameter.getTypeName() );
      // Entity and entity-array arguments are loaded into this page's own bundle before they are
      // stored. Other values are stored as given. Variables are looked up ignoring case.
      if( paramType instanceof IEntityType || ( paramType.isArray() && paramType.getComponentType() instanceof IEntityType ) ) {
        getVariableByCaseInsensitiveName( parameter.getName() ).setValue( getEditController().newLoadBeanFromBundle( args[paramIndex] ) );
      }
      else {
        getVariableByCaseInsensitiveName( parameter.getName() ).setValue( args[paramIndex] );
      }
    }

    // load up any variables w/initial values w/o parameter-values
    for( VariableElementConfig config : locConfig.getVariables() ) {
      // Variables filled from constructor arguments are skipped, so their initial-value
      // expressions do not overwrite the arguments.
      if( config.getName() != null && !constructorParams.contains( config.getName() ) ) {
        config.evaluateInitialValueAndSetInVariable( this );
      }
    }
  }


  public final boolean canEdit() {
    // A missing handle, a null result and false all deny editing.
    if( getCanEdit() != null ) {
      Boolean result = (Boolean) getCanEdit().invoke( this );
      if( result != null && result ) {
        return true;
      }
    }
    return false;
  }

  public DrilldownContext getDrilldownContext() {
    return _drilldownContext;
  }

  public void setDrilldownContext( DrilldownContext drilldownContext ) {
    _drilldownContext = drilldownContext;

    // Add a paging widget dynamically when a drilldown context is set
    if( _drilldownContext != null && getChild( PagingWidget.class ) == null ) {
      // Added at most once. postCreate and enter run here only when the page has already passed
      // those stages, so a widget added late catches up with the page's lifecycle.
      PagingWidget pagingWidget = new PagingWidget( getLocationConfig().getPagingWidget() );
      add( pagingWidget );
      if( isPostCreateCalled() ) {
        pagingWidget.postCreate();
        if( isEntered() ) {
          pagingWidget.enter();
        }
      }
    }
  }

  public boolean isTopEditController() {
    return getEditController().isTopEditController();
  }

  //--- Validate

  public boolean reValidateModel() {
    return reValidateModel( true );
  }

  private boolean reValidateModel( boolean clearPriorMessages ) {
    if( clearPriorMessages ) {
      getWebMessageContext().clearMessages();
    }
    getScreen().validateModel( null );
    // Returns false when the message context reports messages of warning severity, which is what
    // blocks a commit.
    return !getWebMessageContext().hasMessages( WebMessage.Severity.WARNING );
  }

  @Override
  public WebMessageContext getWebMessageContext() {
    return _webMessageContext;
  }
  
  public List<WebMessage> getMessages() {
    return Lists.newArrayList(_webMessageContext.getMessages());
  }

  //todo: how to handle request-scoped messages for grouped locations
  @Override
  public WebMessageContext getParentWebMessageContext() {
    LocationGroup parentLocationGroup = getRootLocationGroup();
    return parentLocationGroup != null ? parentLocationGroup.getWebMessageContext() : null;
  }

  protected final LocationGroup getRootLocationGroup() {
    // The lookup runs once per cache lifetime, and the NULL_SENTINEL marker means a page with no
    // group is not looked up again on every call.
    if( _rootLocationGroup == null ) {
      _rootLocationGroup = PLDependencies.getNavigator().getLocationGroupOnStack( PCFTypeUtil.getDestinationImpl( getDestination() ).getRootGroupDestination() );
      if( _rootLocationGroup == null ) {
        _rootLocationGroup = NULL_SENTINEL;
      }
    }
    return _rootLocationGroup == NULL_SENTINEL ? null : _rootLocationGroup;
  }

  @Override
  public String getKeyToAccessParentMessageContext() {
    return getId();
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.CENTER;
  }

  public boolean shouldPopBeforeGoingToNextLocation( Destination destination, boolean push ) {
    // A plain go (push false) pops this page before moving on; a push keeps it underneath.
    return !push;
  }

  protected void doGoOrPush( Destination destination, boolean push, NavigationStackManager navigator ) {
    Location topLocation = navigator.getTopLocation();
    // Applies only when this page is the destination itself, not an ancestor group being entered
    // for it. topLocation was read before any ancestor groups are pushed, so it is the page that
    // was previously on top.
    if( getId().equals( destination.getLocationId() ) ) {
      if( !(this instanceof Forward) ) {
        if( topLocation != null && topLocation instanceof LocationGroup ) {
          if( !((LocationGroup)topLocation).containsLocation( destination ) ) {
            throw new IllegalStateException( "Cannot go or push to a location directly on top of location group that isn't in that group.  Id = " + getId() + " location group id = " + topLocation.getId() );
          }
        }
      }
      // Pushes any ancestor groups missing from the stack before this page, so the groups sit
      // below it.
      loadAncestorLocationGroups( navigator, destination, push);
    }

    // Pushed before the entered check, so a page that was already entered is placed on the stack
    // and resumed rather than entered a second time.
    navigator.pushOntoStack( this );

    if( isEntered() ) {
      resume();
      return;
    }
    else {
      navigator.assignUniqueRenderId( this );
    }

    // A top location group does not become the edit parent; only an ordinary page below links its
    // edit controller as parent.
    if( topLocation != null ) {
      if(!( topLocation instanceof LocationGroup ) ) {
        getEditController().setParent( topLocation.getEditController() );
      }
    }

    // The edit controller is entered before initLocationInstance, so the destination can load
    // values into this page's bundle.
    getEditController().enter();

    Destination selfDestination;
    // When this page is an ancestor group of the destination, its own destination is found by
    // walking up parent group destinations until the id matches; if none matches, the call throws.
    if( getId().equals( destination.getLocationId() ) ) {
      selfDestination = destination;
    }
    else {
      Destination groupDestination = destination.getParentGroupDestination();
      while( groupDestination != null && !groupDestination.getLocationId().equals( getId() ) ) {
        groupDestination = groupDestination.getParentGroupDestination();
      }

      if( groupDestination == null ) {
        throw new IllegalStateException( "Location \"" + this + "\" is not an ancestor group of destination \"" + destination + "\"" );
      }
      else {
        selfDestination = groupDestination;
      }
    }

    // Variables are initialised before enter, so shared sections and widgets created during enter
    // can read them.
    selfDestination.initLocationInstance( this );

    enter();
    if( getAfterEnter() != null ) {
      getAfterEnter().invoke( this );
    }
  }

  protected void loadAncestorLocationGroups( NavigationStackManager navigator, Destination destination, boolean push ) {
    List<Destination> groupDestinationList = new ArrayList<Destination>();
    Destination parentGroupDestination = destination.getParentGroupDestination();
    // Stops at the first ancestor already on the stack. With parents G1 inside G2 inside G3, where
    // only G3 is on the stack, the list holds G1 and G2.
    while( parentGroupDestination != null && (navigator.getLocationGroupOnStack( parentGroupDestination ) == null) ) {
      groupDestinationList.add( parentGroupDestination );
      parentGroupDestination = parentGroupDestination.getParentGroupDestination();
    }

    int listSize = groupDestinationList.size();
    // Iterating in reverse loads the outermost missing group first: in that example G2 is pushed
    // before G1.
    for( int i = listSize - 1; i >= 0; i-- ) {
      FrameId currentWindow = PLDependencies.getWebController().getCurrentWindow();
      // Groups opened from a workspace window are placed in the main frame; otherwise they go into
      // the current window.
      FrameId frameId = FrameId.isInWorkspace( currentWindow ) ? FrameId.MAIN : currentWindow;
      Destination tempDestination = groupDestinationList.get( i );
      LocationGroup locationGroup = (LocationGroup)tempDestination.loadLocation( push, frameId );
      locationGroup.setWindow( frameId );
      locationGroup.doGoOrPush( destination, push, navigator );
    }
  }

  public boolean shouldForcePush() {
    return false;
  }

  public FrameId getWindow() {
    return _window;
  }

  public void setWindow( FrameId window ) {
    _window = window;
  }

  @Override
  public Collection<VariableElement> getVariables() {
    return _variables.values();
  }

  public HtmlPart render( RenderContext context ) {
    ScreenWidget screen = getScreen();
    if( screen == null ) {
      // A missing screen is logged with the page id, and the user sees a displayable error instead
      // of a failed render.
      PLLoggerCategory.UI.error( "Location has no screen: " + getId() );
      throw new UserDisplayableException( new com.elnovio.pl.system.locale.DisplayKey( "Java.RenderStep.ScreenContextLost" ) );
    }
    else {
      return context.renderWidget( screen );
    }
  }

  public void addEditLifecycleListener( EditLifecycleListener listener ) {
    _editLifecycleListeners.add( listener );
  }

  public void notifyStartEditingListeners() {
    // Listeners are notified in the order they were added; a listener that throws stops the rest
    // and the config hook that follows.
    for( EditLifecycleListener editLifecycleListener : _editLifecycleListeners ) {
      editLifecycleListener.startEditing();
    }
  }

  public void notifyBeforeCommitListeners() {
    for( EditLifecycleListener editLifecycleListener : _editLifecycleListeners ) {
      editLifecycleListener.beforeCommit();
    }
  }

  public void notifyAfterCommitListeners() {
    for( EditLifecycleListener editLifecycleListener : _editLifecycleListeners ) {
      editLifecycleListener.afterCommit();
    }
  }

  public void notifyBeforeCancelListeners() {
    for( EditLifecycleListener editLifecycleListener : _editLifecycleListeners ) {
      editLifecycleListener.beforeCancel();
    }
  }

  public void notifyAfterCancelListeners() {
    for( EditLifecycleListener editLifecycleListener : _editLifecycleListeners ) {
      editLifecycleListener.afterCancel();
    }
  }

  public void removeEditLifecycleListener( EditLifecycleListener listener ) {
    _editLifecycleListeners.remove( listener );
  }

  public IMethodHandle getCanEdit() {
    return getLocationConfig().getCanEdit();
  }

  public PCFSharedSectionConstructorExpression getTabBarExpression() {
    return getLocationConfig().getTabBar();
  }

  public PCFSharedSectionConstructorExpression getInfoBarExpression() {
    return getLocationConfig().getInfoBar();
  }

  private PCFSharedSectionConstructorExpression getMenuActionsExpression() {
    return getLocationConfig().getMenuActions();
  }

  private PCFSharedSectionConstructorExpression getAcceleratedMenuActionsExpression() {
    return getLocationConfig().getAcceleratedMenuActions();
  }

  public PCFSharedSectionConstructorExpression getMenuTreeExpression() {
    return getLocationConfig().getMenuTree();
  }

  public IMethodHandle getAfterEnter() {
    return getLocationConfig().getAfterEnter();
  }

  public IMethodHandle getBeforeLeave() {
    return getLocationConfig().getBeforeLeave();
  }

  public IMethodHandle getOnAutoSave() {
    return getLocationConfig().getOnAutoSave();
  }

  public IMethodHandle getOnResume() {
    return getLocationConfig().getOnResume();
  }

  public String getValidationParameter() {
    return getLocationConfig().getValidationParameter();
  }

  public boolean isAutosaveable() {
    return getLocationConfig().isAutosaveable();
  }

  final boolean isCountsAsWork() {
    return getLocationConfig().isCountsAsWork();
  }

  public LocationConfig getLocationConfig() {
    return (LocationConfig) getConfig();
  }

  @Override
  public VariableElement getVariable( String name ) {
    return _variables.get( name );
  }

  public VariableElement getVariableByCaseInsensitiveName( String name ) {
    // Exact match first. If there is none, a linear case-insensitive scan follows, and when
    // several names differ only by case, HashMap iteration order decides which one is returned.
    VariableElement element = _variables.get( name );

    if( element == null ) {
      Set<Map.Entry<String, VariableElement>> entrySet = _variables.entrySet();
      for( Map.Entry<String, VariableElement> entry : entrySet ) {
        if( entry.getKey().equalsIgnoreCase( name ) ) {
          return entry.getValue();
        }
      }
    }

    return element;
  }

  @Override
  public Object getPropertyValue( String name ) {
    VariableElement variable = getVariableByCaseInsensitiveName( name );
    if( variable == null ) {
      // The fallback map uses the exact name, unlike the case-insensitive variable lookup above.
      return _variablesFromCodeBlock.get( name );
    }
    else {
      return variable.getValue();
    }
  }

  @Override
  public void setPropertyValue( String name, Object value ) {
    VariableElement variable = getVariableByCaseInsensitiveName( name );
    if( variable == null ) {
      // Names that match no variable, in any case, are kept in the fallback map instead of being
      // rejected.
      _variablesFromCodeBlock.put( name, value );
    }
    else {
      variable.setValue( value );
    }
  }

  /*
   * Resets the per-request transition and focus state.
   */
  public final void prepareForNewRequest() {
    _transition = null;
    _focusedId = null;
    _focusedIdOrigin = null;
  }

  public final void postRender() {
    // Only the transition is cleared here; the focus request stays until getAndClearFocus or
    // prepareForNewRequest.
    _transition = null;
    onPostRender();

    Iterator topWidgets = iterateChildren( PCFElementByClassCriteria.WIDGET );
    while( topWidgets.hasNext() ) {
      ((Widget) topWidgets.next()).postRender();
    }
  }

  protected void onPostRender() {
  }

  public void setIteratorSettingsToRestore( IteratorWidgetSettings settings ) {
    _iteratorSettingsToRestore = settings;
  }

  public boolean restoreIteratorSettings( IteratorWidgetSettings settings ) {
    // Matches by identity and works once: the stored settings are cleared after the first match,
    // so later calls return false.
    if( _iteratorSettingsToRestore != null && _iteratorSettingsToRestore == settings ) {
      _iteratorSettingsToRestore = null;
      return true;
    }
    return false;
  }

  public Integer getConstructorValue() {
    return _constructorValue;
  }

  public void setConstructorValue( Integer constructorValue ) {
    _constructorValue = constructorValue;
  }

  @Override
  public void commit() {
    boolean committed = commitChanges();
    if ( !committed ){
      // The transition is recorded before the exception, so it stays readable through
      // getStateTransition after the failed commit.
      _transition = StateTransition.FAILED_COMMITTING;
      throw new NonDisplayableException();
    }
    _transition = StateTransition.COMMITTED;
  }

  @WebImmediate
  @Override
  public void cancel() {
    // Set before cancelChanges, so listeners and hooks it runs can already see the cancelled
    // state.
    _transition = StateTransition.CANCELED_EDITING;
    cancelChanges();
  }

  @Override
  public Object loadFromDB( Object bean ) {
    return getEditController().newLoadBeanFromBundle( bean );
  }

  public boolean isModelUpdated() {
    return _modelUpdated;
  }

  public final void setModelUpdated( boolean b ) {
    _modelUpdated = b;
  }

  public void setFocusedId( String focusedId, FocusOriginType focusedIdOrigin ) {
    if ( !Strings.isNullOrEmpty( focusedId )  && focusedIdOrigin != null ) {
      // A later-declared origin replaces an earlier one; an earlier one is ignored. For example
      // ENTER_SEARCH replaces GO_IN_WORKSPACE, but does not replace GROUP_BY_COLUMN_ACTION.
      if ( (_focusedIdOrigin == null) || (focusedIdOrigin.compareTo( _focusedIdOrigin ) > 0 ) ) {
        _focusedId = focusedId;
        _focusedIdOrigin = focusedIdOrigin;
      } else if ( focusedIdOrigin.equals( _focusedIdOrigin ) ) {
          //we set multiple focus suggestions of the same origin type during render
          PLLoggerCategory.UI.warn( "More than one ID of the same type focused during render: " + _focusedId + " then " + focusedId  );
          // With the same origin, the most recent request wins, and a warning is logged.
          _focusedId = focusedId;
        }
    } else {
      // A null or empty id, or a null origin, leaves the current focus unchanged.
      PLLoggerCategory.UI.error( "Cannot set focused ID to null" );
    }
  }

  public Optional<String> getAndClearFocus() {
    // One-shot read: both the id and its origin are reset, so the next setFocusedId of any origin
    // takes effect.
    String oldId = _focusedId;
    _focusedId = null;
    _focusedIdOrigin = null;
    return Optional.ofNullable( oldId );
  }

  public boolean hasFocusId() {
    return _focusedId != null;
  }

  public Optional<StateTransition> getStateTransition(){
    return Optional.ofNullable( _transition );
  }

}
