/*
 * Holds a location's configuration and builds Location instances from it. Parent and child configs
 * are looked up by id through the PCF service only when first requested, and the results are then
 * cached. Variables are collected from child elements in afterDeserialize, so getVariables and
 * getVariable depend on that having run. getConstructors supplies an empty default constructor
 * when none is declared, and getMinimalSetOfParameters intersects parameter names across that
 * list. buildLocation generates the element tree and calls postCreate inside a profiler frame.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.TopLevelPCFClassInfoProviderConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.BooleanMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.navigation.page.CodeConfig;
import com.elnovio.pl.web.panel.title.BreadcrumbLinkWidgetConfig;
import com.elnovio.pl.web.panel.title.UpLinkButtonWidgetConfig;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.util.PCFLocationReference;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.util.PCFTypeReference;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.lang.reflect.IType;
import gw.util.CaseInsensitiveSet;
import gw.util.concurrent.LocklessLazyVar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * Abstract superclass holding the immutable configuration of a location (widgets, etc),
 * used to build the location itself.
 */
public abstract class LocationConfig extends PCFElementConfig
    implements OtherFileRefConfig, GeneratesClassCode, TopLevelPCFClassInfoProviderConfig {
  private static final String BREADCRUMB_ID = "__crumb__";
  public static final String BASE_LOCATION_CLASS_NAME = "pcf.api.Location";
  public static final String CURRENT_LOCATION_SYM = "CurrentLocation";
  public static final String DRILLDOWN_NAV_METHOD = "drilldown";
  public static final String[] NAV_METHOD_NAMES = new String[]{"drilldown", "go", "goInMain", "goInWorkspace", "printPage", "push"};

  /**
   * Shared listener whose action shows the concurrent-change details of the event source's
   * location, and whose destination is that same location's own destination.
   */
  static final ActionListener WARN_LOCAL_CHANGES_ACTION_LISTENER = new AbstractActionListener() {
    @Override
    protected void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      eventSource.getLocation().showConcurrentChangeDetails();
    }

    @Override
    protected Destination innerGetDestination(SymbolProviderElement eventSource) {
      return eventSource.getLocation().getDestination();
    }
  };

  private IMethodHandle _canEdit;
  private PCFSharedSectionConstructorExpression _tabBar;
  private PCFSharedSectionConstructorExpression _infoBar;
  private PCFSharedSectionConstructorExpression _menuActions;
  private PCFSharedSectionConstructorExpression _acceleratedMenuActions;
  private PCFSharedSectionConstructorExpression _menuTree;
  private CodeConfig _codeSegment;
  /**
   * Transient, so it is not serialized; afterDeserialize rebuilds it from children, and until then
   * it is null, which getVariable relies on not being.
   */
  private transient List<VariableElementConfig> _variables;
  /**
   * Starts empty; the first getConstructors call on an empty list inserts the default constructor
   * config.
   */
  private List<ConstructorConfig> _constructors = new ArrayList<ConstructorConfig>();
  private IMethodHandle _browserTitle;
  /**
   * Location ids that maybeCalculateChildConfigs resolves into _childConfigs.
   */
  private String[] _childLocationIds;
  private boolean _highlightChangedValues;
  private IMethodHandle _afterEnter;
  private IMethodHandle _beforeLeave;
  private IMethodHandle _onAutoSave;
  private IMethodHandle _onResume;
  private IMethodHandle _onConcurrentDataChange;
  private String _validationParameter;
  private boolean _validateOnBundleCommit;
  protected IMethodHandle _startInEditMode;
  private IMethodHandle _afterReturnFromPopup;
  private IMethodHandle _beforeValidate;
  private IMethodHandle _beforeCommit;
  private IMethodHandle _canVisitMethod;
  private IMethodHandle _titleMethod;
  private IMethodHandle _handlesValidationIssueMethod;
  private IMethodHandle _afterCommit;
  protected ActionListener _afterCancel;
  protected ActionListener _beforeCancel;
  private ActionListener _startEditing;
  private boolean _autosaveable;
  private boolean _countsAsWork;
  protected PCFSharedSectionConstructorExpression _menuLinks;
  private boolean _showUpLink;
  private PCFLocationReference _parentExpression;
  /**
   * Resolves the parent config through computeParentConfig on the first get and returns the cached
   * value after that; it is transient.
   */
  private transient LocklessLazyVar<LocationConfig> _parentConfig = new LocklessLazyVar<LocationConfig>() {
    @Override
    protected LocationConfig init() {
      return computeParentConfig();
    }
  };
  /**
   * Stays null when there are no child ids, even after calculation has run.
   */
  private Collection<LocationConfig> _childConfigs;
  private PagingWidgetConfig _pagingWidget;
  private BreadcrumbLinkWidgetConfig _breadcrumbConfig;
  private UpLinkButtonWidgetConfig _uplinkConfig;
  /**
   * No-parameter constructor config used when the location declares no constructors.
   */
  private transient ConstructorConfig _empytConstructorConfig = new ConstructorConfig();
  /**
   * Set after the first calculation so the child id lookup is not repeated.
   */
  private boolean _childConfigsCalculated;
  private String[] _destinationMethodParamNames;
  private String _returnType;

  protected LocationConfig() {

  }

  @Override
  public Collection<? extends PCFTypeReference> getRefExpressions() {
    Collection<PCFTypeReference> l = new ArrayList<PCFTypeReference>();
    // Every field is added even when unset, so the returned list may contain null entries.
    l.add(_tabBar);
    l.add(_infoBar);
    l.add(_menuActions);
    l.add(_acceleratedMenuActions);
    l.add(_menuTree);
    l.add(_menuLinks);
    l.add(_parentExpression);
    return l;
  }

  public CodeConfig getCodeSegment() {
    return _codeSegment;
  }

  public LocationConfig getParentConfig() {
    return _parentConfig.get();
  }

  public LocationGroupConfig getParentLocationGroupConfig() {
    LocationConfig parent = getParentConfig();
    // Walks up the parent chain to the nearest LocationGroupConfig; returns null if the chain ends
    // first, and casting null is allowed.
    while (parent != null && !(parent instanceof LocationGroupConfig)) {
      parent = parent.getParentConfig();
    }
    return (LocationGroupConfig) parent;
  }

  public IMethodHandle getBrowserTitle() {
    return _browserTitle;
  }

  public IMethodHandle getCanEdit() {
    return _canEdit;
  }

  public PCFSharedSectionConstructorExpression getTabBar() {
    return _tabBar;
  }

  public PCFSharedSectionConstructorExpression getInfoBar() {
    return _infoBar;
  }

  public PCFSharedSectionConstructorExpression getMenuActions() {
    return _menuActions;
  }

  public PCFSharedSectionConstructorExpression getAcceleratedMenuActions() {
    return _acceleratedMenuActions;
  }

  public PCFSharedSectionConstructorExpression getMenuTree() {
    return _menuTree;
  }

  public IMethodHandle getAfterEnter() {
    return _afterEnter;
  }

  public IMethodHandle getAfterReturnFromPopup() {
    return _afterReturnFromPopup;
  }

  public IMethodHandle getBeforeLeave() {
    return _beforeLeave;
  }

  public IMethodHandle getOnAutoSave() {
    return _onAutoSave;
  }

  public IMethodHandle getOnResume() {
    return _onResume;
  }

  public IMethodHandle getOnConcurrentDataChange() {
    return _onConcurrentDataChange;
  }

  public String getValidationParameter() {
    return _validationParameter;
  }

  public boolean isValidationDestination() {
    return getValidationParameter() != null;
  }

  public boolean isValidateOnBundleCommit() {
    return _validateOnBundleCommit;
  }

  public IMethodHandle getStartInEditMode() {
    return _startInEditMode;
  }

  public IMethodHandle getBeforeCommit() {
    return _beforeCommit;
  }

  public IMethodHandle getBeforeValidate() {
    return _beforeValidate;
  }

  public IMethodHandle getAfterCommit() {
    return _afterCommit;
  }

  public ActionListener getAfterCancel() {
    return _afterCancel;
  }

  public ActionListener getBeforeCancel() {
    return _beforeCancel;
  }

  public ActionListener getStartEditing() {
    return _startEditing;
  }

  public Collection<LocationConfig> getChildConfigs() {
    maybeCalculateChildConfigs();
    return _childConfigs;
  }

  public PCFLocationReference getParentExpression() {
    return _parentExpression;
  }

  public boolean isShowUpLink() {
    return _showUpLink;
  }

  public boolean isCountsAsWork() {
    return _countsAsWork;
  }

  public boolean isAutosaveable() {
    return _autosaveable;
  }

  public PCFSharedSectionConstructorExpression getMenuLinks() {
    return _menuLinks;
  }

  public IType getReturnType() {
    // No configured type name gives null; otherwise the name is resolved to a type on every call.
    if (_returnType == null) {
      return null;
    }

    return PebblesIntrinsicTypeReference.getType(_returnType);
  }

  public List<VariableElementConfig> getVariables() {
    return _variables;
  }

  public List<ConstructorConfig> getConstructors() {
    // Mutates the stored list, so the default is added once and callers never receive an empty
    // list.
    if (_constructors.isEmpty()) {
      _constructors.add(_empytConstructorConfig);
    }
    return _constructors;
  }

  public boolean isPopup() {
    // Null-safe, case-sensitive match on the element name "Popup".
    return ObjectUtils.equals("Popup", getElementName());
  }

  public VariableElementConfig getVariable(String name) {
    for (VariableElementConfig variable : _variables) {
      // Names are compared case-insensitively and the first match is returned; null means no
      // variable has that name.
      if (variable.getName().toString().equalsIgnoreCase(name)) {
        return variable;
      }
    }
    return null;
  }

  /**
   * Returns the parameter names shared by every constructor; for example, constructors (a, b) and
   * (b, c) give {b}, and only the default constructor gives an empty set.
   */
  public CaseInsensitiveSet<String> getMinimalSetOfParameters() {
    CaseInsensitiveSet<String> requiredParameterNames = new CaseInsensitiveSet<String>();
    List<ConstructorConfig> constructors = getConstructors();

    Iterator<ConstructorConfig> constructorIterator = constructors.iterator();
    // The first constructor seeds the set, because intersecting with an empty starting set would
    // always give an empty result.
    if (constructorIterator.hasNext()) {
      ConstructorConfig cons = constructorIterator.next();
      Collection<String> paramNames = cons.getParamNames();
      requiredParameterNames.addAll(paramNames);
    }
    while (constructorIterator.hasNext()) {
      ConstructorConfig cons = constructorIterator.next();
      Collection<String> paramNames = cons.getParamNames();
      requiredParameterNames.retainAll(paramNames);
    }
    return requiredParameterNames;
  }

  public Location buildLocation() {
    // The frame is tagged with this config's id and popped in finally, even if generation or
    // postCreate throws.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.BUILD_LOCATION_TAG);
    profilerFrame.setPropertyValue("Id", getId());
    try {
      Location location = (Location) generatePCFElements();
      // postCreate runs before the location is returned, so callers only ever get a post-created
      // location.
      location.postCreate();
      return location;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  public BreadcrumbLinkWidgetConfig getBreadcrumbConfig() {
    return _breadcrumbConfig;
  }

  public UpLinkButtonWidgetConfig getUplinkConfig() {
    return _uplinkConfig;
  }

  public IMethodHandle getCanVisitMethod() {
    return _canVisitMethod;
  }

  public IMethodHandle getTitleMethod() {
    return _titleMethod;
  }

  public IMethodHandle getHandlesValidationIssueMethod() {
    return _handlesValidationIssueMethod;
  }

  public IMethodHandle getParentDestinationMethod() {
    // Null when no parent expression is configured; otherwise the parent reference's destination
    // expression.
    return _parentExpression != null
        ? _parentExpression.getDestinationExpression()
        : null;
  }

  public String[] getDestinationMethodParamNames() {
    return _destinationMethodParamNames;
  }

  public PagingWidgetConfig getPagingWidget() {
    return _pagingWidget;
  }

  public boolean highlightChangedValues() {
    return _highlightChangedValues;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren() {
    List<PCFElementConfig> list = new ArrayList<PCFElementConfig>();
    // Absent widget configs are added as nulls.
    list.add(_pagingWidget);
    list.add(_breadcrumbConfig);
    list.add(_uplinkConfig);
    return list;
  }

  private void maybeCalculateChildConfigs() {
    if (!_childConfigsCalculated) {
      // Null or empty ids leave _childConfigs null, but the flag below is still set, so the lookup
      // is not retried.
      if (_childLocationIds != null && _childLocationIds.length > 0) {
        _childConfigs = new ArrayList<LocationConfig>(_childLocationIds.length);
        for (String childID : _childLocationIds) {
          // The cast throws ClassCastException if an id resolves to a config that is not a
          // LocationConfig.
          LocationConfig config = (LocationConfig) PLDependencies.getPCFService().getConfigById(childID);
          _childConfigs.add(config);
        }
      }
      _childConfigsCalculated = true;
    }
  }

  private LocationConfig computeParentConfig() {
    PCFLocationReference parent = getParentExpression();
    if (parent != null) {
      // The parent is looked up by the location id of the parent reference.
      return (LocationConfig) PLDependencies.getPCFService().getConfigById(parent.getLocationId());
    } else {
      return null;
    }
  }

  @Override
  public boolean isNamingContainer(PCFElement pcfElement) {
    // All locations are naming containers.
    return true;
  }

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    // Rebuilds the transient variable list from the deserialized children.
    _variables = getChildren(VariableElementConfig.class);
  }

  @Deprecated
  public void setCanEdit(BooleanMethodHandle canEdit) {
    _canEdit = canEdit;
  }
}
