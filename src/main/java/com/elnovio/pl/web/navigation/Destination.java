package com.elnovio.pl.web.navigation;

import com.google.common.base.Objects;
import com.google.common.hash.Hashing;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.data.IteratorData;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.navigation.workspace.Worksheet;
import com.elnovio.pl.web.navigation.workspace.WorksheetTabWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElementConfig;

import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import com.elnovio.external.typelist.TypeKey;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ArgCheck;
import gw.pl.util.StaticInt;
import gw.pl.util.StringUtil;
import gw.util.Pair;
import gw.util.concurrent.LocklessLazyVar;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/* Describes where to navigate: a LocationConfig, the index of the constructor used
 * and the variable values passed to it.
 * Used to build, push or go to a Location, and to evaluate the location's
 * title, canVisit, parent destination and handlesValidationIssue methods.
 */
@PublishInGosu
public class Destination implements PCFThisSymbolProvider, pcf.api.Destination {

  private PCFElementConfig _locationConfig; //Widget创建的Location的信息
  private DrilldownContext _drilldownContext;
  private String _locationId;  //标识是LocationConfig
  private IteratorWidgetSettings _iteratorSettingsToRestore;

  /** Represents the index of the constructor used to create this destination. 表述创建此Destination的index */
  private Integer _constructorValue = null;
  private Map<String, Object> _variableValues = new HashMap<String, Object>();
  private Destination _parentCache;
  private Destination _parentGroupCache;
  private Destination _rootGroupCache;
  /**
   * The key is computed once, on first use. Later setVariable, setPropertyValue or
   * copyPersistentBeansIntoNewBundles calls do not change it.
   */
  private LocklessLazyVar<String> _cacheKey = new LocklessLazyVar<String>() {
    @Override
    protected String init() {
      return constructCacheKey();
    }
  };

  public static final String CYCLICAL_PARENT_HIERARCHY = " belongs to a cyclical parent hierarchy.";

  /**
   * Create a new Destination.
   * This method will create a new Destination based on the constructor used.
   * Variable values and constructor values will be assigned by evaluating the constructor config.
   * 根据Location去获取Destination的信息,主要是针对Variable值和Constructor值
   * @param location Used to create a Destination.
   */
  public Destination(Location location) {
    _locationId = location.getId(); //根据Location的信息获取其Id
    _locationConfig = location.getLocationConfig();
    _constructorValue = location.getConstructorValue();

    //确定location的Constructor为啥
    ConstructorConfig constructor = location.getLocationConfig().getConstructors().get(location.getConstructorValue());
    // Values are read from the location by constructor parameter name, so only that constructor's
    // variables are copied.
    for (int i = 0; i < constructor.getParamNames().size(); i++) {
      String param = constructor.getParamNames().get(i);
      Object value = location.getPropertyValue(param);
      _variableValues.put(param, value);
    }
  }

  /**
   * Public Constructor
   * Picks the constructor that matches the types of the arguments passed in
   * @param locationConfig The Location Config file for the Location that you are trying to create
   * @param arguments The arguments passed in
   *
   */
  public Destination(LocationConfig locationConfig, Object[] arguments) {
    _locationConfig = locationConfig;
    _locationId = locationConfig.getId();
    _constructorValue = findConstructorValue(arguments); //将引数转化为Type,再去获取具体的值
    ConstructorConfig constructor = getConstructorFromConfig();
    // arguments must hold at least one element per constructor parameter, matched by position.
    // Extra elements are ignored.
    for (int i = 0; i < constructor.getParamNames().size(); i++) {
      String param = constructor.getParamNames().get(i);
      _variableValues.put(param, arguments[i]);
    }
  }

  /**
   * Creates a destination based on a locationConfig and constructor values
   * 根据locationConfig和constructor的index创建
   */
  public Destination(LocationConfig locationConfig, Object[] arguments, int constructorValue) {
    _locationConfig = locationConfig;
    _locationId = locationConfig.getId();
    _constructorValue = constructorValue;

    ConstructorConfig constructor = getConstructorFromConfig();
    for (int i = 0; i < constructor.getParamNames().size(); i++) {
      String param = constructor.getParamNames().get(i);
      _variableValues.put(param, arguments[i]);
    }
  }

