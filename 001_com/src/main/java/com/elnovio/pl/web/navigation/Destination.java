/*
 * Describes one navigation target: a location id, the PCF type that owns its config, the index of
 * the chosen constructor, and argument values kept by parameter name in a case-insensitive map.
 * The constructors fill that map either from a live Location or from a positional array paired
 * with the chosen constructor's parameter names, and getArguments rebuilds a positional array in
 * that same order for initLocationInstance, copy and getFirstVisitableChild. Navigation calls (go,
 * push, drilldown, loadLocations) hand the destination to the Navigator. Parent, group and
 * root-group links come from evaluating the config's parent method with these values and are
 * cached on first use; canVisit, leadsTo and the group getters walk that chain. equals compares
 * the whole map, while isEquivalentTo and getCacheKey use only the variables that every
 * constructor declares.
 */
package com.elnovio.pl.web.navigation;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.external.typelist.TypeKey;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.data.IteratorData;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.StringUtil;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.util.CaseInsensitiveHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@PublishInGosu
public class Destination implements PCFThisSymbolProvider, pcf.api.Destination{
  /**
   * Type that owns the location config; getLocationConfig reads the config from it on every call,
   * so it must be set before any constructor lookup.
   */
  private IPCFType _locationType;
  private DrilldownContext _drilldownContext;
  private String _locationId;
  private IteratorWidgetSettings _iteratorSettingsToRestore;
  /**
   * Index into the location config's constructors list; every constructor overwrites the -1
   * default, and getConstructorFromConfig, getDestinationArgNameArray and initLocationInstance all
   * index with it.
   */
  private Integer _constructorValue = -1;

  /**
   * A mapping from parameter names to their values. It uses a case-insensitive hash map.
   */
  private Map<String, Object> _variableValues = new CaseInsensitiveHashMap<String, Object>();

  /**
   * Lazy caches for the parent, nearest group ancestor and topmost group ancestor; nothing here
   * clears them, so later variable changes do not refresh a cached link, and a null result is
   * recomputed on each call.
   */
  private Destination _parentCache;
  private Destination _parentGroupCache;
  private Destination _rootGroupCache;

