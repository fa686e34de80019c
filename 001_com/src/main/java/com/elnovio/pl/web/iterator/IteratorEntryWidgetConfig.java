/*
 * Holds the compiled description of an iterator entry and feeds both the symbol layer and the
 * runtime IteratorEntryWidget. Child configs are sorted as they are added: variables also go into
 * a separate list, and header, footer, toolbar filter and sort configs are kept out of the list
 * from which the widget builds its children. populateTypes declares the entry symbol and resolves
 * the pickValue type, which onVerifyWithTypesPopulated then checks against the enclosing location.
 * onPrecompile turns the variables' initial values into one statement that initVars runs against a
 * widget.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.codegen.method.NoArgStatement;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidgetConfig;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.util.ArgCheck;

import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IteratorEntryWidgetConfig extends WidgetConfig implements GeneratesClassCode {

  /**
   * Expression holders are filled only through their setters; callers treat a null get() as not
   * configured.
   */
  protected NoArgExpression _pickValue = new NoArgExpression(this, "pickValue", "Object");
  protected NoArgExpression _isCheckboxVisible = new NoArgExpressionAsBoolean(this, "entry_isCheckboxVisible", "checkBoxVisible");
  protected NoArgExpression _canPick = new NoArgExpressionAsBoolean(this, "entry_canPick", "canPick");
  protected NoArgExpression _selectLabel = new NoArgExpressionAsString(this, "entry_selectLabel", "selectLabel");
  /**
   * Set by onPrecompile to the generated variable assignments.
   */
  private final NoArgStatement _initializeVariables = new NoArgStatement(this, "varInit", "Variable");
  private IteratorEntryWidgetConfigCodeGen _codeGen = new IteratorEntryWidgetConfigCodeGen(this);
  private ArrayList<VariableElementConfig> _variables = new ArrayList<VariableElementConfig>();
  /**
   * The child configs the runtime widget instantiates, in order of addition; this is a subset of
   * getChildren.
   */
  private List<Object> _childConfigs = new ArrayList<Object>();

  /**
   * Set in populateTypes only when a pickValue expression exists; when it is null the location
   * check is skipped.
   */
  private LazyType _pickType;

  /**
   * The entry name with two underscores in front; for example, the element name "claim" gives
   * "__claim".
   */
  private CaseInsensitiveCharSequence _entryNameVar;
  private PCFSymbolScope _scope;
  private LazyType _gosuClass;
  protected String _elementName;

  public IteratorEntryWidgetConfig() {
    setElementClass(IteratorEntryWidget.class);
  }

  public LazyType getTypeReference() {
    // Looked up on the first call and cached for later calls.
    if (_gosuClass == null) {
      _gosuClass = GosuShop.getTypeFromRelativeName(getGosuClassName(), null);
    }
    return _gosuClass;
  }

  public void setElementName(String elementName) {
    // Null is rejected, and the name and its prefixed variable form are always set together.
    ArgCheck.nonNull(elementName, "elementName");
    _elementName = elementName;
    _entryNameVar = CaseInsensitiveCharSequence.get("__" + elementName);
  }

  public String getEntryName() {
    return _elementName;
  }

  public void copyConfigToOtherWidget(IteratorEntryWidgetConfig entryConfig) {
    // Copies only the two name fields, so the target's entry name and variable name stay
    // consistent with each other.
    entryConfig._elementName = _elementName;
    entryConfig._entryNameVar = _entryNameVar;
  }

  public List getChildConfigs() {
    return _childConfigs;
  }

  public CharSequence getClassName() {
    // The parent's class name with "Entry" appended and interned; for example, a parent named
    // "Foo" gives "FooEntry".
    return (getParent().getClassName() + "Entry").intern();
  }

  public CharSequence getPCFSuperClassName() {
    return "pcf.api.IteratorEntry";
  }

  public IteratorWidgetConfig getIteratorConfig() {
    // Needs the parent to be an IteratorWidgetConfig.
    return (IteratorWidgetConfig) getParent();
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

  public void populateTypes(StandardSymbolTable kidMap) {
    super.populateTypes(kidMap);
    // Declares the entry name in the symbol table with the iterator's cell entry type, so child
    // expressions can refer to the current row.
    kidMap.putSymbol(GosuShop.createSymbol(_elementName, getIteratorConfig().getEntryTypeForCells(), null));

    BaseMethodCall pickValueExpr = _pickValue.get();
    if (pickValueExpr != null) {
      // The pickValue expression is typed against the table that was just filled, and the name of
      // its resolved type becomes its declared return type.
      _pickType = pickValueExpr.resolveType(kidMap);
      _pickValue.setReturnType(_pickType.getNameFromType());
    }
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);

    if (_pickType != null) {
      // Skipped when there is no pickValue type or no enclosing LocationConfig; the widget makes a
      // similar check in secondPassVerify.
      LocationConfig location = PCFElementConfigFindUtil.findAncestor(this, LocationConfig.class);
      if (location != null) {
        location.verifyPickValueTypeMatchesReturnType(context,
                (IType) _pickType.get(), this, false);
      }
    }
  }

  public boolean isNamingContainer(PCFElement pcfElement) {
    return true;
  }

  public void cleanupChildParentPointers() {
    // Resets the parent of every child to this config.
    for (int i = 0; i < getChildren().size(); i++) {
      PCFElementConfig config = (PCFElementConfig) getChildren().get(i);
      config.setParent(this);
    }
  }

  public BaseMethodCall getPickValue() {
    return _pickValue.get();
  }

  public void setPickValue(String pickValue) {
    _pickValue.set(pickValue);
  }

  public void addChild(Object config) {
    // A variable config goes into both the variable list and the child config list, because it is
    // not a header, footer, filter or sort config; every config also reaches the base addChild.
    if (config instanceof VariableElementConfig) {
      _variables.add((VariableElementConfig) config);
    }
    if (!(config instanceof IteratorHeaderWidgetConfig) &&
            !(config instanceof IteratorFooterWidgetConfig) &&
            !(config instanceof ToolbarFilterWidgetConfig) &&
            !(config instanceof IteratorSortElementConfig)) {
      //  skip the iterator head\footer, toolbar items
      _childConfigs.add(config);
    }
    super.addChild(config);
  }

  public void addChild(int index, PCFElementConfig config) {
    if (config instanceof VariableElementConfig) {
      _variables.add((VariableElementConfig) config);
    }
    // Unlike the base call, the derived lists ignore index and always append, so their order can
    // differ from getChildren.
    if (!(config instanceof IteratorHeaderWidgetConfig) &&
            !(config instanceof IteratorFooterWidgetConfig) &&
            !(config instanceof ToolbarFilterWidgetConfig) &&
            !(config instanceof IteratorSortElementConfig)) {
      //  skip the iterator head\footer, toolbar items
      _childConfigs.add(config);
    }

    super.addChild(index, config);
  }

  public ArrayList<VariableElementConfig> getVariables() {
    return _variables;
  }

  protected void onPrecompile() {
    super.onPrecompile();
    StringBuffer writer = new StringBuffer();

    // iterate over the variables, creating initializers for each element
    for (VariableElementConfig config : _variables) {
      // Variables with a null or empty initial value get no assignment; for example, name "x" with
      // value "1" yields the line "  x = 1;".
      if (config.getInitialValue() != null && !StringUtils.isEmpty(config.getInitialValue())) {
        writer.append("  ").append(config.getName()).append(" = ").append(config.getInitialValue());
        writer.append(";\n");
      }
    }

    // create the method
    _initializeVariables.set(writer.toString());
    // Releases spare capacity in the variable list once the initializer text is built.
    _variables.trimToSize();
  }

  public void initVars(IteratorEntryWidget iteratorEntryWidget) {
    BaseMethodCall initMethod = _initializeVariables.get();
    // Without an initializer method nothing runs; otherwise the method runs with the widget as its
    // argument.
    if (initMethod != null) {
      initMethod.invoke(iteratorEntryWidget);
    }
  }

  public void setCheckboxVisible(String checkboxVisible) {
    _isCheckboxVisible.set(checkboxVisible);
  }

  public BaseMethodCall getCheckBoxVisibleExpression() {
    return _isCheckboxVisible.get();
  }

  public void setCanPick(String expression) {
    // A literal true, in any case, leaves the expression unset, which the widget treats as always
    // pickable.
    if ("true".equalsIgnoreCase(expression)) {
      return;
    }
    _canPick.set(expression);
  }

  public BaseMethodCall getCanPickMethod() {
    return _canPick.get();
  }

  public void setSelectLabel(String expression) {
    _selectLabel.set(expression);
  }

  public BaseMethodCall getSelectLabelMethod() {
    return _selectLabel.get();
  }

  public String getSmokeTestBaseType() {
    // Entries under a row iterator use a row element base type; all others fall back to the base
    // result.
    if (getParent() instanceof RowIteratorWidgetConfig) {
      return "gw.smoketest.platform.web.RowElement";
    }
    return super.getSmokeTestBaseType();
  }

  public CaseInsensitiveCharSequence getEntryGosuVarName() {
    return _entryNameVar;
  }

}