  /**
   * Values come out in constructor parameter order. The array is sized by the variable map, so
   * variables outside the constructor leave trailing null slots.
   */
  public Object[] getArguments() {
    Object[] arguments = new Object[_variableValues.size()];
    String[] argNames = getDestinationArgNameArray();
    for (int i = 0; i < argNames.length; i++) {
      arguments[i] = _variableValues.get(argNames[i]);
    }
    return arguments;
  }

  /**
   * Initialize a Location instance using this Destination.
   * Set constructor with its initial values and set the attributes of the Location (variables to Destination vars) and its initial values
   *
   * @param pLocation This is the location that you want to initialize
   */
  public void initLocationInstance(Location pLocation) {
    pLocation.setVariables(_constructorValue, getArguments());
  }

  /**
   * Determine which constructor to use based on the types of the arguments that were passed in,
   * by calling the generated __constructorIndex method of the expressions class.
   */
  private Integer findConstructorValue(Object[] arguments) {
    IType[] types = new IType[arguments.length];
    for (int i = 0; i < arguments.length; i++) {
      Object argument = arguments[i];
      types[i] = TypeSystem.getTypeFromObject(argument); //获取argument的Type
      // An argument with no resolvable type is matched as void when looking up __constructorIndex.
      if (types[i] == null) {
        types[i] = JavaTypes.pVOID();
      }
    }
    IType type = TypeSystem.getByFullNameIfValid(_locationConfig.getExpressionsClass()); //通过Config中获取所有的表达式信息
    if (type == null) {
      throw new IllegalStateException("Could not find expressions class for PCF: '" + _locationConfig.getId() + "'");
    }
    IMethodInfo ctor = type.getTypeInfo().getCallableMethod("__constructorIndex", types); //获取构造函数方法的信息
    if (ctor == null) {
      throw new IllegalArgumentException( "Constructor not found for argument types: " + Arrays.toString(types));
    }
    try {
      return (Integer) ctor.getCallHandler().handleCall(null, arguments);
    } catch (IllegalArgumentException e ) { // fall back to the first constructor
      return 0;
    }
  }

  // clone this Destination.
  // uses the same constructor index and arguments
  // 拷贝一个根据目前Destination的Arguments信息
  public Destination copy() {
    return new Destination(getLocationConfig(), getArguments(), _constructorValue);
  }

  /**
   * Loads the Location for this Destination in the current frame
   * @param push Whether the location is pushed or replaces the current one
   * @return Location that was loaded from Destination
   */
  public Location loadLocation(boolean push) {
    return loadLocation(push, PLDependencies.getNavigator().getCurrentFrame().getType());
  }

  public Location loadLocation(boolean push, FrameId frameId) {
    List<Location> list = loadLocations(push, frameId);
    // More than one location is rejected. This overload only serves single-location loads.
    if (list.size() > 1) {
      throw new IllegalStateException("multiple locations loaded");
    }
    return list.get(0);
  }

  public List<Location> loadLocations(boolean push, FrameId frameId) {
    Navigator navigator = PLDependencies.getNavigator();
    // The stack is popped before anything is loaded. A saved set of locations is only restored
    // when the current frame has no content location.
    navigator.popStackBeforeGoOrPush(this, push, frameId);
    List<Location> locations = null;
    if (navigator.getCurrentFrame().getContentLocationBeforeLocation(null) == null) {
      locations = navigator.getAutoSaveCache().restore(this);
    }
    if (locations == null) {
      locations = new ArrayList<Location>();
      PCFElementConfig config = PLDependencies.getPCFService().getConfigById(getLocationId()); //根据Destination的LocationId确定了LocationConfig
      locations.add(((LocationConfig)config).buildLocation()); //通过LocationConfig创建Location信息
    }
    // Drilldown context and iterator settings go only to the first location of the list.
    Location targetLocation = locations.get(0);
    targetLocation.setDrilldownContext(_drilldownContext);
    targetLocation.setIteratorSettingsToRestore(_iteratorSettingsToRestore);
    return locations;
  }

