/*
 * Holds the deserialized settings of one PCF location (hook method handles, shared section
 * references, title, constructors and paging, breadcrumb and up-link widgets) and turns them into
 * a runtime Location through buildLocation. Related locations are looked up by id through the PCF
 * service: the parent lazily from the parent expression, and the children on first request from
 * the stored child ids. getConstructors always exposes at least one constructor, and
 * getMinimalSetOfParameters intersects the parameter names of all of them. Variables are transient
 * and are rebuilt from child elements in afterDeserialize, so variable lookups depend on that call
 * having run.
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * Base configuration for a PCF location; builds the corresponding {@link Location}.
 */
public abstract class LocationConfig extends PCFElementConfig implements OtherFileRefConfig, GeneratesClassCode, TopLevelPCFClassInfoProviderConfig {
  private static final String BREADCRUMB_ID = "__crumb__";
  public final static String BASE_LOCATION_CLASS_NAME = "pcf.api.Location";
  public static final String CURRENT_LOCATION_SYM = "CurrentLocation";
  public static final String DRILLDOWN_NAV_METHOD = "drilldown";
  public static final String[] NAV_METHOD_NAMES = {DRILLDOWN_NAV_METHOD, "go", "goInMain", "goInWorkspace", "printPage", "push"};

  /**
   * Shared listener: its action asks the event source's location to show concurrent change
   * details, and its destination is that same location's current destination, so the user stays
   * where they are.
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
   * Transient, so it is not restored by deserialization itself; afterDeserialize refills it from
   * the VariableElementConfig children.
   */
  private transient List<VariableElementConfig> _variables;
  private List<ConstructorConfig> _constructors = new ArrayList<ConstructorConfig>();
  private IMethodHandle _browserTitle;
  private String _title;
  private String[] _childLocationIds;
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
  private String _parent;
  private PCFLocationReference _parentExpression;
  /**
   * Resolved on the first getParentConfig call and cached from then on; it is transient, so it
   * needs no serialized state.
   */
  private transient LocklessLazyVar<LocationConfig> _parentConfig = new LocklessLazyVar<LocationConfig>() {
    @Override
    protected LocationConfig init() {
      return computeParentConfig();
    }
  };
  private Collection<LocationConfig> _childConfigs;
  private PagingWidgetConfig _pagingWidget;
  private BreadcrumbLinkWidgetConfig _breadcrumbConfig;
  private UpLinkButtonWidgetConfig _uplinkConfig;
  /**
   * Shared placeholder that getConstructors adds when no constructor was configured, so a location
   * without declared constructors still has one with the default settings.
   */
  private transient ConstructorConfig _empytConstructorConfig = new ConstructorConfig();
  /**
   * Set once the child lookup has run, so an empty or absent id list is not looked up again;
   * _childConfigs then stays null.
   */
  private boolean _childConfigsCalculated;
  private String[] _destinationMethodParamNames;
  private String _returnType;

  protected LocationConfig() {
  }

