/*
 * Keeps a session's navigation state: location stacks for the main and print frames, worksheet
 * stacks held by the Workspace, an autosave cache, cached tab bars and a quickjump widget. The
 * navigation entry points (go, push and goStartLocation) end in doGoOrPush, which checks
 * permission and applies any pending drilldown context. It then records browser history, loads the
 * destination's locations onto the current frame, and switches or refreshes worksheets. The
 * current frame is always read from the web controller. Methods that target another frame set the
 * controller's window, do the work, then restore the previous window. PCF reloads go through
 * clearForPcfReload, which captures a NavigatorReloadState, and restoreAfterPcfReload, which
 * rebuilds from it.
 */
package com.elnovio.pl.web.navigation;

import com.google.common.collect.Iterables;
import com.elnovio.commons.util.WrappingRuntimeException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.pl.system.util.Closure;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.controller.ExceptionRenderUtil;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.controller.WebController;
import com.elnovio.pl.web.menus.TabBarWidget;
import com.elnovio.pl.web.navigation.autosave.AutoSaveCache;
import com.elnovio.pl.web.navigation.autosave.AutoSaveCacheImpl;
import com.elnovio.pl.web.navigation.page.Popup;
import com.elnovio.pl.web.navigation.workspace.WorksheetConfig;
import com.elnovio.pl.web.navigation.workspace.Workspace;
import com.elnovio.pl.web.navigator.QuickjumpWidget;
import com.elnovio.pl.web.widget.WebMessage;
import com.elnovio.pl.web.widget.WebMessageContext;
import com.elnovio.pl.web.widget.Widget;

import entity.User;