  @Override
  public Destination getParentDestination() {
    if (_parentCache == null) {
      // With no cached parent, the parent is evaluated on every call from the config's parent
      // destination method.
      return (Destination) evaluateLocationMethodWithFullArgs(getLocationConfig().getParentDestinationMethod());
    }
    return _parentCache;
  }

  @Override
  public Destination getParentGroupDestination() {
    if (_parentGroupCache == null) {
      // Climbs parents until it reaches a location group. A null result is not cached, so it is
      // searched again on each call.
      Destination parent = getParentDestination();
      while (parent != null && !(parent.getLocationConfig() instanceof LocationGroupConfig)) {
        parent = parent.getParentDestination();
      }
      _parentGroupCache = parent;
    }
    return _parentGroupCache;
  }

  @Override
  public Destination getRootGroupDestination() {
    if (_rootGroupCache == null) {
      Destination dest = null;
      // Climbs group to group. The result is the topmost group ancestor, or null when there is
      // none.
      Destination parent = getParentGroupDestination();
      while (parent != null) {
        dest = parent;
        parent = parent.getParentGroupDestination();
      }
      _rootGroupCache = dest;
    }
    return _rootGroupCache;
  }

  public boolean isLocationGroup() {
    PCFElementConfig config = PLDependencies.getPCFService().getConfigById( getLocationId() );
    return config instanceof LocationGroupConfig;
  }

  /**
   * All reloaded beans share one new bundle. Temporary and non-persistable beans are kept as they
   * are. Replacing a value through the entry is not a structural change, so the iteration stays
   * valid.
   */
  public void copyPersistentBeansIntoNewBundles() {
    Bundle bundle = new EntityBundleImpl();
    for (Map.Entry<String, Object> entry : _variableValues.entrySet()) {
      if (entry.getValue() != null && entry.getValue() instanceof KeyableBean) {
        KeyableBean valueBean = (KeyableBean) entry.getValue();
        if ( !InternalMethods.asKeyableBeanInternal(valueBean).isTemporary() && InternalMethods.asKeyableBeanInternal(valueBean).canPersistToDatabase()) {
          entry.setValue(InternalMethods.asKeyableBeanInternal(valueBean).reload(bundle));
        }
      }
    }
  }

  /**
   * Two destinations with the same location id and variable map are equal even when they were
   * built through different constructors.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Destination) {
      Destination d = (Destination) obj;
      return Objects.equal(_locationId, d._locationId) && Objects.equal(_variableValues, d._variableValues);
    }
    return false;
  }

  /**
   * Matches equals: the location id and the variable values, never the constructor index. Changing
   * a variable changes the hash, so do not mutate a destination while it is a key in a hash
   * collection.
   */
  @Override
  public int hashCode() {
    int result;
    result = (_locationId != null ? _locationId.hashCode() : 0);
    result = 31 * result + (_variableValues != null ? _variableValues.hashCode() : 0);
    return result;
  }