  /**
   * Error message for cyclical parent method hierarchy
   */
  public static final String CYCLICAL_PARENT_HIERARCHY = " belongs to a cyclical parent hierarchy.";


  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Destination( Location location ) {
    // _locationType is assigned before the constructor list is read, and each parameter of the
    // chosen constructor is read from the live location by name, so the map holds exactly that
    // constructor's parameters.
    _locationId = location.getId();
    _locationType = (IPCFType) location.getLocationConfig().getOwningTypeReference().get();
    _constructorValue = location.getConstructorValue();
    ConstructorConfig constructor = location.getLocationConfig().getConstructors().get( location.getConstructorValue() );

    // populate _variableValues from the location's properties
    for( int i = 0; i < constructor.getParamNames().size(); i++ ) {
      String param = constructor.getParamNames().get( i );
      Object value = location.getPropertyValue( param );
      _variableValues.put( param, value );
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Destination( LocationConfig locationConfig, Object[] arguments ) {
    // _locationType must be set first because getLocationConfig, used on the next line, reads
    // through it; the index is found by asking the type for the matching constructor config and
    // looking it up with indexOf, which gives -1 when the returned config is not in the list.
    _locationType = (IPCFType) locationConfig.getOwningTypeReference().get();
    _locationId = locationConfig.getId();
    _constructorValue = getLocationConfig().getConstructors().indexOf( getConstructor( arguments ) );
    ConstructorConfig constructor = getConstructorFromConfig();

    // populate _variableValues from the arguments passed in
    for( int i = 0; i < constructor.getParamNames().size(); i++ ) {
      String param = constructor.getParamNames().get( i );
      _variableValues.put( param, arguments[i] );
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Destination( LocationConfig locationConfig, Object[] arguments, int constructorValue ) {
    _locationType = (IPCFType) locationConfig.getOwningTypeReference().get();
    _locationId = locationConfig.getId();
    _constructorValue = constructorValue;

    ConstructorConfig constructor = getConstructorFromConfig();

    // populate _variableValues from the arguments passed in
    for( int i = 0; i < constructor.getParamNames().size(); i++ ) {
      String param = constructor.getParamNames().get( i );
      _variableValues.put( param, arguments[i] );
    }
  }

  /**
   * Array length comes from the map size, but slots are filled in the chosen constructor's
   * parameter order; e.g. names [claim, exposure] with map {exposure=e, claim=c} give [c, e], and
   * a name missing from the map yields null.
   */
  private Object[] getArguments() {
    Object[] arguments = new Object[_variableValues.size()];
    String[] argNames = getDestinationArgNameArray();

    for( int i = 0; i < argNames.length; i++ ) {
      arguments[i] = _variableValues.get( argNames[i] );
    }

    return arguments;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void initLocationInstance( Location pLocation ) {
    pLocation.setConstructorValue( _constructorValue );
    ConstructorConfig constructor = getLocationConfig().getConstructors().get( _constructorValue );
    List<Constructor.Parameter> params = constructor.getParameters();
    IType[] types = new IType[params.size()];
    for( int i = 0; i < params.size(); i++ ) {
      Constructor.Parameter parameter = params.get( i );
      types[i] = (IType) parameter.getTypeReference().get();
    }
    _locationType.getTypeInfo().getCallableMethod( "__init", types ).getCallHandler().handleCall( pLocation, getArguments() );
  }

  /**
   * Builds runtime types from the arguments; a null argument has no type, so it is typed as void,
   * giving the lookup a full array. The "constructor" method is then called with a null receiver,
   * and its result is taken as the matching ConstructorConfig.
   */
  private ConstructorConfig getConstructor( Object[] arguments ) {
    IType[] types = new IType[arguments.length];
    for( int i = 0; i < arguments.length; i++ ) {
      Object argument = arguments[i];
      types[i] = TypeSystem.getTypeFromObject( argument );
      if( types[i] == null )
      {
        types[i] = IJavaType.pVOID;
      }
    }
    return (ConstructorConfig)_locationType.getTypeInfo().getCallableMethod( "constructor", types ).getCallHandler().handleCall( null, arguments );
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Destination copy() {
    return new Destination( getLocationConfig(), getArguments(), _constructorValue );
  }


  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Location loadLocation( boolean push ) {
    List<Location> list = loadLocations( push );
    if( list.size() > 1 ) {
      throw new IllegalStateException( "multiple locations loaded" );
    }
    return list.get( 0 );
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public List<Location> loadLocations( boolean push ) {
    Navigator navigator = PLDependencies.getNavigator();

    navigator.popStackBeforeGoOrPush( this, push );

    List<Location> locations = null;
    if ( navigator.getCurrentFrame().getContentLocationBeforeLocation( null) == null ) {
      locations = navigator.getAutoSaveCache().restore( this );
    }
    if( locations == null ) {
      locations = new ArrayList<Location>();
      // The type is resolved by its full PCF name built from the location id rather than through
      // _locationType.
      IPCFType locationType = (IPCFType) TypeSystem.getByFullName( PCF2TypeLoader.PCF_FQN_PREFIX + "." + getLocationId() );
      locations.add( ((LocationConfig)locationType.getConfig()).buildLocation() );
    }

    // Drilldown context and iterator settings go only onto the first location in the list.
    Location targetLocation = locations.get( 0 );
    targetLocation.setDrilldownContext( _drilldownContext );
    targetLocation.setIteratorSettingsToRestore( _iteratorSettingsToRestore );

    return locations;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Destination getParentDestination() {
    // The parent comes from the config's parent method called with this destination's values; a
    // config with no such method yields null, which is not cached and is evaluated again next
    // time.
    if( _parentCache == null ) {
      _parentCache = (Destination) evaluateLocationMethodWithFullArgs( getLocationConfig().getParentDestinationMethod() );
    }
    return _parentCache;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Destination getParentGroupDestination() {
    // Skips non-group parents, e.g. page A with parent page B whose parent is group G returns G;
    // no group ancestor gives null.
    if( _parentGroupCache == null ) {
      Destination parent = getParentDestination();
      while (parent != null && !(parent.getLocationConfig() instanceof LocationGroupConfig)) {
        parent = parent.getParentDestination();
      }
      _parentGroupCache = parent;
    }
    return _parentGroupCache;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Destination getRootGroupDestination() {
    // Follows group links until none is left and keeps the last one, e.g. G1 -> G2 -> none returns
    // G2; with no group ancestor the result is null.
    if( _rootGroupCache == null ) {
      Destination dest = null;
      Destination parent = getParentGroupDestination();
      while( parent != null ) {
        dest = parent;
        parent = parent.getParentGroupDestination();
      }
      _rootGroupCache = dest;
    }
    return _rootGroupCache;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean isLocationGroup() {
    IPCFType locationType = (IPCFType) TypeSystem.getByFullName( PCF2TypeLoader.PCF_FQN_PREFIX + "." + getLocationId() );
    return locationType.getConfig() instanceof LocationGroupConfig;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void copyPersistentBeansIntoNewBundles() {
    EntityBundle b = new EntityBundleImpl();
    for( Map.Entry<String, Object> entry : _variableValues.entrySet() ) {
      if( entry.getValue() != null ) {
        if( entry.getValue() instanceof KeyableBean ) {
          KeyableBean valueBean = (KeyableBean) entry.getValue();
          if( !valueBean.isTemporary() ) {
            if( valueBean.canPersistToDatabase() ) {
              AbstractKeyableBeanProxy beanProxy = (AbstractKeyableBeanProxy) valueBean;
              entry.setValue( beanProxy.reload( b ) );
            }
          }
        }
      }
    }
  }

  @Scriptable
  @Override
  public boolean equals( Object obj ) {
    if( obj instanceof Destination ) {
      Destination d = (Destination) obj;
      return Objects.equal( _locationId, d._locationId )
             && Objects.equal( _variableValues, d._variableValues );
    }
    //The base hashCode method doesn't produce a consistent hash code based on
    // _locationId and _variableValues, so we also need to override that so it
    // conforms with equals() for placing in a HashMap
    return false;
  }

  @Override
  public int hashCode() {
    int result;
    result = _locationId != null ? _locationId.hashCode() : 0;
    result = 31 * result + (_variableValues != null ? _variableValues.hashCode() : 0);
    return result;
  }

  /**
   * Test to see if the given destination is the same location as this one, if the destination
   * is from a Drilldown to a toplevel location then the drilldown part is ignored
   *
   * @param d
   */

  @Scriptable
  public boolean isEquivalentTo( Destination d ) {
    assert d != null :
      "isEquivalentTo called with null argument";
    // only compare the attributes in the smallest variable set in all the constructors

    if( Objects.equal( _locationId, d._locationId ) ) {
      // Variables that only some constructors take are ignored, e.g. with constructors (claim) and
      // (claim, exposure), two destinations with the same claim but different exposures are
      // equivalent.
      List<String> requiredVariables = findSmallestVariableSetInAllConstructors( getLocationConfig().getConstructors(), getLocationConfig() );
      for( String variable : requiredVariables ) {
        if( !Objects.equal( _variableValues.get( variable ), d._variableValues.get( variable ) ) ) {
          return false;
        }
      }
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Counts in how many constructors each parameter name appears and keeps names whose count equals
   * the number of constructors. E.g. (claim), (claim, exposure), (claim, user) give counts
   * claim=3, exposure=1, user=1, so the result is [claim]; an empty constructor list gives an
   * empty result.
   */
  public static List<String> findSmallestVariableSetInAllConstructors( List<ConstructorConfig> constructorConfigs, LocationConfig locationConfig ) {
    Map<String, Integer> variableUsageCount = new CaseInsensitiveHashMap<String, Integer>();
    List<String> smallestVariableSetInAllConstructors = new ArrayList<String>();
    int numConstructors = 0;

    // For each constructor, iterate through each of its parameters and track their use
    // (i.e. whether they are already tracked; if not, start tracking them; if so, increment the usage count)
    for( ConstructorConfig constructorConfig : constructorConfigs ) {
      numConstructors++;
      // A constructor with null parameters still counts toward numConstructors, so no name can
      // reach that total and the result is empty.
      if( constructorConfig.getParameters() != null ) {
        for( Constructor.Parameter parameter : constructorConfig.getParameters() ) {
          VariableElementConfig variable = locationConfig.getVariable( parameter.getName() );
          if( variable == null ) {
            // A parameter with no matching declared variable is reported as a verification error
            // on the current context instead of throwing.
            PCFVerificationContextImpl.getCurrent().addError( constructorConfig, "requires a variable named " + parameter.getName() + ", but no such variable has been defined", "signature", null );
            variable = new VariableElementConfig();
            variable.setName( parameter.getName() );
            variable.setType( parameter.getTypeReference().getName() );
          }

          Integer count = variableUsageCount.get( parameter.getName() );
          if( count == null ) {

            variableUsageCount.put( parameter.getName(), StaticInt.get( 1 ) );
          } else {
            variableUsageCount.put( parameter.getName(), StaticInt.inc( count ) );
          }
        }
      }
    }

    //For each variable being tracked, if its usage count equals the number of constructors, add it to the list to be returned
    for( Map.Entry<String, Integer> entry : variableUsageCount.entrySet() ) {
      String varName = entry.getKey();
      Integer count = entry.getValue();

      // The Integer count is unboxed here, so this is a numeric comparison.
      if( count == numConstructors ) {
        smallestVariableSetInAllConstructors.add( varName );
      }
    }

    return smallestVariableSetInAllConstructors;
  }

  /**
   * Test to see if this destination is the same location as the given destination 'd', or if this destination
   * is an ancestor of the given destination 'd'. If so, returns true. Otherwise, returns false.
   *
   * @param d
   * @return true if this destination should lead back to the given destination 'd'. False otherwise.
   */
  @Scriptable
  public boolean leadsTo( Destination d ) {
    // Checks d itself and then each of its ancestors, e.g. if d is an exposure page whose parent
    // is this claim summary, the loop succeeds on the second step.
    Destination dest = d;
    while( dest != null ) {
      if( isEquivalentTo( dest ) ) {
        return true;
      }
      dest = dest.getParentDestination();
    }
    return false;
  }

  @Scriptable
  public boolean leadsToCurrentLocation() {
    // Starts from the top location of the main frame; only a location without a parent destination
    // moves on to its containing location, and a miss on a location that has a parent ends the
    // search with false.
    Navigator nav = PLDependencies.getNavigator();
    Location currentLocation = nav.getFrame( FrameId.MAIN ).getTopLocation();
    while( currentLocation != null ) {
      //Case 1: This destination is the same as current location (or is an ancestor of it)
      if( leadsTo( currentLocation.getDestination() ) ) {
        return true;
      }
      //Case 2: The current location has no parent destination, so check its containing location
      if( currentLocation.getDestination().getParentDestination() != null ) {
        return false;
      } else {
        currentLocation = nav.getContainingLocation( currentLocation );
      }
    }
    return false;
  }

  @Scriptable
  public final boolean canVisit() {
    if( !canVisitSelf() ) {
      return false;
    }
    Destination parentDestination = getParentDestination();
    if( parentDestination != null && !parentDestination.canVisitLocationGroups() ) {
      return false;
    }
    if( getLocationConfig() instanceof LocationGroupConfig && !hasVisitableChild() ) {
      return false;
    }

    return true;
  }

  @Scriptable
  public boolean canVisitSelf() {
    // Only an explicit Boolean.FALSE denies; no method (null result) or any other value allows.
    return !Boolean.FALSE.equals( evaluateLocationMethodWithFullArgs( getLocationConfig().getCanVisitMethod() ) );
  }

  private boolean canVisitLocationGroups() {
    // Non-group destinations skip their own check and defer straight to their parent, so the
    // recursion ends at a location with no parent.
    if( getLocationConfig() instanceof LocationGroupConfig ) {
      // A group without a canVisit setting is treated as visitable. Every location then defers to
      // its parent, and the root answers true.
      if( getLocationConfig().getCanVisit() != null && !canVisitSelf() ) {
        return false;
      }
    }
    Destination parentDestination = getParentDestination();
    return parentDestination == null || parentDestination.canVisitLocationGroups();
  }

  private boolean hasVisitableChild() {
    return getFirstVisitableChild() != null;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Destination getFirstVisitableChild() {
    if( getLocationConfig() instanceof LocationGroupConfig ) {

      return ((LocationGroupConfig)getLocationConfig()).getFirstVisitableChildDestination( getDestinationArgNameArray(), getArguments() );

    }
    return null;
  }


  @Scriptable
  public String getCacheKey() {
    // Builds "ClassName - {name:value}..." from the variables shared by all constructors, e.g. a
    // persistable claim with id 42 gives "ClaimSummary - {claim:42}"; with no shared variables
    // only the class name remains.
    StringBuilder cacheKey = new StringBuilder( getLocationConfig().getClassName() );

    List<String> vars = findSmallestVariableSetInAllConstructors( getLocationConfig().getConstructors(), getLocationConfig() );

    if( !vars.isEmpty() ) {
      cacheKey.append( " - " );
      for( String var : vars ) {
        cacheKey.append( "{" )
          .append( var )
          .append( Destination.getCacheKeyValue( _variableValues.get( var ) ) )
          .append( "}" );
      }
    }

    return cacheKey.toString();
  }

  @Override
  @Scriptable
  public String toString() {
    // Uses the cache key, so the string omits variables not declared by every constructor.
    return getCacheKey();
  }

  @Scriptable
  public void setDrilldownContext( DrilldownContext drilldownContext ) {
    _drilldownContext = drilldownContext;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public DrilldownContext getDrilldownContext() {
    return _drilldownContext;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Location push( Location previousLocation ) {
    // After the navigator push, a picker listener is captured only when the current event source
    // belongs to previousLocation, either directly or through a delegate; in every other case null
    // is set on the new location.
    Location location = PLDependencies.getNavigator().push( previousLocation, this );
    SymbolProviderElement eventSource = AbstractActionListener.getCurrentEventSource();

    PickerListener pickerListener = null;

    if( eventSource != null ) {
      if( eventSource.getLocation() == previousLocation ) {
        if( eventSource instanceof PickerListener ) {
          pickerListener = (PickerListener) eventSource;
        } else if( eventSource instanceof PickerListenerDelegate ) {
          pickerListener = ((PickerListenerDelegate) eventSource).getPickerListener();
        }
      } else {
        PLLoggerCategory.UI.debug( "Not setting pickerListener since the eventSource does not belong to the previousLocation" );
      }
    }

    //pickerListener might be null as we only capture the pickerListener in the event that the previousLocation is the same as the event source's location.
    location.setPickerListener( pickerListener  );

    return location;
  }
  @Scriptable
  public Location go() {
    // A Worksheet result is checked for scope before being returned; goInMain and printPage do the
    // same in the main and print frames.
    Location location = PLDependencies.getNavigator().go( this );
    if( location instanceof Worksheet ) {
      ((Worksheet) location).checkWorksheetInScope();
    }
    return location;
  }

  @Scriptable
  public Location goInMain() {
    Location location = PLDependencies.getNavigator().go( FrameType.MAIN, this );
    if( location instanceof Worksheet ) {
      ((Worksheet) location).checkWorksheetInScope();
    }
    return location;
  }
  @Scriptable
  public Worksheet goInWorkspace() {
    // The cast requires the workspace frame to return a Worksheet; any other location type throws
    // ClassCastException.
    Worksheet worksheet = (Worksheet) PLDependencies.getNavigator().go( FrameType.WORKSPACE, this );
    worksheet.checkWorksheetInScope();
    return worksheet;
  }
  @Scriptable
  public Location printPage() {
    Location location = PLDependencies.getNavigator().go( FrameType.PRINT, this );
    if( location instanceof Worksheet ) {
      ((Worksheet) location).checkWorksheetInScope();
    }
    return location;
  }

  @Scriptable
  public Location push() {
    // The previous location is the navigator's current top location.
    return push( PLDependencies.getNavigator().getTopLocation() );
  }

  @Scriptable
  public Location drilldown() {
    SymbolProviderElement eventSource = AbstractActionListener.getCurrentEventSource();
    String name = null;
    int index = 0;

    if( eventSource == null ) {
      throw new IllegalStateException( "Cannot call drilldown method without a PCF context." );
    }

    // finds the Iterator widget closest to the event source
    IteratorWidget iterator = (IteratorWidget) PCFElementFindUtil.findAncestor( eventSource, PCFElementByClassCriteria.ITERATOR_WIDGET );

    if( iterator == null ) {
      throw new IllegalStateException( "Can't perform drilldown outside an iterator." );
    }

    IteratorData data = iterator.getIteratorData().getIteratorDataForEntry( this );

    // loops through all of the destination argument names for this location to determine which name/index pair to use
    String[] argNames = getDestinationArgNameArray();
    // Display entries are scanned in order, and within each entry the argument names; the first
    // equal value wins. E.g. names [claim, exposure] with exposure=e2 and entries [e1, e2, e3]
    // give name exposure and index 1.
    for( int i = 0; i < data.getNumDisplayEntries(); i++ ) {
      for( String argName : argNames ) {
        if( Objects.equal( _variableValues.get( argName ), data.getDisplayEntryValueForDrilldown( i ) ) ) {
          // keeps the first match on name and index
          name = argName;
          index = i;
          break;
        }
      }

      if( name != null ) {
        break;
      }
    }

    if( name == null ) {
      throw new IllegalStateException( "Can't drilldown to an invalid entry." );
    }


    // creates a new DrilldownContext containing the previous locations destination and the drilldown info
    setDrilldownContext( new DrilldownContext( this, iterator.getLocation().getDestination(), data, name, index ) );
    return PLDependencies.getNavigator().go( this );
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void setVariable( CharSequence name, Object value ) {
    _variableValues.put( name.toString(), value );
  }

  @Scriptable
  public Object getVariable( CharSequence name ) {
    return _variableValues.get( name.toString() );
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean areAnyVarsLazyLoaded() {
    for( Object variable : _variableValues.values() ) {
      if( variable instanceof AbstractKeyableBeanProxy ) {
        AbstractKeyableBeanProxy bean = (AbstractKeyableBeanProxy) variable;
        if( bean.isLazyLoaded() ) {
          return true;
        }
      }
    }
    return false;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getLocationId() {
    return _locationId;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public LocationConfig getLocationConfig() {
    return (LocationConfig) _locationType.getConfig();
  }

  /**
   * Returns the live map, so edits through it change equals, hashCode and the cache key; a
   * destination already used as a hash key must not be changed this way.
   */
  public Map<String, Object> getVariableValues() {
    return _variableValues;
  }

  @Scriptable
  public String[] getDestinationArgNameArray() {
    List<String> names = getConstructorFromConfig().getParamNames();
    return names.toArray( new String[names.size()] );
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public String getTitle() {
    return StringUtil.asStringOrEmpty( evaluateLocationMethodWithFullArgs( getLocationConfig().getTitleMethod() ) );
  }

  /**
   * Arguments follow the config's destination method parameter names, which need not match the
   * constructor's list; a name missing from the map passes null, and the method is called with no
   * receiver.
   */
  private Object evaluateLocationMethodWithFullArgs( IMethodCallHandler method ) {
    if( method != null ) {
      String[] paramNames = getLocationConfig().getDestinationMethodParamNames();
      Object[] fullArgs = new Object[paramNames.length];
      for( int i = 0; i < paramNames.length; i++ ) {
        String paramName = paramNames[i];
        fullArgs[i] = _variableValues.get( paramName );
      }
      return method.handleCall( null, fullArgs );
    }
    return null;
  }

  private ConstructorConfig getConstructorFromConfig() {
    // _constructorValue must be a valid index into the constructors list, or get throws.
    return (ConstructorConfig) getLocationConfig().getConstructors().get( _constructorValue );
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean hasTitle() {
    AnonymousMethod titleMethod = getLocationConfig().getTitleMethod();
    if( titleMethod != null ) {
      String[] paramNames = getLocationConfig().getDestinationMethodParamNames();
      Object[] fullArgs = new Object[paramNames.length];
      for( int i = 0; i < paramNames.length; i++ ) {
        String paramName = paramNames[i];
        fullArgs[i] = _variableValues.get( paramName );
      }
      return titleMethod.handleCall( null, fullArgs ) != null;
    }
    return false;
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public boolean handlesValidationIssue( KeyableBean bean ) {
    ArgCheck.nonNull( bean, "bean" );

    boolean result = false;
    AnonymousMethod hVIMethod = getLocationConfig().getHandlesValidationIssueMethod();
    if( hVIMethod != null ) {
      String[] paramNames = getLocationConfig().getDestinationMethodParamNames();
      Object[] fullArgs = new Object[paramNames.length];
      for( int i = 0; i < paramNames.length; i++ ) {
        String paramName = paramNames[i];
        fullArgs[i] = _variableValues.get( paramName );
      }

      // the bean is passed as an extra argument after the destination arguments
      Object[] argsWithValue = new Object[fullArgs.length + 1];
      System.arraycopy( fullArgs, 0, argsWithValue, 0, fullArgs.length );
      argsWithValue[fullArgs.length] = bean;
      result = (Boolean) hVIMethod.handleCall( null, argsWithValue );
    } else {
      String validationParam = getLocationConfig().getValidationParameter();
      if( validationParam != null ) {
        if( bean.equals( _variableValues.get( validationParam ) ) ) {
          result = true;
        }
        if( !result && bean.isTemporary() ) {
          VariableElementConfig variable = getLocationConfig().getVariable( validationParam );
          if( variable != null ) {
            IType paramType = variable.getType();
            result = paramType != null && paramType.isAssignableFrom( bean.getIntrinsicType() );
          }
        }
      }
    }
    return result;
  }

  @Scriptable
  public static String getCacheKeyValue( Object parameterValue ) {
    String parameterValueAsString;
    if( parameterValue instanceof KeyableBean && ((KeyableBean)parameterValue).canPersistToDatabase() ) {
      parameterValueAsString = ((KeyableBean)parameterValue).getId().toString();
    } else if( parameterValue instanceof TypeKey ) {
      parameterValueAsString = ((TypeKey)parameterValue).getCode();
    } else {
      parameterValueAsString = StringUtil.asStringOrEmpty( parameterValue );
    }
    return (parameterValueAsString.length() > 0 ? ":" : "") + parameterValueAsString;
  }

  /**
   * Applied to the first loaded location in loadLocations.
   */
  public void setIteratorSettingsToRestore( IteratorWidgetSettings settings ) {
    _iteratorSettingsToRestore = settings;
  }

  public Integer getConstructorValue() {
    return _constructorValue;
  }

  /**
   * Changes which constructor's parameter names getDestinationArgNameArray and getArguments use;
   * the stored values are left as they are.
   */
  public void setConstructorValue( Integer constructorValue ) {
    _constructorValue = constructorValue;
  }

  /**
   * Reads and writes the same case-insensitive map as getVariable and setVariable.
   */
  public Object getPropertyValue( String name ) {
    return _variableValues.get( name );
  }

  public void setPropertyValue( String name, Object value ) {
    _variableValues.put( name, value );
  }
}