import gw.pl.exception.GWConfigurationException;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.ArgCheck;
import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class NavigatorImpl implements Navigator, NavigationStackManager
{
  /**
   * Holds only the MAIN and PRINT stacks, put in by the constructors; worksheet stacks are not
   * here, so getFrame falls back to the workspace for other windows.
   */
  private Map<FrameId, LocationStack> _frames = new HashMap<FrameId, LocationStack>();

  protected AutoSaveCache         _autoSaveCache  = new AutoSaveCacheImpl();
  protected Workspace             _workspace      = new Workspace(this);
  /**
   * Pre-incremented by assignUniqueRenderId, so the first id handed out is 1 and ids never repeat
   * within this navigator.
   */
  private   long                  _uniqueLocationRenderId = 0;
  private   TabBarWidget          _tabBar;
  /**
   * Tab bars keyed by config id; setTabBar builds and stores one on a miss, and clearTabBarCache
   * and clearForPcfReload empty it.
   */
  private   Map<String, TabBarWidget> _tabBars = new HashMap<String, TabBarWidget>();
  /**
   * Built lazily by getQuickjumpWidget; it stays null while no quickjump config exists, so the
   * lookup is repeated on each call.
   */
  private   QuickjumpWidget       _quickjump;
  /**
   * PCF configuration generation this navigator was built against, exposed by
   * getPcfConfigurationGeneration.
   */
  private   int                   _configGeneration;

  /**
   * Set through setDrilldownContext and copied by doGoOrPush onto destinations that carry no
   * drilldown context of their own.
   */
  private DrilldownContext _drilldownContext;


  /**
   * Reads the current configuration generation from the PCF service, unlike the protected
   * constructor, which takes it as an argument.
   */
  public NavigatorImpl()
  {
    _frames.put( FrameId.MAIN,  new LocationStack( FrameId.MAIN ) );
    _frames.put( FrameId.PRINT,   new LocationStack( FrameId.PRINT ) );
    setConfigGeneration();
  }

  protected NavigatorImpl( int configGeneration )
  {
    _frames.put( FrameId.MAIN,        new LocationStack( FrameId.MAIN ) );
    _frames.put( FrameId.PRINT,   new LocationStack( FrameId.PRINT ) );
    _configGeneration = configGeneration;
  }

  public Workspace getWorkspace()
  {
    return _workspace;
  }

  public void goStartLocation( EntryPoint entry )
  {
    ArgCheck.nonNull( entry, "entry" );

    // Clearing history and forcing the main window makes the start location begin a fresh
    // navigation in MAIN, whatever window the request came from.
    PLDependencies.getBrowserHistory().clear();
    PLDependencies.getWebController().setCurrentWindow( FrameId.MAIN );

    Exception entryPointException = null;
    Destination destination;
    // If the entry point throws, its failure destination is used instead and the exception is kept
    // to be shown later; with no failure destination the exception is wrapped and rethrown.
    try {
      destination = entry.getDestination();
    } catch( Exception e ) {
      entryPointException = e;
      destination = entry.getFailureDestination( e );
      if( destination == null ) {
        LoggerCategory.CONFIG.warn( "Exception in " + entry + " with no designated failure page" );
        throw new WrappingRuntimeException( e );
      }
    }

    Throwable loginError = null;
    // Implicit login errors are caught rather than thrown, so navigation still happens and the
    // error is shown as a message afterwards.
    try {
      tryImplicitLogin();
    } catch( Throwable e )  {
      loginError = e;
    }

    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();
    // With no authenticated user on a protected entry, the user is sent to the login page carrying
    // the intended destination. The exception shown is the entry point's own, or else an Exception
    // that ExceptionUtil finds in the login error's cause chain. Clearing loginError keeps it from
    // being added again below.
    if( (serviceToken == null || !serviceToken.isAuthenticatedUser()) &&
        entry.isAuthenticationRequired() ) {
      Exception useException = entryPointException;
      if( useException == null && loginError != null ) {
        useException = (Exception) ExceptionUtil.findExceptionCause( loginError, new Class[] {Exception.class} );
        loginError = null;
      }
      Destination loginPageDest = PLConstructors.Login.getDestination( destination, useException );
      loginPageDest.go();
    } else  {
      try {
        go(destination);
      } catch( InsufficientPermissionException e ) {
        entryPointException = e;
        Destination loginPageDest = PLConstructors.Login.getDestination( destination, entryPointException );
        loginPageDest.go();
      }
      // Added after navigation so the message is attached to the newly shown top location, not to
      // the one being left.
      if( entryPointException != null ) {
        getTopLocation().getWebMessageContext().addRequestScopeMessage(
          new WebMessage( null, entryPointException ) );
      }
    }

    if( loginError != null ) {
      WebMessageContext webMessageContext = getTopLocation().getWebMessageContext();
      WebMessage message = new WebMessage( null, loginError );
      webMessageContext.addRequestScopeMessage( message );
    }
  }

  public void recordBrowserHistory()
  {
    PLDependencies.getBrowserHistory().recordHistoryItem();
  }

  public Location<?> getTopLocation()
  {
    LocationStack currentFrame = getCurrentFrame();
    // Null when the current window is a workspace window whose stack no longer exists, because
    // getFrame returns null in that case.
    return currentFrame == null ? null : currentFrame.getTopLocation();
  }

  public void pushOntoStack(Location location)
  {
    getFrame(location.getWindow()).push( location );
  }

  public Location<?> getBaseLocation()
  {
    return getCurrentFrame().getBaseLocation();
  }

  /**
   * Returns the location directly below the given one on its own stack. The result is null for a
   * null argument, for the base location (index 0), and for any index not above 0.
   */
  public Location<?> getContainingLocation( Location<?> location )
  {
    if( location != null ) {
      LocationStack containingFrame = getFrame(location.getWindow());
      int pos = containingFrame.indexOf( location );
      if( pos > 0 )
      {
        return containingFrame.get( pos - 1 );
      }
    }

    return null;
  }


  public boolean leadsToUnsavedWork( Destination dest )
  {
    // Unsaved work counts if either the main stack or the workspace reports it for this
    // destination.
    return getFrame(FrameId.MAIN).leadsToUnsavedWork( dest ) ||
           getWorkspace().leadsToUnsavedWork( dest );
  }

  public boolean hasUnsavedWorkInSession()
  {
    // Also checked with a null destination, alongside the autosave cache.
    return getAutoSaveCache().unsavedWorkExists() || leadsToUnsavedWork( null );
  }

  public Widget[] getTopWidgets()
  {
    // Top widgets exist only while a tab bar is set; the quickjump widget, when configured, comes
    // before the tab bar.
    List<Widget> widgets = new ArrayList<Widget>();
    if( _tabBar != null )
    {
      QuickjumpWidget quickJump = getQuickjumpWidget();
      if( quickJump != null )
      {
        widgets.add( quickJump );
      }
      widgets.add( _tabBar );
    }
    return widgets.toArray( new Widget[ widgets.size() ] );
  }

  public Widget findWidgetByRenderId( final String renderId, PCFElementFindCriteria findCriteria )
  {
    // The default criteria match a widget that allows render ids and whose render id equals the
    // requested one.
    if(findCriteria == null) {
      findCriteria = new PCFElementFindCriteria() {
        public boolean isMatch(PCFElement pcfElement) {
          return  pcfElement instanceof Widget &&
                  ((Widget)pcfElement).allowsRenderId() &&
                  renderId.equals( ((Widget)pcfElement).getRenderId() );
        }
      };
    }

    Widget widget = null;
    // Top widgets are searched first and active locations second; the first match wins. Each
    // element is tested itself before its descendants are searched.
    for( Widget topWidget : getTopWidgets() )
    {
      widget =  (Widget) (findCriteria.isMatch(topWidget) ? topWidget :
                PCFElementFindUtil.findDescendantByCriteria(topWidget, findCriteria));
      if( widget != null )
      {
        break;
      }
    }

    if( widget == null )
    {
      for(Iterator iterator = iterateActiveLocations(); iterator.hasNext();)
      {
        PCFElement topElement = (PCFElement) iterator.next();
        widget =  (Widget) (findCriteria.isMatch(topElement) ? topElement :
                  PCFElementFindUtil.findDescendantByCriteria(topElement, findCriteria));
        if( widget != null )
        {
          break;
        }
      }
    }

    return widget;
  }

  public Iterator iterateTopLocations()
  {
    // Order is the main stack's top location, the active worksheet, the tab bar, then the
    // quickjump widget; each is skipped when absent.
    List<PCFElement> locations = new ArrayList<PCFElement>();
    // Add the main top location
    Location topLocation = getFrame(FrameId.MAIN).getTopLocation();
    if( topLocation != null)
    {
      locations.add( topLocation );
    }
    // Add the active worksheet
    topLocation = getWorkspace().getActiveWorksheet();
    if( topLocation != null)
    {
      locations.add( topLocation );
    }
    if( _tabBar != null )
    {
      locations.add( _tabBar );
    }
    if( getQuickjumpWidget() != null )
    {
      locations.add( getQuickjumpWidget() );
    }

    return locations.iterator();
  }

  public Iterator iterateActiveLocations()
  {
    List<PCFElement> activeLocationList = new ArrayList<PCFElement>();
    LocationStack mainStack = getFrame(FrameId.MAIN);

    // Counting popups first lets the loop below also keep the location just beneath all the
    // popups.
    int numPopups = 0;    // how many popups are on the stack
    for( Location location : mainStack )
    {
      if( location instanceof Popup ) {
        numPopups++;
      }
    }

    // Location groups are always active; other locations count only if they are the top or the one
    // just below the popups. Example: for the stack [A, G, B, P1, P2], where G is a group and P1
    // and P2 are popups, numPopups is 2 and the size is 5. So index 4 (P2) and index 2 (B) are
    // kept along with G, and A is skipped.
    for( Location location : mainStack )
    {
      if( location instanceof LocationGroup )
      {
        activeLocationList.add( location );
        continue;
      }

      if( mainStack.indexOf(location) == mainStack.size() - 1 ||
          mainStack.indexOf(location) == mainStack.size() - numPopups - 1 )
      {
        activeLocationList.add( location );
      }
    }

    Location worksheet = getWorkspace().getActiveWorksheet();
    if( worksheet != null )
    {
      activeLocationList.add( worksheet );
    }

    return activeLocationList.iterator();
  }

  public List<Location> getAllLocations()
  {
    // Order is the main stack, then each worksheet stack, then autosaved locations.
    List<Location> finalLocations = new ArrayList<Location>();

    Iterables.addAll( finalLocations, getFrame(FrameId.MAIN) );

    for (LocationStack locationStack : getWorkspace().getWorksheetStacks()) {
      Iterables.addAll( finalLocations, locationStack );
    }

    Iterables.addAll( finalLocations, getAutoSaveCache().getAutoSavedLocations() );

    return finalLocations;
  }

  // Combines results for the main stack, the active worksheet and locations that have been saved out
  public boolean containsLocation( Location location )
  {
    if( getFrame(FrameId.MAIN).containsLocation( location ) )
    {
      return true;
    }

    // Only the active worksheet location itself is compared by identity; locations inside
    // worksheet stacks are not checked here.
    if( _workspace.getActiveWorksheet() == location )
    {
      return true;
    }

    // need to check locations that have been saved out too
    return _autoSaveCache.containsLocation( location );
  }

  /**
   * @return true if the stack holding the location has a content location before it
   */
  public boolean canPopLocation( Location location )
  {
    return getFrame(location.getWindow()).hasContentLocationBeforeLocation( location );
  }

  public AutoSaveCache getAutoSaveCache()
  {
    return _autoSaveCache;
  }

  /**
   * Returns true when the destination matches the top location and uses the identical drilldown
   * context. In a workspace frame it also returns true when the destination matches the
   * worksheet's base location while other locations sit above it; the drilldown context is not
   * compared in that case.
   */
  private boolean isSameLocation( Location topLocation, Destination destination )
  {
    if( topLocation != null )
    {
      if( destination.isEquivalentTo( topLocation.getDestination() ) &&
            destination.getDrilldownContext() == topLocation.getDrilldownContext() ) {
        return true;
      }
      FrameId targetFrame = topLocation.getWindow();
      if( targetFrame.isInWorkspace() ) {
        Location worksheet = getFrame(targetFrame).getBaseLocation();
        if( worksheet != topLocation ) {
          return destination.isEquivalentTo( worksheet.getDestination() );
        }
      }
    }
    return false;
  }

  private Location doGoOrPush( Destination destination, boolean push)
  {
    // Permission is checked before anything else, so a refused destination leaves the stacks and
    // history untouched.
    if( !destination.canVisit() )
    {
      throw new InsufficientPermissionException( destination.getLocationId() );
    }

    Location topLocation = getTopLocation();
    if( push && topLocation == null )
    {
      throw new IllegalArgumentException( "Cannot push onto an empty stack" );
    }

    // A pending drilldown context is applied only when the destination has none, so an explicit
    // context on the destination is kept.
    if (_drilldownContext != null) {
      if (destination.getDrilldownContext() == null) {
        destination.setDrilldownContext( _drilldownContext );
      }
    }

    // When the destination is already shown, nothing is reloaded and no history is recorded, but
    // the worksheet switch or refresh below still runs.
    if( !isSameLocation( topLocation, destination ) )
    {
      recordBrowserHistory();

      // Inside a worksheet, a plain go may only target a WorksheetConfig or ForwardConfig; pushes
      // are exempt.
      if( getCurrentFrameId().isInWorkspace() &&
          !(destination.getLocationConfig() instanceof WorksheetConfig) &&
          !(destination.getLocationConfig() instanceof ForwardConfig) &&
          !push )
      {
        throw new GWConfigurationException( "Attempting to go to non-Worksheet " + destination.getLocationId() +
            " from Worksheet " + (topLocation != null ? topLocation.getId() : "") + ".  Try using goInMain() instead." );
      }

      // The destination may load several locations. Each is tied to the current frame; the first
      // uses the caller's push flag and every later one is always pushed on top of it.
      List<Location> newLocations = destination.loadLocations( push, null );
      Location baseNewLocation = null;
      for( int i = 0; i < newLocations.size(); i++ )
      {
        Location location = newLocations.get( i );
        location.setWindow(getCurrentFrameId());
        location.doGoOrPush( destination, push || i > 0, this );
        if( baseNewLocation == null )
        {
          baseNewLocation = location;
        }
      }
      // The first loaded location is the one that must keep the destination's drilldown context.
      validateNewLocation( destination, baseNewLocation );
      topLocation = getTopLocation();
    }

    // Landing in a workspace frame makes that worksheet active; otherwise the visible worksheet
    // list is refreshed.
    if( FrameId.isInWorkspace(topLocation.getWindow()) )
    {
      getWorkspace().switchToWorksheet( topLocation.getWindow() );
    }
    else
    {
      _workspace.refreshVisibleWorksheetList();
    }

    return topLocation;
  }

  public void popStackBeforeGoOrPush( Destination destination, boolean push, FrameId frameId )
  {
    int remainingSize = 0;
    LocationStack stack = (frameId == null) ? getCurrentFrame() : getFrame( frameId );
    // Scans from the top down and stops at the first location that should not be popped (or a null
    // entry), keeping it and everything below. Example: in a 4-entry stack where entries 3 and 2
    // agree to pop and entry 1 does not, remainingSize is 2. If every entry agrees, remainingSize
    // stays 0 and the stack is emptied.
    for( int i = stack.size() - 1; i >= 0; i-- )
    {
      Location topLocation = stack.get( i );
      if( topLocation == null || !topLocation.shouldPopBeforeGoingToNextLocation( destination,
                                                            push = push && isPushAllowed( topLocation.getDestination(), destination ) ) )
      {
        remainingSize = i + 1;
        break;
      }
    }

    popLocationStackUntil( remainingSize, stack.getType() );
  }

  public TabBarWidget getTabBar()
  {
    return _tabBar;
  }

  public void setTabBar( String id )
  {
    // On a cache miss the tab bar is built from the PCF config, then postCreate and enter run
    // before it is cached.
    _tabBar = _tabBars.get( id );
    if( _tabBar == null )
    {
      PCFElementConfig config = PLDependencies.getPCFService().getConfigById( id );
      _tabBar = (TabBarWidget) config.generatePCFElements();
      _tabBar.postCreate();
      _tabBar.enter();
      _tabBars.put( id, _tabBar );
    }
  }

  public void clearTabBarCache()
  {
    _tabBars.clear();
  }

  public NavigatorReloadState clearForPcfReload()
  {
    // close all worksheets
    _workspace.closeAllWorksheets( null );

    // Clear the tabbar
    _tabBar = null;
    _tabBars.clear();

    // clear the stack itself and return the current base destination to the caller;
    // the destination is read first because it goes away once the stack is cleared
    Destination destination = getCurrentBaseDestination();
    getFrame(FrameId.MAIN).clear();

    // An empty main stack falls back to the login page with two null arguments.
    return destination != null ? new NavigatorReloadState( destination.getLocationId(), destination.getArguments() ) :
                                 new NavigatorReloadState( LocationKeys.LOGIN_PAGE.getLocationId(), new Object[] {null, null} );

  }

  private Destination getCurrentBaseDestination()
  {
    Location baseLocation = getFrame(FrameId.MAIN).getBaseLocation();
    return baseLocation != null ? baseLocation.getDestination() : null;
  }

  public void restoreAfterPcfReload( NavigatorReloadState state )
  {
    // recreate the navigator stack using the new configuration.
    Destination newDestination = copyDestinationWithUpdatedConfiguration( state );

    // The generation is updated before navigating, so the rebuilt stack is tagged with the new
    // configuration.
    setConfigGeneration();

    if (newDestination != null) {
      PLDependencies.getWebController().setCurrentWindow(FrameId.MAIN);
      go( FrameType.MAIN, newDestination );
    }
  }

  public int getPcfConfigurationGeneration()
  {
    return _configGeneration;
  }

  /**
   * Builds the destination from the reloaded configuration by location id. An id that no longer
   * names a LocationConfig falls back to the login page with two null arguments.
   */
  private static Destination copyDestinationWithUpdatedConfiguration( NavigatorReloadState state )
  {
    String destLocationId = state.getLocationId();
    Object[] destArguments = state.getLocationArguments();

    // Retrieve the original destination location configuration from the new chunk of PCF
    PCFElementConfig newConfiguration = PLDependencies.getPCFService().getConfigById( destLocationId );

    // If the stored location ID doesn't exist in the new configuration, fall back to the login page
    if(!(newConfiguration instanceof LocationConfig))    {
      newConfiguration = PLDependencies.getPCFService().getConfigById( LocationKeys.LOGIN_PAGE.getLocationId() );
      destArguments = new Object[] {null, null};
    }

    return new Destination( (LocationConfig)newConfiguration, destArguments );
  }

  public QuickjumpWidget getQuickjumpWidget()
  {
    if( _quickjump == null )
    {
      PCFElementConfig quickjumpConfig = PLDependencies.getPCFService().getQuickJumpConfig();
      if( quickjumpConfig != null )
      {
        // Like the tab bar, the widget gets postCreate and enter once, when first created.
        _quickjump = (QuickjumpWidget) quickjumpConfig.generatePCFElements();
        _quickjump.postCreate();
        _quickjump.enter();
      }
    }
    return _quickjump;
  }

  private void validateNewLocation( Destination destination, Location newLocation )
  {
    // Contexts are compared by identity, not equality.
    if( newLocation.getDrilldownContext() != destination.getDrilldownContext() ) {
      throw new IllegalStateException("Drilldown context is lost when trying to go to \"" + destination.getLocationId() + "\"");
    }
  }

  public Location go( FrameType target, Destination destination )
  {
    // The target frame may be created here for workspace types. On a RuntimeException that
    // worksheet is removed if it was left empty, and the previous window is always restored.
    FrameId frameid = getOrCreateFrameId( target, destination );
    FrameId oldId = PLDependencies.getWebController().getCurrentWindow();
    // When the target already is the current window, no switching or cleanup is needed.
    if( frameid==oldId )
    {
      return go( destination );
    }
    PLDependencies.getWebController().setCurrentWindow( frameid );
    try
    {
      return go( destination );
    }
    catch( RuntimeException e )
    {
      cleanUpEmptyWorkspaceIfNecessary( frameid );
      throw e;
    }
    finally
    {
      PLDependencies.getWebController().setCurrentWindow( oldId );
    }
  }

  public Location go(Destination destination)
  {
    // The top location can force a push; an empty stack means a plain go.
    return doGoOrPush( destination, getTopLocation()==null ? false : getTopLocation().shouldForcePush() );
  }

  public Location push( Destination destination )
  {
    return push( getTopLocation(), destination );
  }

  public Location push( Location from, Destination destination )
  {
    ArgCheck.nonNull( from, "from" );
    // The push happens in the frame holding from; a null window means MAIN. Locations above from
    // (and group members just above a group) are popped first, so the new location lands directly
    // on top of from.
    FrameId frameid = getOrCreateFrameId( from.getWindow() == null ? FrameType.MAIN : from.getWindow().getType(),
                from.getDestination() );
    FrameId oldId = PLDependencies.getWebController().getCurrentWindow();
    PLDependencies.getWebController().setCurrentWindow( frameid );
    try {
      popAllAfterLocation( from );
      return doGoOrPush( destination, true );
    }
    finally
    {
      PLDependencies.getWebController().setCurrentWindow( oldId );
    }
  }

  /**
   * Returns true when the source is a forward, or when the target is a forward allowing
   * go-or-push. Otherwise the target's root group (or the target itself when it is a group with no
   * root) must equal the source's root group; a target with no group is always allowed.
   */
  private boolean isPushAllowed( Destination from, Destination to )
  {
    LocationConfig fromConfig = from.getLocationConfig();
    LocationConfig toConfig = to.getLocationConfig();
    if( (fromConfig instanceof ForwardConfig) ||
        ((toConfig instanceof ForwardConfig) && ((ForwardConfig)toConfig).isAllowGoOrPush()) )
    {
      return true;
    }

    Destination toLG = to.getRootGroupDestination();

    if( toLG == null && to.isLocationGroup() )
    {
      toLG = to;
    }

    return toLG == null ||
           toLG.equals( from.getRootGroupDestination() );
  }

  void removePopupFromStack( Location popped )
  {
    // Requires at least two entries on the current frame, with popped at its top; only popped is
    // removed there.
    if( getCurrentFrame().size() <= 1 )
    {
      throw new IllegalArgumentException( "Cannot call removePopupFromStack if there are 0 or 1 locations on the stack" );
    }
    if( getCurrentFrame().getTopLocation() != popped )
    {
      throw new IllegalArgumentException( "Must call removePopupFromStack on the Popup at the top of the stack" );
    }

    PLDependencies.getBrowserHistory().clear();
    popLocationStackUntil( getLocationIndexInStack( popped ), null );

    // Then, on the main stack, enclosing groups that contain the popup's destination are popped
    // while canPopLocationGroup allows it.
    LocationStack mainStack = getFrame(FrameId.MAIN);
    Location topLocation = mainStack.getTopLocation();
    while( topLocation instanceof LocationGroup &&
           ((LocationGroup)topLocation).containsLocation( popped.getDestination() ) &&
           canPopLocationGroup( (LocationGroup)topLocation ) )
    {
      mainStack.pop();
      topLocation = mainStack.getTopLocation();
    }
  }

  /**
   * Returns true only for the main stack's top location. In MAIN, or when the current frame is
   * gone, it may always be popped. In another frame it may be popped unless it still contains that
   * frame's top location.
   */
  private boolean canPopLocationGroup( LocationGroup locationGroup )
  {
    if( locationGroup != getFrame(FrameId.MAIN).getTopLocation() )
    {
      return false;
    }

    if( FrameId.MAIN.equals(getCurrentFrameId()) || getCurrentFrame() == null )
    {
      return true;
    }

    Location currentTop = getTopLocation();
    return currentTop == null ||
           !locationGroup.containsLocation( currentTop.getDestination() );
  }

  public static String getSimpleURI( HttpServletRequest request )
  {
    // Keeps the last path segment without its final extension. Example: "/app/Main.do" gives
    // "Main", and "/x/a.b.c" gives "a.b".
    String requestURI = request.getRequestURI();
    if( requestURI.indexOf( '/' ) != -1 )
    {
      requestURI = requestURI.substring( requestURI.lastIndexOf( '/' ) + 1 );
    }
    if( requestURI.contains(  "." ) )
    {
      requestURI = requestURI.substring( 0, requestURI.lastIndexOf( '.' ) );
    }
    return requestURI;
  }

  public void assignUniqueRenderId( Location newLocation )
  {
    newLocation.setLocationUniqueRenderId( ++_uniqueLocationRenderId );
  }

  public void popAllAfterLocation( Location location )
  {
    // Example: with a group at index 1 whose members sit at 2 and 3 and an unrelated location at
    // 4, the index advances to 3 and then becomes 4. Entries 0 to 3 are kept and index 4 upward is
    // popped.
    LocationStack locationStack = getFrame(location.getWindow());
    int locationIndex = locationStack.indexOf( location );

    // Keep going past the locations above a location group that belong to that group
    if( location instanceof LocationGroup )
    {
      while( locationIndex + 1 < locationStack.size())
      {
        if( ((LocationGroup)location).containsLocation( locationStack.get( locationIndex + 1 ).getDestination() ) )
        {
          locationIndex++;
          continue;
        }

        break;
      }
    }

    locationIndex++;
    popLocationStackUntil( locationIndex, null );
  }

  public void leaveAllLocations()
  {
    // Empties the main stack completely and closes every worksheet.
    getFrame( FrameId.MAIN ).popLocationStackUntil( 0 );
    getWorkspace().closeAllWorksheets(null);
  }

  protected int getLocationIndexInStack( Location location )
  {
    return getCurrentFrame().indexOf( location );
  }

  public LocationGroup getLocationGroupOnStack( Destination locationGroupDestination )
  {
    // The lookup is on the main stack only; the result is cast to LocationGroup.
    return (LocationGroup) getFrame( FrameId.MAIN ).get( locationGroupDestination );
  }

  private int popLocationStackUntil( int remainingSize, FrameId frameId )
  {
    // A null frameId means the current frame.
    LocationStack locationStack = (frameId == null) ? getCurrentFrame() : getFrame( frameId );
    return locationStack.popLocationStackUntil( remainingSize );
  }

  /**
   * Logs in from the current request if no user is authenticated yet.
   */
  private void tryImplicitLogin()
  {
    // Runs only when no user is authenticated yet. A LoginException becomes a
    // UserDisplayableException whose message comes from ExceptionRenderUtil, and the user is
    // logged only when INFO is enabled and a current user exists.
    ServiceToken loginToken = PLDependencies.getCommonDependencies().getServiceToken();
    if( loginToken == null || !loginToken.isAuthenticatedUser() )
    {
      try {
        HttpServletRequest request = PLDependencies.getWebController().getRequest().getRequest();
        PLDependencies.getLoginManager().login( request );
        if( PLLoggerCategory.USER.isInfoEnabled() )
        {
          HttpSession session = request.getSession();
          User user = PLDependencies.getCommonDependencies().getCurrentUser();
          if( user != null )  {
            PLLoggerCategory.USER.info( "ImplicitLogin user=" + user.getID() + " '" + user.getCredential().getUserName() +
                                        "' from " + request.getRemoteAddr() + " session=" + session.getId() );
          }
        }
      } catch( LoginException e ) {
        throw new UserDisplayableException(ExceptionRenderUtil.getMessageForNonDisplayableError(e), e );
      }
    }
  }

  /**
   * @return The current FrameId from the web controller.
   */
  protected FrameId getCurrentFrameId()
  {
    return PLDependencies.getWebController().getCurrentWindow();
  }

  public LocationStack getCurrentFrame()
  {
    return getFrame( getCurrentFrameId() );
  }

  /**
   * Find the location stack for the given window.
   *
   * @param window the window; null means the main window
   * @return the location stack for the given window, or null for a workspace window without one
   */
  public LocationStack getFrame( FrameId window )
  {
    // Lookup order is the fixed frames, then the workspace. A missing non-workspace frame throws,
    // while a missing workspace frame yields null.
    if( window == null )
    {
      window = FrameId.MAIN;
    }

    LocationStack locationStack = _frames.get( window );
    if( locationStack == null )
    {
      locationStack = _workspace.getFrame( window );
    }

    if( locationStack == null )
    {
      if( window.isInWorkspace() )
      {
        // It's okay to return null if looking for a frame that has been closed or is in another session
        return null;
      }
      throw new IllegalStateException( "cannot find location stack for window " + window );
    }
    return locationStack;
  }

  public Object executeInFrame( FrameId window, Closure code )
  {
    // The previous window is captured before switching and restored in finally, even when the
    // closure throws.
    FrameId currentFrameId = getCurrentFrameId();
    WebController webController = PLDependencies.getWebController();
    try
    {
      webController.setCurrentWindow( window );
      return code.run();
    }
    finally
    {
      webController.setCurrentWindow( currentFrameId );
    }
  }

  public boolean doesFrameExist( FrameId window )
  {
    // Unlike getFrame, a null window does not mean MAIN here; it returns false.
    if( window == null )
    {
      return false;
    }

    return (_frames.get( window ) != null) || _workspace.doesFrameExist( window );
  }

  private FrameId getOrCreateFrameId( FrameType target, Destination destination )
  {
    // MAIN and PRINT map to the fixed frames. Any other type asks the workspace, which may create
    // a new worksheet frame for the destination.
    if( FrameType.MAIN.equals( target ) )
    {
      return FrameId.MAIN;
    }
    else if (FrameType.PRINT.equals(target))
    {
      return FrameId.PRINT;
    }
    else
    {
      return _workspace.getOrCreateFrame( destination );
    }
  }

  private void cleanUpEmptyWorkspaceIfNecessary( FrameId frameId )
  {
    // Only workspace frames whose stack is empty are removed.
    if( frameId.isInWorkspace() &&
        _workspace.getFrame( frameId ).size() == 0 )
    {
      _workspace.removeEmptyWorksheet( frameId );
    }
  }

  protected void setConfigGeneration()
  {
    _configGeneration = PLDependencies.getPCFService().getConfigGeneration();
  }

  @Override
  public DrilldownContext getDrilldownContext() {
    return null;
  }

  /**
   * The stored context is used by doGoOrPush for later destinations that carry none; passing null
   * turns that off.
   */
  @Override
  public void setDrilldownContext(DrilldownContext drilldownContext) {
    _drilldownContext = drilldownContext;
  }


}