  // Compares the location id and only the variables used by every constructor
  public boolean isEquivalentTo(Destination d) {
    assert (d != null) : "isEquivalentTo called with null argument";

    if (Objects.equal(_locationId, d._locationId)) {
      List<String> requiredVariables = findSmallestVariableSetInAllConstructors(getLocationConfig().getConstructors(),
          getLocationConfig());
      for (String variable : requiredVariables) {
        if (!Objects.equal(_variableValues.get(variable), d._variableValues.get(variable))) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  // should this destination be highlighted given the current location?
  // In other words: is this destination the current location or any of its ancestors?
  @Override
  public boolean leadsTo(pcf.api.Destination d) {
    pcf.api.Destination dest = d;

    while (dest != null) {
      if (isEquivalentTo((Destination) dest)) {
        return true;
      }
      dest = dest.getParentDestination();
    }
    return false;
  }

  public boolean leadsToCurrentLocation() {
    Navigator nav = PLDependencies.getNavigator();
    Location currentLocation = nav.getFrame(FrameId.MAIN).getTopLocation();
    while (currentLocation != null) {
      if (leadsTo(currentLocation.getDestination())) {
        return true;
      }
      // Containing locations are only tried while the current destination has no parent
      // destination. Once a parent exists, the walk stops after the leadsTo check.
      if (currentLocation.getDestination().getParentDestination() != null) {
        break;
      }
      currentLocation = nav.getContainingLocation(currentLocation);
    }
    return false;
  }

  /**
   * final; determines if can visit this location or any of its children
   */
  @Override
  final public boolean canVisit() {
    if ( !canVisitSelf() ) {
      return false;
    }
    Destination parentDestination = getParentDestination();
    if ( parentDestination != null && !parentDestination.canVisitLocationGroups() ) {
      return false;
    }

    return !(getLocationConfig() instanceof LocationGroupConfig) || hasVisitableChild();
  }

  @Override
  public boolean canVisitSelf() {
    // Only an explicit FALSE blocks the visit. A missing method or a null result counts as
    // visitable.
    return !Boolean.FALSE.equals(evaluateLocationMethodWithFullArgs(getLocationConfig().getCanVisitMethod()));
  }

  /**
   * Determines if can visit self or all ancestors that are location groups
   */
  private boolean canVisitLocationGroups() {
    if ( getLocationConfig() instanceof LocationGroupConfig ) {
      // A group without a canVisit method counts as visitable and nothing is evaluated. Every
      // location then defers to its parent, and the check stops at the root.
      if ( getLocationConfig().getCanVisitMethod() != null && !canVisitSelf() ) {
        return false;
      }
    }
    Destination parentDestination = getParentDestination();
    return parentDestination == null || parentDestination.canVisitLocationGroups();
  }

  private boolean hasVisitableChild() {
    return getFirstVisitableChild() != null;
  }

  /**
   * Determines the first child Destination that can be visited
   */
  public pcf.api.Destination getFirstVisitableChild() {
    if ( getLocationConfig() instanceof LocationGroupConfig ) {
      LocationGroupConfig groupConfig = (LocationGroupConfig) getLocationConfig();
      return (Destination) evaluateLocationMethodWithFullArgs(groupConfig.getFirstVisitableChildDestinationMethod());
    } else {
      // not a location group, so there is no visitable child;
      return null;
    }
  }

  private String constructCacheKey() {
    String pkgName = PLDependencies.getPCFService().getCodePackage();
    // The class name must start with the code package plus ".". For example, package "pcf" and
    // class "pcf.Foo" give the id "Foo". A shorter class name makes substring throw.
    String id = getLocationConfig().getClassName().substring(pkgName.length() + 1);
    StringBuilder cacheKey = new StringBuilder(id);
    // Only variables shared by every constructor go into the key, so destinations built through
    // different constructors can share a key. Their order follows the HashMap iteration in
    // findSmallestVariableSetInAllConstructors, not the constructor parameter order.
    List<String> vars = findSmallestVariableSetInAllConstructors(getLocationConfig().getConstructors(),
        getLocationConfig());
    if (!vars.isEmpty()) {
      cacheKey.append(" - ");
      for (String variableName : vars) {
        cacheKey.append("{").append(variableName).append(getCacheKeyValue(_variableValues.get(variableName))).append("}");
      }
    }
    return cacheKey.toString();
  }

  /**
   * Returns a key that can be used to identify this destination in the pcf.
   * 获取表述此Destination的在PCF中的关键字
   * @return A key that can be used to identify this destination in the pcf.
   */
  public String getCacheKey() {
    return _cacheKey.get();
  }

  public String toString() {
    return getCacheKey();
  }

  public boolean compareKey(String key) {
    return getCacheKey().equals(key);
  }

  public void setDrilldownContext(DrilldownContext drilldownContext) {
    _drilldownContext = drilldownContext;
  }

  public DrilldownContext getDrilldownContext() {
    return _drilldownContext;
  }

  public Location push(Location previousLocation) {
    Location location = PLDependencies.getNavigator().push(previousLocation, this);

    SymbolProviderElement eventSource = AbstractActionListener.getCurrentEventSource();
    PickerListener pickerListener = null;
    if (eventSource != null) {
      // The picker listener is only taken from an event source that belongs to previousLocation.
      // It is always set, so it is null otherwise.
      if (eventSource.getLocation() == previousLocation) {
        if (eventSource instanceof PickerListener) {
          pickerListener = (PickerListener) eventSource;
        } else if (eventSource instanceof PickerListenerDelegate) {
          pickerListener = ((PickerListenerDelegate) eventSource).getPickerListener();
        }
      } else {
        PLLoggerCategory.UI.debug("Not setting pickerListener since the eventSource does not belong to the previousLocation");
      }
    }
    location.setPickerListener(pickerListener);
    return location;
  }

  /**
   * Goes to a new Location for this Destination through the navigator.
   * If the location is a Worksheet, checks that it is in scope.
   * <p/>
   * 表述当前Location切换,获取其Location
   *
   * @return Location that the navigator went to
   */
  @Override
  public Location go() {
    Location location = PLDependencies.getNavigator().go(this);
    if (location instanceof Worksheet)
    {
      ((Worksheet) location).checkWorksheetInScope();
    }
    return location;
  }

  /**
   * Goes to a new Location for this Destination in the main frame.
   *
   * @return the Location that the navigator went to
   */
  @Override
  public Location goInMain() {
    Location location = PLDependencies.getNavigator().go(FrameType.MAIN, this);
    if (location instanceof Worksheet)
    {
      ((Worksheet) location).checkWorksheetInScope();
    }
    return location;
  }



  /**
   * Creates a new Location in the workspace and focuses the tab of the worksheet
   * that contains it.
   *
   * @return The worksheet containing the new location, or null if it is not in a workspace
   */
  @Override
  public Worksheet goInWorkspace() {
    Location topLocation = PLDependencies.getNavigator().go(FrameType.WORKSPACE, this);

    //Now find the worksheet that contains the top location
    Worksheet worksheet;

    // A worksheet top location is used directly. Outside a workspace the result is null. Otherwise
    // the worksheet is the base location of the window's stack.
    if (topLocation instanceof Worksheet) {
      worksheet = (Worksheet) topLocation;
    } else if (topLocation == null || !topLocation.getWindow().isInWorkspace()){
      // Not in a workspace, so there is no worksheet
      worksheet = null;
    } else {
      LocationStack wsStack = PLDependencies.getNavigator().getFrame(topLocation.getWindow());
      worksheet = wsStack!=null ? (Worksheet)wsStack.getBaseLocation() : null;
    }

    if(worksheet != null) {
      worksheet.checkWorksheetInScope();
      //Find the tab widget that owns the worksheet in the workspace, and make sure it is focused.
      WorksheetTabWidget tabWidget = worksheet.getTabForWorksheet(worksheet);
      if (tabWidget != null) {
        worksheet.setFocusedId(tabWidget.getRenderId(), Location.FocusOriginType.GO_IN_WORKSPACE);
      }
    }
    return worksheet;
  }

  // Goes to this destination in the print frame.
  @Override
  public Location printPage() {
    Location location = PLDependencies.getNavigator().go(FrameType.PRINT, this);
    if (location instanceof Worksheet)
    {
      ((Worksheet) location).checkWorksheetInScope();
    }
    return location;
  }


  @Override
  public Location push() {
    Navigator navigator = PLDependencies.getNavigator();
    // Exit points push on top of the main frame's top location rather than the current top
    // location.
    Location<?> previousLocation = _locationConfig instanceof ExitPointConfig ? navigator.getFrame(FrameId.MAIN).getTopLocation() : navigator.getTopLocation();
    return push(previousLocation);
  }

  /**
   * Drills down into an iterator into a particular iterator entry.
   * 根据IteratorEntry对Iterator做一个缩小
   * @return The new location.
   */
  @Override
  public Location drilldown() {
    SymbolProviderElement eventSource = AbstractActionListener.getCurrentEventSource();
    if(eventSource == null) {
      throw new IllegalStateException("Cannot call drilldown method without a PCF context.");
    }
    IteratorWidget iterator = (IteratorWidget) PCFElementFindUtil.findAncestorByCriteria(eventSource ,
      PCFElementByClassCriteria.ITERATOR_WIDGET);
    if(iterator == null) {
      throw new IllegalStateException("Can't perform drilldown outside an iterator.");
    }

    // After this point, we know we are inside an iterator.
    IteratorData data = iterator.getIteratorData().getIteratorDataForEntry(this);

    int index = 0;
    String name = null;
    String[] argNames = getDestinationArgNameArray();
    // Entries are scanned in display order, and argument names in constructor order within each
    // entry. The first match wins, so the lowest matching entry index is used. With no match, the
    // call throws before the drilldown context is set.
    for(int i = 0; i < data.getNumDisplayEntries(); i++) {
      for(String argName: argNames) {
        if(Objects.equal(_variableValues.get(argName), data.getDisplayEntryValueForDrilldown(i))) {
          name = argName;
          index = i;
          break;
        }
      }
      if(name != null)
        break;
    }

    if(name == null) {
      throw new IllegalStateException("Can't drilldown to an invalid entry.");
    }

    setDrilldownContext(new DrilldownContext(this, iterator.getLocation().getDestination(), data, name, index));
    return PLDependencies.getNavigator().go(this);
  }


  public void setVariable(String name, Object value) {
    _variableValues.put(name, value);
  }

  public Object getVariable(String name) {
    return _variableValues.get(name);
  }

  public boolean areAnyVarsLazyLoaded() {
    for (Object variable : _variableValues.values()) {
      if (variable instanceof KeyableBean) {
        KeyableBean bean = (KeyableBean) variable;
        if (InternalMethods.asKeyableBeanInternal(bean).isLazyLoaded()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public String getLocationId() {
    return _locationId;
  }

  public LocationConfig getLocationConfig() {
    return (LocationConfig) _locationConfig;
  }

  /**
   * Returns the live map. Changing it affects equals and hashCode but not the cached key.
   */
  public Map<String, Object> getVariableValues() {
    return _variableValues;
  }

  /**
   * Throws NullPointerException when the constructor index is null, because
   * getConstructorFromConfig then returns null.
   */
  public String[] getDestinationArgNameArray() {
    List<String> names = getConstructorFromConfig().getParamNames();
    return names.toArray(new String[names.size()]);
  }

  public String getTitle() {
    return StringUtil.asStringOrEmpty(evaluateLocationMethodWithFullArgs(getLocationConfig().getTitleMethod()));
  }

  /**
   * Arguments follow the config's destination method parameter names, not the constructor's
   * parameters. Variables that were never set are passed as null. With no method, the result is
   * null.
   */
  private Object evaluateLocationMethodWithFullArgs(IMethodHandle method) {
    if (method != null) {
      String[] paramNames = getLocationConfig().getDestinationMethodParamNames();
      Object[] fullArgs = new Object[paramNames.length];
      for (int i = 0; i < paramNames.length; i++) {
        String paramName = paramNames[i];
        fullArgs[i] = _variableValues.get(paramName);
      }
      return method.invoke(null, fullArgs);
    }
    return null;
  }

  private ConstructorConfig getConstructorFromConfig() {
    return _constructorValue == null ? null : getLocationConfig().getConstructors().get(_constructorValue);
  }

  public boolean hasTitle() {
    IMethodHandle titleMethod = getLocationConfig().getTitleMethod();
    if ( titleMethod != null ) {
      String[] paramNames = getLocationConfig().getDestinationMethodParamNames();
      Object[] fullArgs = new Object[paramNames.length];
      for (int i = 0; i < paramNames.length; i++) {
        String paramName = paramNames[i];
        fullArgs[i] = _variableValues.get(paramName);
      }
      // True for any non-null title, including an empty string. getTitle turns null into "".
      return titleMethod.invoke(null, fullArgs) != null;
    }
    return false;
  }

  public boolean handlesValidationIssue(KeyableBean bean) {
    ArgCheck.nonNull(bean, "bean");
    boolean b = false; // assume false
    IMethodHandle hVIMethod = getLocationConfig().getHandlesValidationIssueMethod();
    if (hVIMethod != null) {
      String[] paramNames = getLocationConfig().getDestinationMethodParamNames();
      Object[] fullArgs = new Object[paramNames.length];
      for (int i = 0; i < paramNames.length; i++) {
        String paramName = paramNames[i];
        fullArgs[i] = _variableValues.get(paramName);
      }
      Object[] argsWithValue = new Object[fullArgs.length+1];
      System.arraycopy(fullArgs, 0, argsWithValue, 0, fullArgs.length);
      argsWithValue[fullArgs.length] = bean;
      // The bean is passed as the last argument, after all destination method arguments.
      b = (Boolean) hVIMethod.invoke(null, argsWithValue);

    } else {

      // Without a handler method, the fallback is this: the bean equals the validation variable,
      // or it is a temporary bean whose type can be assigned to that variable's declared type.
      String validationParam = getLocationConfig().getValidationParameter();
      if (validationParam != null) {

        if (bean.equals(_variableValues.get(validationParam))) {
          b = true;
        } else {
          //check if this is a temporary bean that matches types of the contents of the var
          if (InternalMethods.asKeyableBeanInternal(bean).isTemporary()) {
            VariableElementConfig variable = getLocationConfig().getVariable(validationParam);
            if (variable != null) {
              IType paramType = variable.getType();
              b = paramType != null && TypeUtil.isNominallyOrStructurallyAssignable(paramType, (bean.getIntrinsicType()));
            }
          }
        }
      }
    }
    return b;
  }


  private static int MAX_CACHE_KEY_SIZE = 1024;

  private static Comparator<Pair<String,String>> keyValueCacheKeyComparator = (pair1, pair2) -> {
    int keyCompare = pair1.getFirst().compareTo(pair2.getFirst());
    if (keyCompare != 0) {
      return keyCompare;
    }
    return pair1.getSecond().compareTo(pair2.getSecond());
  };

  private static String getDigest(String inputString) {
    return Hashing.sha256().hashString(inputString, StandardCharsets.UTF_8).toString();
  }

  public static String getCacheKeyValue(Object parameterValue) {
    String parameterValueAsString;

    // Only beans that can persist to the database are keyed by public ID, or by ID when the public
    // ID is null. Other beans fall through to their string form.
    if (parameterValue instanceof KeyableBean && InternalMethods.asKeyableBeanInternal((KeyableBean) parameterValue).canPersistToDatabase()) {
      KeyableBean bean = (KeyableBean)parameterValue;
      String publicId = bean.getPublicID();
      parameterValueAsString = (publicId == null) ? bean.getID().toString() : publicId;
    } else if (parameterValue instanceof TypeKey) {
      parameterValueAsString = ((TypeKey) parameterValue).getCode();
    } else if (parameterValue instanceof EntityBundleImpl) {
      // A bundle is keyed by identity hash, so two distinct bundles never share a key by content.
      parameterValueAsString = Integer.toString(System.identityHashCode(parameterValue));
    } else if (parameterValue instanceof Map) {
      PLLoggerCategory.UI.debug("Parameter value is Map - building cache key based on contents.");
      //map.entrySet()顺序不固定，所以先排序，避免生成的key不同
      Iterator<Map.Entry> iterator = ((Map) parameterValue).entrySet().iterator();
      List<Pair<String, String>> keyCacheKeyValueCacheKeyList = new ArrayList<>();
      while (iterator.hasNext()) {
        Map.Entry entry = iterator.next();
        keyCacheKeyValueCacheKeyList.add(new Pair<>(getCacheKeyValue(entry.getKey()), getCacheKeyValue(entry.getValue())));
      }
      Collections.sort(keyCacheKeyValueCacheKeyList, keyValueCacheKeyComparator);
      // Map values are always digested, whatever their size.
      parameterValueAsString = getDigest(keyCacheKeyValueCacheKeyList.toString());
    } else if (parameterValue instanceof List) {
      PLLoggerCategory.UI.debug("Parameter value is List - building cache key based on contents.");
      List<String> cacheKeyList = (List)((List)parameterValue).stream().
        map(listItem -> getCacheKeyValue(listItem)).
        collect(Collectors.toList());
      parameterValueAsString = cacheKeyList.toString();
    } else {
      parameterValueAsString = StringUtil.asStringOrEmpty(parameterValue);
    }

    // Digest strings that contain periods or are too long
    if (parameterValueAsString.contains(".") || parameterValueAsString.length() > MAX_CACHE_KEY_SIZE) {
      PLLoggerCategory.UI.debug("Parameter value as string contains periods or exceeds " + MAX_CACHE_KEY_SIZE + ". Using digest of string");
      parameterValueAsString = getDigest(parameterValueAsString);
    }

    // A non-empty value gets a ":" prefix and an empty one gets none. So null gives "", and a bean
    // with public ID "abc" gives ":abc", which the caller wraps as "{name:abc}".
    return ((parameterValueAsString.length() > 0)? ":" : "") + parameterValueAsString;

  }

  /**
   * Stores iterator settings that are assigned to the location loaded for this destination,
   * used when creating a drilldown destination.
   *
   * @param settings The iterator settings.
   */
  public void setIteratorSettingsToRestore(IteratorWidgetSettings settings) {
    _iteratorSettingsToRestore = settings;
  }

  /**
   * The constructor value for the destination.
   */
  public Integer getConstructorValue() {
    return _constructorValue;
  }

  public void setConstructorValue(Integer constructorValue) {
    _constructorValue = constructorValue;
  }

  /**
   * Gets the variable value, for a particular variable in the destination
   *
   * @param name The variable name.
   *
   * @return The associated value.
   */
  public Object getPropertyValue(String name) {
    return _variableValues.get(name);
  }

  /**
   * Sets the variable value, for a particular variable in the destination
   *
   * @param name The variable name.
   * @param value The associated value.
   */
  public void setPropertyValue(String name, Object value) {
    _variableValues.put(name, value);
  }

  /**
   * Find variable names that are parameters of every constructor
   */
  public static List<String> findSmallestVariableSetInAllConstructors(List<ConstructorConfig> constructorConfigs, LocationConfig locationConfig) {
    Map<String, Integer> variableUsageCount = new HashMap<String, Integer>();//保存了每个参数在Constructor中出现的次数
    List<String> smallestVariableSetInAllConstructors = new ArrayList<String>();
    int numConstructors = 0;

    for (ConstructorConfig constructorConfig : constructorConfigs) {
      numConstructors++;
      if (constructorConfig.getParameters() != null) { //构造参数里面有Location的变量
        for (Constructor.Parameter parameter : constructorConfig.getParameters()) {
          VariableElementConfig variable = locationConfig.getVariable(parameter.getName()); //通过Parameter的名字确定限定的参数
          // An unknown variable only records a verification error. The parameter is still counted.
          if (variable == null)
          {
            PCFVerificationContextImpl.getCurrent().addError(constructorConfig,
              "signature", new DisplayKey("Java.Web.PCFVerification.Destination.CannotFindVariable"),
              parameter.getTypeName());

            variable = new VariableElementConfig();
            variable.setName(parameter.getName());
            variable.setType(parameter.getTypeName());
          }
          Integer count = variableUsageCount.get(parameter.getName());
          if (count == null) {
            variableUsageCount.put(parameter.getName(), StaticInt.get(1));
          } else {
            variableUsageCount.put(parameter.getName(), StaticInt.inc(count));
          }
        }
      }
    }

    for (Map.Entry<String, Integer> entry : variableUsageCount.entrySet()) {
      String varName = entry.getKey();
      Integer count = entry.getValue();

      if (count == numConstructors) {
        smallestVariableSetInAllConstructors.add(varName);
      }
    }

    return smallestVariableSetInAllConstructors;
  }

  @Override
  public Object getMethodScope() {
    return null;
  }
}