  /**
   * Adds all seven shared-section and parent references without checking them, so entries may be
   * null when a reference is not configured.
   */
  public Collection<? extends PCFTypeReference> getRefExpressions() {
    Collection<PCFTypeReference> l = new ArrayList<PCFTypeReference>();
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

  public void setParent(String parent) {
    _parent = parent;
  }

  public LocationConfig getParentConfig() {
    return _parentConfig.get();
  }

  /**
   * Walks up the parent chain and skips plain locations until it reaches the nearest
   * LocationGroupConfig ancestor, or null when there is none.
   */
  public LocationGroupConfig getParentLocationGroupConfig() {
    LocationConfig parent = getParentConfig();
    while (parent != null  && !(parent instanceof LocationGroupConfig)) {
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

  /**
   * A location counts as a validation destination only when a validation parameter name is
   * configured.
   */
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

  public String getTitleExpression() {
    return _title;
  }

  /**
   * The stored name is resolved on each call, and a location with no return type yields null
   * rather than a void type.
   */
  public IType getReturnType() {
    if (_returnType == null) {
      return null;
    }
    return PebblesIntrinsicTypeReference.getType(_returnType);
  }
  String getLazyReturnType() {
    return _returnType;
  }

  public List<VariableElementConfig> getVariables() {
    return _variables;
  }

  public List getRequires() {
    return Collections.EMPTY_LIST;
  }

  /**
   * Changes the list in place the first time it is found empty, so every later call,
   * getMinimalSetOfParameters and constructor matching all see at least one entry.
   */
  public List<ConstructorConfig> getConstructors() {
    if (_constructors.isEmpty()) {
      _constructors.add(_empytConstructorConfig);
    }
    return _constructors;
  }

  /**
   * These checks compare the element name exactly and are null-safe through ObjectUtils.equals, so
   * a differently cased name does not match.
   */
  public boolean isPopup() {
    return ObjectUtils.equals("Popup", getElementName());
  }

  public boolean isWorksheet() {
    return ObjectUtils.equals("Worksheet", getElementName());
  }

  public boolean isForward() {
    return ObjectUtils.equals("Forward", getElementName());
  }

  /**
   * Matching ignores case and the first match wins; it returns null when nothing matches.
   */
  public VariableElementConfig getVariable(String name) {
    for (VariableElementConfig variable : _variables) {
      if (variable.getName().toString().equalsIgnoreCase(name)) {
        return variable;
      }
    }
    return null;
  }

  /**
   * Computes the parameter names that every constructor accepts, ignoring case. For example,
   * constructors (claim, user) and (Claim, note) give {claim}; with a single constructor the
   * result is its own parameter names.
   */
  public CaseInsensitiveSet<String> getMinimalSetOfParameters() {
    CaseInsensitiveSet<String> requiredParameterNames = new CaseInsensitiveSet<String>();
    List<ConstructorConfig> constructors = getConstructors();
    Iterator<ConstructorConfig> constructorIterator = constructors.iterator();

    // The first constructor seeds the set; retainAll on every later one then narrows it to the
    // intersection.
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

  /**
   * The profiler frame is tagged with this location's id and popped in the finally block, so it is
   * balanced even when building the elements throws.
   */
  public Location buildLocation() {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.BUILD_LOCATION_TAG);
    profilerFrame.setPropertyValue("Id", getId());
    try {
      Location location = (Location) generatePCFElements();
      // postCreate runs only after the whole element tree has been generated.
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

  /**
   * Returns null when no parent reference is configured.
   */
  public IMethodHandle getParentDestinationMethod(){
    return _parentExpression != null ? _parentExpression.getDestinationExpression() : null;
  }
  
  public String[] getDestinationMethodParamNames() {
    return _destinationMethodParamNames;
  }

  public PagingWidgetConfig getPagingWidget() {
    return _pagingWidget;
  }

  /**
   * Lists the three widget configs held in dedicated fields rather than among the ordinary
   * children; an entry is null when its widget is not configured.
   */
  public List<PCFElementConfig> getCustomChildren() {
    List<PCFElementConfig> list = new ArrayList<PCFElementConfig>();
    list.add(_pagingWidget);
    list.add(_breadcrumbConfig);
    list.add(_uplinkConfig);
    return list;
  }

  /**
   * Looks up each child id through the PCF service in the given order and casts the result to
   * LocationConfig, so every id must name a location config.
   */
  private void maybeCalculateChildConfigs() {
    if (!_childConfigsCalculated) {
      if (_childLocationIds != null && _childLocationIds.length > 0) {
        _childConfigs = new ArrayList<LocationConfig>(_childLocationIds.length);
        for (String childID : _childLocationIds) {
          LocationConfig config = (LocationConfig) PLDependencies.getPCFService().getConfigById(childID);
          _childConfigs.add(config);
        }
      }
      _childConfigsCalculated = true;
    }
  }

  /**
   * Uses the parent expression, not the plain string set by setParent, and looks the parent up by
   * its location id.
   */
  private LocationConfig computeParentConfig() {
    final PCFLocationReference parent = getParentExpression();
    if (parent != null) {
      return (LocationConfig) PLDependencies.getPCFService().getConfigById(parent.getLocationId());
    } else {
      return null;
    }
  }

  public boolean isNamingContainer(final PCFElement pcfElement) {
    return true;
  }

  @Override
  public void afterDeserialize() {
    super.afterDeserialize();
    // Rebuilds the transient variable list from the deserialized child elements once the
    // superclass has restored them.
    _variables = getChildren(VariableElementConfig.class);
  }

  @Deprecated
  public void setCanEdit(BooleanMethodHandle canEdit) {
    _canEdit = canEdit;
  }

}
