/*
 * Holds the parsed configuration of one top-level location, such as a page, popup, worksheet or
 * forward, filled in by attribute setters and addChild while the definition is loaded. Most
 * attributes are stored as expression or statement wrappers that keep their source text for code
 * generation, while the cancel and start-editing handlers become action listeners as soon as they
 * are set. The parent and child locations are derived lazily from the loaded node map and cached,
 * and onPrecompile clears the parent flag and rebuilds the paging, breadcrumb and up-link widgets
 * returned by getCustomChildConfigs. Type population registers CurrentLocation and types the
 * commit and validate hooks from returnType, after which verification checks the file name,
 * constructor signatures, validation parameter and parent. buildLocation turns the finished config
 * into a runtime Location under a profiler frame.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.OtherFileRefConfig;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFVarSymbolFromCodeBlock;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.TopLevelPCFClassInfoProviderConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.ProvidesCustomConfigs;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.codegen.method.NoArgStatement;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.config.find.PCFElementConfigFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.menus.AcceleratedMenuActionsWidgetConfig;
import com.elnovio.pl.web.menus.MenuActionsWidgetConfig;
import com.elnovio.pl.web.menus.MenuLinksWidgetConfig;
import com.elnovio.pl.web.menus.MenuTreeWidgetConfig;
import com.elnovio.pl.web.menus.TabBarWidgetConfig;
import com.elnovio.pl.web.navigation.page.CodeConfig;
import com.elnovio.pl.web.panel.InfoBarWidgetConfig;
import com.elnovio.pl.web.panel.title.BreadcrumbLinkWidgetConfig;
import com.elnovio.pl.web.panel.title.UpLinkButtonWidget;
import com.elnovio.pl.web.panel.title.UpLinkButtonWidgetConfig;
import com.elnovio.pl.web.schema.current.LocationEntryPointNode;
import com.elnovio.pl.web.schema.current.LocationGroupNode;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.util.PCFLocationReference;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.util.PCFTypeReference;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;
import com.elnovio.util.StringUtil;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public abstract class LocationConfig extends PCFElementConfig implements OtherFileRefConfig, GeneratesClassCode, ProvidesCustomConfigs, TopLevelPCFClassInfoProviderConfig {
  /**
   * Fixed id for the breadcrumb widget built in onPrecompile, where it is also marked as an
   * implicit id.
   */
  private static final String BREADCRUMB_ID = "__crumb__";
  public static final String BASE_LOCATION_CLASS_NAME = "pcf.api.Location";
  public static final CaseInsensitiveCharSequence CURRENT_LOCATION_SYM = CaseInsensitiveCharSequence.get("CurrentLocation");

  public static final String DRILLDOWN_NAV_METHOD = "drilldown";
  public static final String[] NAV_METHOD_NAMES = new String[]{DRILLDOWN_NAV_METHOD, "go", "goInMain", "goInWorkspace", "printPage", "push"};
  /**
   * Shared listener that shows the current location's concurrent-change details and returns that
   * same location's destination, so firing it does not navigate anywhere.
   */
  static final ActionListener WARN_LOCAL_CHANGES_ACTION_LISTENER = new AbstractActionListener() {
    protected void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      eventSource.getLocation().showConcurrentChangeDetails();
    }

    protected Destination innerGetDestination(SymbolProviderElement eventSource) {
      return eventSource.getLocation().getDestination(); // Stay where we are!
    }
  };
  protected LocationConfig() {
  }

  /**
   * Created with a reference back to this config and handed out unchanged by getCodeGenerator.
   */
  private LocationConfigCodeGen _codeGen = new LocationConfigCodeGen(this);
  /**
   * Wrappers like this keep the text passed to set() under the attribute name given here, and
   * get() returns that attribute as a BaseMethodCall for code generation.
   */
  private NoArgExpression _canEdit = new NoArgExpressionAsBoolean(this, "canEdit");
  private String _canVisit;

  private PCFSharedSectionConstructorExpression _tabBar;
  private PCFSharedSectionConstructorExpression _infoBar;
  private PCFSharedSectionConstructorExpression _menuActions;
  private PCFSharedSectionConstructorExpression _acceleratedMenuActions;
  private PCFSharedSectionConstructorExpression _menuTree;
  private CodeConfig _codeSegment;
  /**
   * Filled only through addVarSymbolFromCodeBlock, and trimmed to size in onPrecompile.
   */
  private ArrayList<PCFVarSymbolFromCodeBlock> _codeBlockVariables = new ArrayList<PCFVarSymbolFromCodeBlock>();
  private ArrayList<VariableElementConfig> _variables = new ArrayList<VariableElementConfig>();
  /**
   * Receives ConstructorConfig children from addChild; getConstructors adds the placeholder below
   * when this list is still empty.
   */
  private ArrayList<ConstructorConfig> _constructors = new ArrayList<ConstructorConfig>();

  private NoArgExpression _browserTitle = new NoArgExpressionAsString(this, "browserTitle");

  private String _title;
  private LazyType _gosuClass;

  // Events:
  private NoArgStatement _afterEnter = new NoArgStatement(this, "afterEnter");
  private NoArgStatement _beforeLeave = new NoArgStatement(this, "beforeLeave");
  private NoArgStatement _onAutoSave = new NoArgStatement(this, "onAutoSave");
  private NoArgStatement _onResume = new NoArgStatement(this, "onResume");
  private NoArgStatement _onConcurrentDataChange = new NoArgStatement(this, "onConcurrentDataChange");
  private String _validationParameter;
  /**
   * Validation on bundle commit, autosave and counting as work all default to true and are only
   * turned off by their setters, while the up-link defaults to false.
   */
  private boolean _validateOnBundleCommit = true;

  protected NoArgExpression _startInEditMode = new NoArgExpressionAsBoolean(this, "startInEditMode");
  /**
   * One-argument hooks name their argument here: afterReturnFromPopup gets popupCommitted of type
   * boolean, while beforeValidate and beforeCommit are given pickedValue and its type later, in
   * onPopulateTypes.
   */
  private OneArgStatement _afterReturnFromPopup = new OneArgStatement(this, "afterReturnFromPopup", "popupCommitted", "boolean");
  private OneArgStatement _beforeValidate = new OneArgStatement(this, "beforeValidate");
  private OneArgStatement _beforeCommit = new OneArgStatement(this, "beforeCommit");
  /**
   * The afterCommit hook receives the committed location as TopLocation, typed as the base
   * location class.
   */
  private final OneArgStatement _afterCommit = new OneArgStatement(this, "afterCommit", "TopLocation", BASE_LOCATION_CLASS_NAME);
  protected ActionListener _afterCancel;
  protected ActionListener _beforeCancel;
  private ActionListener _startEditing;
  private boolean _autosaveable = true;
  private boolean _countsAsWork = true;
  protected PCFSharedSectionConstructorExpression _menuLinks;
  private boolean _showUpLink;
  private PCFLocationReference _parent;
  /**
   * Cache of the parent location's config, filled by maybeLoadParentConfig or setParentConfig and
   * never cleared by a forced recalculation.
   */
  private LocationConfig _parentConfig;
  /**
   * Stays null until addChildLocationConfig or a non-empty node-map lookup in
   * maybeCalculateChildConfigs creates it.
   */
  private Collection<PCFElementConfig> _childConfigs;
  private LazyType _destinationType;
  private PagingWidgetConfig _pagingWidget;
  private BreadcrumbLinkWidgetConfig _breadcrumbConfig;
  private UpLinkButtonWidgetConfig _uplinkConfig;
  /**
   * Placeholder constructor used when the definition declares none, so callers of getConstructors
   * always get at least one entry.
   */
  private ConstructorConfig _empytConstructorConfig = new ConstructorConfig();
  /**
   * Guard flags for the lazy parent and child lookups; onPrecompile resets only the parent flag,
   * so child configs are computed once per instance.
   */
  private boolean _parentCalculated = false;
  private boolean _childConfigsCalculated = false;
  private AnonymousMethod _titleMethod;
  private String _handlesValidationIssueExpression;
  private PCFSymbolScope _scope;
  private String[] _destinationMethodParamNames;
  private IMethodCallHandler _canVisitMethod;
  private AnonymousMethod _handlesValidationIssueMethod;
  private AnonymousMethod _parentDestinationMethod;
  private LazyType _returnType;

  /**
   * Returns all seven reference attributes in a fixed order, including ones never set, so entries
   * may be null and callers have to allow for that.
   */
  public Collection<? extends PCFTypeReference> getRefExpressions() {
    Collection<PCFTypeReference> l = new ArrayList<PCFTypeReference>();
    l.add(_tabBar);
    l.add(_infoBar);
    l.add(_menuActions);
    l.add(_acceleratedMenuActions);
    l.add(_menuTree);
    l.add(_menuLinks);
    l.add(_parent);
    return l;
  }

  /**
   * Only the last CodeConfig child is kept. Constructors are held here and not passed to the
   * superclass, while variables are both recorded locally for getVariable and passed on like any
   * other child.
   */
  public void addChild(Object child) {
    if (child instanceof CodeConfig) {
      _codeSegment = (CodeConfig) child;
    } else if (child instanceof ConstructorConfig) {
      _constructors.add((ConstructorConfig) child);
    } else {
      if (child instanceof VariableElementConfig) {
        _variables.add((VariableElementConfig) child);
      }
      super.addChild(child);
    }
  }

  public CodeConfig getCodeSegment() {
    return _codeSegment;
  }

  /**
   * Each shared-section setter replaces the previous expression, tying the text to the widget
   * config class that section must build and to the attribute name used in messages.
   */
  public void setTabBar(String tabBar) {
    _tabBar = new PCFSharedSectionConstructorExpression(this, tabBar, TabBarWidgetConfig.class, "tabBar");
  }

  public void setInfoBar(String infoBar) {
    _infoBar = new PCFSharedSectionConstructorExpression(this, infoBar, InfoBarWidgetConfig.class, "infoBar");
  }

  public void setMenuActions(String menuActions) {
    _menuActions = new PCFSharedSectionConstructorExpression(this, menuActions, MenuActionsWidgetConfig.class, "menuActions");
  }

  public void setAcceleratedMenuActions(String acceleratedMenuActions) {
    _acceleratedMenuActions = new PCFSharedSectionConstructorExpression(this, acceleratedMenuActions, AcceleratedMenuActionsWidgetConfig.class, "acceleratedMenuActions");
  }

  public void setMenuTree(String menuTree) {
    _menuTree = new PCFSharedSectionConstructorExpression(this, menuTree, MenuTreeWidgetConfig.class, "menuTree");
  }

  public void setCanVisit(String canVisit) {
    _canVisit = canVisit;
  }

  public String getCanVisit() {
    return _canVisit;
  }

  public void setCanEdit(String canEdit) {
    _canEdit.set(canEdit);
  }

  public void setHandlesValidationIssue(String handlesValidationIssue) {
    _handlesValidationIssueExpression = handlesValidationIssue;
  }

  public String getHandlesValidationIssueExpression() {
    return _handlesValidationIssueExpression;
  }

  public void setValidationParameter(String validationParameter) {
    _validationParameter = validationParameter;
  }

  public void setAfterEnter(String afterEnter) {
    _afterEnter.set(afterEnter);
  }

  public void setBeforeLeave(String beforeLeave) {
    _beforeLeave.set(beforeLeave);
  }

  public void setOnAutoSave(String onAutoSave) {
    _onAutoSave.set(onAutoSave);
  }

  public void setOnResume(String onResume) {
    _onResume.set(onResume);
  }

  public void setOnConcurrentDataChange(String onConcurrentDataChange) {
    _onConcurrentDataChange.set(onConcurrentDataChange);
  }

  public void setStartInEditMode(String startInEditMode) {
    _startInEditMode.set(startInEditMode);
  }

  /**
   * Writes "true" or "false" into the same slot as setStartInEditMode, so whichever of the two is
   * called last wins.
   */
  public void setStartEditable(boolean startInEditMode) {
    _startInEditMode.set(Boolean.toString(startInEditMode));    
  }

  public void setBeforeCommit(String beforeCommit) {
    _beforeCommit.set(beforeCommit);
  }

  public void setBeforeValidate(String beforeValidate) {
    _beforeValidate.set(beforeValidate);
  }

  public void setAfterCommit(String afterCommit) {
    _afterCommit.set(afterCommit);
  }

  /**
   * The listener is built from the expression text right away, so the class map must already be
   * available when this attribute is set.
   */
  public void setAfterCancel(String afterCancel) {
    _afterCancel = PLDependencies.getPCFClassMap().buildActionListener(this, afterCancel, "afterCancel");
  }

  public void setBeforeCancel(String beforeCancel) {
    _beforeCancel = PLDependencies.getPCFClassMap().buildActionListener(this, beforeCancel, "beforeCancel");
  }

  public void setStartEditing(String startEditing) {
    _startEditing = PLDependencies.getPCFClassMap().buildActionListener(this, startEditing, "onStartEditing");
  }

  public void setValidateOnBundleCommit(boolean validateOnBundleCommit) {
    _validateOnBundleCommit = validateOnBundleCommit;
  }

  /**
   * Only the first non-empty value is kept, and later calls are ignored once a parent exists; an
   * empty or null value leaves the field null, which lets maybeCalculateParent fill it in from the
   * location group.
   */
  public void setParent(String parent) {
    if (_parent == null) {
      _parent = StringUtils.isEmpty(parent)
          ? null
          : new PCFLocationReference(this, parent, "parent");
    }
  }

  /**
   * A forced recalculation refreshes the parent expression, but an already cached parent config is
   * returned as is.
   */
  public LocationConfig getParentConfig(boolean forceRecalculate) {
    maybeLoadParentConfig(forceRecalculate);
    return _parentConfig;
  }

  public void setParentConfig(LocationConfig parentConfig) {
    _parentConfig = parentConfig;
  }

  /**
   * Walks up through successive parent locations and returns the nearest one that is a location
   * group, or null when the chain ends without one.
   */
  public LocationGroupConfig getParentLocationGroupConfig() {
    for (LocationConfig parent = getParentConfig(false);
         parent != null; parent = parent.getParentConfig(false)) {
      if (parent instanceof LocationGroupConfig) {
        return (LocationGroupConfig) parent;
      }
    }
    return null;
  }

  private NoArgExpression _menuLinksTitle = new NoArgExpressionAsString(this, "menuLinksTitle");
  private String _menuLinksTitleIcon;

  public void setMenuLinksTitle(String menuLinksTitle) {
    _menuLinksTitle.set(menuLinksTitle);
  }

  protected BaseMethodCall getMenuLinksTitle() {
    return _menuLinksTitle.get();
  }

  public void setMenuLinksTitleIcon(String menuLinksTitleIcon) {
    _menuLinksTitleIcon = menuLinksTitleIcon;
  }

  protected String getMenuLinksTitleIcon() {
    return _menuLinksTitleIcon;
  }

  public void setMenuLinks(String menuLinks) {
    _menuLinks = new PCFSharedSectionConstructorExpression(this, menuLinks, MenuLinksWidgetConfig.class, "menuLinks");
  }

  public void setShowUpLink(boolean showUpLink) {
    _showUpLink = showUpLink;
  }

  public void setCountsAsWork(boolean countsAsWork) {
    _countsAsWork = countsAsWork;
  }

  public void setAutosaveable(boolean autosaveable) {
    _autosaveable = autosaveable;
  }

  public BaseMethodCall getBrowserTitle() {
    return _browserTitle.get();
  }

  public void setBrowserTitle(String browserTitle) {
    _browserTitle.set(browserTitle);
  }

  public BaseMethodCall getCanEdit() {
    return _canEdit.get();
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

  public BaseMethodCall getAfterEnter() {
    return _afterEnter.get();
  }

  public BaseMethodCall getAfterReturnFromPopup() {
    return _afterReturnFromPopup.get();
  }  

  public void setAfterReturnFromPopup(String afterReturnFromPopup) {
    _afterReturnFromPopup.set(afterReturnFromPopup);
  }

  public BaseMethodCall getBeforeLeave() {
    return _beforeLeave.get();
  }

  public BaseMethodCall getOnAutoSave() {
    return _onAutoSave.get();
  }

  public BaseMethodCall getOnResume() {
    return _onResume.get();
  }

  public BaseMethodCall getOnConcurrentDataChange() {
    return _onConcurrentDataChange.get();
  }

  public String getValidationParameter() {
    return _validationParameter;
  }

  /**
   * True exactly when a validationParameter attribute was given, even if its text is empty.
   */
  public boolean isValidationDestination() {
    return getValidationParameter() != null;
  }

  public boolean isValidateOnBundleCommit() {
    return _validateOnBundleCommit;
  }

  public BaseMethodCall getStartInEditMode() {
    return _startInEditMode.get();
  }

  public BaseMethodCall getBeforeCommit(){
    return _beforeCommit.get();
  }

  public BaseMethodCall getBeforeValidate(){
    return _beforeValidate.get();
  }

  public BaseMethodCall getAfterCommit(){
    return _afterCommit.get();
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

  /**
   * Lists added here are replaced if the node-map lookup in maybeCalculateChildConfigs later finds
   * any child ids.
   */
  public void addChildLocationConfig(LocationConfig childConfig) {
    if (_childConfigs == null) {
      _childConfigs = new ArrayList<PCFElementConfig>();
    }
    _childConfigs.add(childConfig);
  }

  /**
   * Can return null when no children were added and the node map lists none for this id.
   */
  public Collection getChildConfigs() {
    maybeCalculateChildConfigs();
    return _childConfigs;
  }

  /**
   * Runs the lazy parent derivation first, so the result can be a reference built from the
   * location group even when no parent attribute was set.
   */
  public PCFLocationReference getParentExpression(boolean forceRecalculate) {
    maybeCalculateParent(forceRecalculate);
    return _parent;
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

  public void setTitle(String title) {
    _title = title;
  }

  public String getTitleExpression() {
    return _title;
  }

  public void setReturnType(String returnType) {
    _returnType = PebblesIntrinsicTypeReference.create(returnType);
  }

  /**
   * Null when no returnType attribute was set; otherwise the lazy reference is resolved on this
   * call.
   */
  public IType getReturnType() {
    if (_returnType == null) {
      return null;
    }
    return (IType) _returnType.get();
  }

  LazyType getLazyReturnType() {
    return _returnType;   
  }

  protected void verifyReturnType() {
    verifyTypeRef(_returnType, "returnType");
  }

  public CharSequence getPCFSuperClassName() {
    return BASE_LOCATION_CLASS_NAME;
  }

  public List<VariableElementConfig> getVariables() {
    return _variables;
  }

  public List getRequires() {
    return Collections.EMPTY_LIST;
  }

  public List<ConstructorConfig> getConstructors() {
    // This getter changes state: on the first call with no declared constructors it adds the
    // shared placeholder, so the list is non-empty from then on.
    if (_constructors.isEmpty()) {
      _constructors.add(_empytConstructorConfig);
    }
    return _constructors;
  }

  public LazyType getDestinationType() {
    // Built once from the id; for an id of ClaimSummary the name is the type prefix followed by
    // ".ClaimSummaryDestination".
    if (_destinationType == null) {
      _destinationType = PebblesIntrinsicTypeReference.create(PCF2TypeLoader.PCF_FQN_PREFIX + "." + getId() + "Destination");
    }
    return _destinationType;
  }

  public boolean isPopup() {
    // These kind checks compare the exact element name, case included, and give false when the
    // name is null.
    return ObjectUtils.equals("Popup", getElementName());
  }

  public boolean isTemplatePage() {
    return ObjectUtils.equals("TemplatePage", getElementName());
  }

  public boolean isWorksheet() {
    return ObjectUtils.equals("Worksheet", getElementName());
  }  

  public boolean isForward() {
    return ObjectUtils.equals("Forward", getElementName());
  }

  public PCFClassCodeGeneratorDelegate getCodeGenerator() {
    return _codeGen;
  }

  public void setScope(PCFSymbolScope scope) {
    _scope = scope;
  }

  public PCFSymbolScope getScope() {
    return _scope;
  }

  public LazyType getTypeReference() {
    // Resolved once from the relative class name and cached; later changes to the class name are
    // not picked up.
    if (_gosuClass == null) {
      _gosuClass = GosuShop.getTypeFromRelativeName(getGosuClassName(), null);
    }
    return _gosuClass;
  }

  public void onPopulateTypes(StandardSymbolTable kidMap) {
    super.onPopulateTypes(kidMap);
    // Function and property declarations in the code block are resolved only when there is
    // non-empty body text.
    if (_codeSegment != null && !StringUtils.isEmpty(_codeSegment.getBodyText())) {
      resolveFunctionAndPropertyDecls(kidMap, _codeSegment.getBodyText());
    }

    // Makes CurrentLocation available to every expression in this location, typed as the base
    // Location class.
    kidMap.putSymbol(GosuShop.createSymbol("CurrentLocation", TypeSystem.get(pcf.api.Location.class), null));    
    _beforeCommit.setArgName("pickedValue");
    // With returnType Contact the hook argument becomes pickedValue of type Contact; with no
    // returnType it falls back to Object.
    _beforeCommit.setArgType(getReturnType() == null ? "Object" : getReturnType().getName());
    _beforeValidate.setArgName("pickedValue");
    _beforeValidate.setArgType(getReturnType()== null ? "Object" : getReturnType().getName());
  }

  public VariableElementConfig getVariable(String name) {
    for (VariableElementConfig variable : _variables) {
      // Compares names without regard to case and returns the first match in declaration order, or
      // null when none match.
      if (variable.getName().equals(CaseInsensitiveCharSequence.get(name))) {
        return variable;
      }
    }
    return null;
  }

  public CaseInsensitiveSet getMinimalSetOfParameters() {
    // Find the parameters common to all constructors.  That is the first
    // constructor is the base set.  With each remaining constructor, take the set intersection
    // of the constructor parameters.  This parameters left after the intersection are the
    // minimum required set.
    CaseInsensitiveSet requiredParameterNames = new CaseInsensitiveSet();
    // For example, constructors with parameters (a, b, c), (a, c) and (c, a, d) leave {a, c}.
    // Since getConstructors is used, there is always at least one constructor to start from.
    List constructors = getConstructors();
    Iterator constructorIterator = constructors.iterator();
    if (constructorIterator.hasNext()) {
      ConstructorConfig cons = (ConstructorConfig) constructorIterator.next();
      Collection<String> paramNames = cons.getParamNames();
      requiredParameterNames.addAll(paramNames);
    }
    while (constructorIterator.hasNext()) {
      ConstructorConfig cons = (ConstructorConfig) constructorIterator.next();
      Collection<String> paramNames = cons.getParamNames();
      requiredParameterNames.retainAll(paramNames);
    }
    return requiredParameterNames;
  }

  public Location buildLocation() {
    // The frame is tagged with this location's id so that profiles tell separate builds apart.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.BUILD_LOCATION_TAG);
    profilerFrame.setPropertyValue("Id", getId());
    try {
      Location location = (Location) generatePCFElements();
      // postCreate runs on the newly generated Location before it is returned, so callers never
      // see it before that step.
      location.postCreate();
      return location;
    } finally {
      // Popping in finally keeps the profiler stack balanced even when generation throws.
      Profiler.pop(profilerFrame);
    }
  }

  public BreadcrumbLinkWidgetConfig getBreadcrumbConfig() {
    return _breadcrumbConfig;
  }

  public UpLinkButtonWidgetConfig getUplinkConfig() {
    return _uplinkConfig;
  }

  public CharSequence getDestinationSuperClassName() {
    return "pcf.api.Destination";
  }

  public void setCanVisitMethod(IMethodCallHandler canVisitMethod) {
    _canVisitMethod = canVisitMethod;    
  }

  public IMethodCallHandler getCanVisitMethod() {
    return _canVisitMethod;   
  }

  public void setTitleMethod(AnonymousMethod titleMethod) {
    _titleMethod = titleMethod;
  }

  public AnonymousMethod getTitleMethod() {
    return _titleMethod;
  }

  public void setHandlesValidationIssueMethod(AnonymousMethod hVIMethod) {
    _handlesValidationIssueMethod = hVIMethod;
  }

  public AnonymousMethod getHandlesValidationIssueMethod() {
    return _handlesValidationIssueMethod;
  }

  public void setParentDestinationMethod(AnonymousMethod parentDestinationMethod) {
    _parentDestinationMethod = parentDestinationMethod;
  }

  public AnonymousMethod getParentDestinationMethod() {
    return _parentDestinationMethod;
  }

  public void setDestinationMethodParamNames(String[] paramNames) {
    _destinationMethodParamNames = paramNames;
  }

  public String[] getDestinationMethodParamNames() {
    return _destinationMethodParamNames;
  }

  protected void initializeMethods() {
  }

  public PagingWidgetConfig getPagingWidget() {
    return _pagingWidget;
  }

  protected void onPrecompile() {
    super.onPrecompile();
    //-- optimize some arrays
    _variables.trimToSize();
    // Trimming is done here because these lists do not grow after precompile.
    _codeBlockVariables.trimToSize();    
    _constructors.trimToSize();    
    //-- create pagingwidget! (this is computed rather than a control!)
    _pagingWidget = new PagingWidgetConfig();
    // The paging, breadcrumb and up-link widgets are rebuilt on every precompile and reach callers
    // only through getCustomChildConfigs and their getters.
    _pagingWidget.setParent(this);
    //-- create breadcrumb!
    _breadcrumbConfig = new BreadcrumbLinkWidgetConfig();
    // The breadcrumb has the same fixed id in every location, whereas the up-link id below is
    // derived from the location id.
    _breadcrumbConfig.setId(BREADCRUMB_ID);
    _breadcrumbConfig.markImplicitId();
    _breadcrumbConfig.setElementClass(BreadcrumbLinkWidgetConfig.class);
    _breadcrumbConfig.setParent(this);
    //-- create uplink widget!
    _uplinkConfig = new UpLinkButtonWidgetConfig();
    _uplinkConfig.setShortcut("AltUp");
    // The tooltip is set as a quoted literal, so it is read as expression text that gives the
    // string (AltUp).
    _uplinkConfig.setTooltip("\"(AltUp)\"");
    // For the id ClaimSummary the up-link id becomes ClaimSummary_UpLink.
    _uplinkConfig.setId(getId() + "_UpLink"); //Always make sure ID does not collide with custom IDs in the PCF!
    _uplinkConfig.markImplicitId();
    _uplinkConfig.setElementClass(UpLinkButtonWidget.class);
    _uplinkConfig.setParent(this);

    // Recalculate parent during each pre-compile.
    _parentCalculated = false;
  }

  /**
   * Verify that all constructors match the ID.
   */
  void verifyConstructorsMatchId(PCFVerificationContext context) {
    // The signature has to start with the id, ignoring case: with id ClaimSummary, "claimSummary(c
    // : Claim)" passes and "Other(c : Claim)" is reported. Constructors without a signature are
    // skipped.
    for (ConstructorConfig constructor : _constructors) {
      String signature = constructor.getSignature();
      String id = getId();
      if ((signature != null) && (!StringUtil.startsWithIgnoreCase(signature, id))) {
        context.addError(constructor, "LocationEntryPoint (" + signature + ") must match location ID (" + id + ").", 0, null);
      }
    }
  }

  /**
   * Returns whatever onPrecompile last built; before the first precompile all three entries are
   * null.
   */
  public List<PCFElementConfig> getCustomChildConfigs() {
    List<PCFElementConfig> list = new ArrayList<PCFElementConfig>(); 
    list.add(_pagingWidget);
    list.add(_breadcrumbConfig);
    list.add(_uplinkConfig);
    return list;  
  }

  private void maybeCalculateParent(boolean forceRecalculate) {
    if (!_parentCalculated || forceRecalculate) {
      // An explicit parent attribute always wins, and the group-derived parent is only used when
      // none was set.
      if (_parent == null) {
        PCFNodeMap nodeMap = PLDependencies.getPCFService().getPCFNodeMap();
        LocationGroupNode groupNode = nodeMap.getLocationGroupForLocation(getId());
        if (groupNode != null) {
          // Builds "GroupId(p1,p2)" from the first entry point of the enclosing location group; if
          // that signature's parameters are claim and user, the text is ClaimGroup(claim,user),
          // and a group with no entry points gives ClaimGroup().
          StringBuffer buf = new StringBuffer(groupNode.getId()).append('(');
          java.util.List<LocationEntryPointNode> entryPoints = groupNode.getChildList(LocationGroupNode.LOCATION_ENTRY_POINTS);
          if (!entryPoints.isEmpty()) {
            LocationEntryPointNode entryPointNode = entryPoints.get(0);
            String signature = entryPointNode.getAttributeValue(LocationEntryPointNode.SIGNATURE);
            List<String> paramNames = ConstructorConfig.getParamNames(signature);
            for (int i = 0; i < paramNames.size(); i++) {
              if (i > 0) {
                buf.append(',');
              }
              buf.append(paramNames.get(i));
            }
          }
          buf.append(')');
          // setParent is reached only while _parent is null, so this value is actually stored.
          setParent(buf.toString());
        }
      }
      // The flag is set even when no group was found, so the lookup is not repeated until
      // onPrecompile or a forced call.
      _parentCalculated = true;
    }
  }

  private void maybeCalculateChildConfigs() {
    if (!_childConfigsCalculated) {
      List<String> childLocationIDs = PLDependencies.getPCFService().getPCFNodeMap().getChildLocationsForLocation(getId());
      // When the node map lists no children, whatever addChildLocationConfig collected is kept;
      // otherwise that list is replaced by configs resolved from the type system.
      if (!childLocationIDs.isEmpty()) {
        _childConfigs = new ArrayList<PCFElementConfig>(childLocationIDs.size());
        for (String childID : childLocationIDs) {
          // Every child id must resolve to a location type here, because the result is cast and
          // dereferenced without a null check.
          IPCFType locationType = (IPCFType) TypeSystem.getByFullName(PCF2TypeLoader.PCF_FQN_PREFIX + "." + childID);
          _childConfigs.add(locationType.getConfig());
        }
      }
      _childConfigsCalculated = true;
    }
  }

  private void maybeLoadParentConfig(boolean forceRecalculate) {
    PCFLocationReference parent = getParentExpression(forceRecalculate);
    // The config is only looked up while nothing is cached, and a lookup that finds no valid type
    // leaves it null so the next call tries again.
    if (_parentConfig == null && parent != null) {
      IPCFType locationType = (IPCFType) TypeSystem.getByFullNameIfValid(PCF2TypeLoader.PCF_FQN_PREFIX + "." + parent.getLocationId());
      if (locationType != null) {
        _parentConfig = (LocationConfig) locationType.getConfig();
      }
    }
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    // getParent here is the element tree's container, not the location parent, so any nesting is
    // an error.
    if (getParent() != null) {
      context.addError(this, "is not a top-level object", null);
    }
    verifyFileName(context);
    verifyConstructorsMatchId(context);
    // The validation parameter has to name a child variable, with names compared without regard to
    // case.
    if (getValidationParameter() != null) {
      List parameter = PCFElementConfigFindUtil.findChildren(this, new PCFElementConfigFindCriteria() {
        public boolean isMatch(PCFElementConfig pcfElement) {
          if (!(pcfElement instanceof VariableElementConfig)) {
            return false;
          } else {
            CaseInsensitiveCharSequence name = ((VariableElementConfig) pcfElement).getName();
            return name != null && LocationConfig.this.getValidationParameter().equalsIgnoreCase(name.toString());
          }
        }
      });
      // The error is reported when the search result is null.
      if (parameter == null) {
        context.addError(this, "has an invalid \"validationParameter\". No such Variable: " + getValidationParameter(), null);
      }
    } else if (_handlesValidationIssueExpression != null) {
      context.addWarning(this, "Specifying \"handlesValidationIssue\" has no effect when \"validationParameter\" is not specified", null);
    }

    // Forcing recalculation makes the check use the parent as it stands now and not a value cached
    // from an earlier pass.
    PCFLocationReference parentExpression = getParentExpression(true);
    // Ids are compared case-sensitively here, so a parent that differs from the id only in case is
    // not reported.
    if (parentExpression != null && ObjectUtils.equals(parentExpression.getLocationId(), getId())) {
      context.addError(this, "has the same \"parent\" as \"id\"", null);
    }

    // Iterates the raw list, so the placeholder from getConstructors is included only if that
    // getter has already been called.
    for (ConstructorConfig constructor : _constructors) {
      constructor.verifyWithTypesPopulated();
    }
  }

  protected void verifyFileName(PCFVerificationContextImpl context) {
    // No check is made when the element has no file name.
    String fileName = getFileName();
    if (fileName != null) {
      // Strip the extension and the directory part
      fileName = fileName.substring(0, fileName.length() - ("pcf".length() + 1));
      // The previous step drops the last four characters, the dot and a three-letter extension,
      // and this one keeps the text after the last separator; "/a/b/ClaimSummary.pcf" becomes
      // "/a/b/ClaimSummary" and then "ClaimSummary", which is compared with the id ignoring case.
      // Without a separator, lastIndexOf gives -1 and the whole name is kept.
      fileName = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1);      
      if (!fileName.equalsIgnoreCase(this.getId())) {
        context.addError(this, "has an id=\"" + this.getId() + "\" that does not match file name \"" + fileName + "\"", null);
      }
    }
  }

  /**
   * Every element inside a location is treated as being in this naming container, whatever element
   * is passed.
   */
  public boolean isNamingContainer(PCFElement pcfElement) {
    return true;
  }

  public String getSmokeTestBaseType() {
    return "gw.smoketest.platform.web.PCFLocation";
  }

   public void verifyPickValueTypeMatchesReturnType(PCFVerificationContextImpl context, IType pickValueType, WidgetConfig pickWidget, boolean allowNullReturnType) {
    IType returnType = getReturnType();
    // A missing returnType is accepted only when the caller allows it; otherwise any pickValue is
    // an error.
    if (returnType == null) {
      if (!allowNullReturnType) {
        context.addError(pickWidget, "\"pickValue\" not allowed if the containing location does not has a \"returnType\"", null);
      }
    }
    else if (!returnType.isAssignableFrom(pickValueType)) {
      context.addError(pickWidget, "Type of \"pickValue\" (" + pickValueType.getName() + ") does not match \"returnType\" (" + returnType.getName() + ") of \"" + getId() + "\"", null);
    }
  }

  protected void addTestableChildConfigsFromAttributes(Set<PCFElementConfig> configs) {
    Collection<? extends PCFTypeReference> refExpressions = getRefExpressions();
    for (PCFTypeReference expr : refExpressions) {
      // A null entry also compares equal to a null _parent and takes this branch, which adds the
      // parent config only when one resolves. Shared sections are added only once their target
      // config is known.
      if (expr == _parent) {
        LocationConfig parentConfig = getParentConfig(false);
        if (parentConfig != null) {
          configs.add(parentConfig);
        }
      } else if (expr instanceof PCFSharedSectionConstructorExpression && expr.getConfig() != null) {
        configs.add(expr.getConfig());
      }
    }
  }

  public List<PCFVarSymbolFromCodeBlock> getCodeBlockVariables() {
    return _codeBlockVariables;
  }

  public void addVarSymbolFromCodeBlock(PCFVarSymbolFromCodeBlock pcfVarSymbolFromCodeBlock) {
    _codeBlockVariables.add(pcfVarSymbolFromCodeBlock);
  }

  /**
   * Once the method has been set, handlesValidationIssue is given one argument named VALUE of type
   * Bean (see getMethodArgTypes); all other attributes defer to the superclass.
   */
  public CharSequence[] getMethodArgNames(String attributeName) {
    if ("handlesValidationIssue".equals(attributeName) && _handlesValidationIssueMethod != null) {
      return new CharSequence[] { "VALUE" };
    }
    return super.getMethodArgNames(attributeName);
  }

  public CharSequence[] getMethodArgTypes(String attributeName) {
    if ("handlesValidationIssue".equals(attributeName) && _handlesValidationIssueMethod != null) {
      return new CharSequence[] { "Bean" };
    }
    return super.getMethodArgTypes(attributeName);
  }
}
