/*
 * Configures a search item: it holds the expression bindings for the label, validation, search,
 * result and failure handling, and during precompile it expands itself into two child configs, an
 * image button and an always-editable text input. The button's action calls performSearch on the
 * parent SearchItemWidget. The text input is bound to a generated variable named by SEARCH_VALUE;
 * getCodeGenerator backs that variable with the widget's search value, and onPopulateTypes
 * declares it as a String symbol. onPrecompile gives this config's original id to the text input
 * and then appends "_widget" to its own id.
 */
package com.elnovio.pl.web.search;

import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ImageButtonWidgetConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.SimpleVarCodeGenerator;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.config.codegen.method.TwoArgStatement;
import com.elnovio.pl.web.render.html.ImageConstants;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.value.TextValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.java.IJavaType;

public class SearchItemWidgetConfig extends WidgetConfig implements GeneratesClassCode {
  /**
   * Each binding wraps a configured code string, and the constructor arguments give the generated
   * method's name, its return type and its parameters; for example, search takes a String
   * searchText and returns Object.
   */
  private NoArgExpression _label = new NoArgExpressionAsString(this, "label");
  private OneArgExpression _validationError = new OneArgExpression(this, "validationError", "String", "searchText", "String");
  private OneArgExpression _search = new OneArgExpression(this, "search", "Object", "searchText", "String");
  private OneArgStatement _onResult = new OneArgStatement(this, "onResult", "result", "Object");
  private OneArgExpression _onFailure = new OneArgExpression(this, "onFailure", "com.elnovio.pl.web.navigation.Location", "searchText", "String");
  private TwoArgStatement _afterFailure = new TwoArgStatement(this, "afterFailure", "searchCriteria", "Object", "searchText", "String");
  private NoArgExpression _property = new NoArgExpression(this, "type", "gw.lang.reflect.IPropertyInfo");
  private String _inputMask;
  /**
   * Defaults to true, so the search text is cleared unless the config turns it off.
   */
  private boolean _clearSearchText = true;

  @Override
  public LazyType getTypeReference() {
    // Resolves the type on the first call and caches it in _gosuClass for later calls.
    if (_gosuClass == null) {
      _gosuClass = GosuShop.getTypeFromRelativeName(getGosuClassName(), null);
    }
    return _gosuClass;
  }

  public void setLabel(String label) {
    _label.set(label);
  }

  public BaseMethodCall getLabel() {
    return _label.get();
  }

  public void setValidationError(String validationError) {
    _validationError.set(validationError);
  }

  public BaseMethodCall getValidationError() {
    return _validationError.get();
  }

  public void setSearch(String search) {
    _search.set(search);
  }

  public BaseMethodCall getSearch() {
    return _search.get();
  }

  public void setOnResult(String onResult) {
    _onResult.set(onResult);
  }

  public BaseMethodCall getOnResult() {
    return _onResult.get();
  }

  public void setOnFailure(String onFailure) {
    // The parentheses make the cast apply to the whole configured expression, not only its last
    // operand, so the result matches the declared Location return type.
    _onFailure.set("(" + onFailure + ") as com.elnovio.pl.web.navigation.Location");
  }

  public BaseMethodCall getOnFailure() {
    return _onFailure.get();
  }

  public void setAfterFailure(String afterFailure) {
    _afterFailure.set(afterFailure);
  }

  public BaseMethodCall getAfterFailure() {
    return _afterFailure.get();
  }

  public void setProperty(String property) {
    _property.set(property);
  }

  public BaseMethodCall getProperty() {
    return _property.get();
  }

  @Override
  protected void onPrecompile() {
    super.onPrecompile();

    ImageButtonWidgetConfig imageButtonConfig = new ImageButtonWidgetConfig();
    imageButtonConfig.setIcon(ImageConstants.SEARCH_ICON);
    imageButtonConfig.setLabel(PLDisplayKeys.Button_Search);
    // The tooltip reuses the label that was just set.
    imageButtonConfig.setTooltip(imageButtonConfig.getLabel());
    imageButtonConfig.setSpaceOnLeft(true);
    // This must run before the id is suffixed at the end of the method; an id of "find" gives the
    // button "find_Button".
    imageButtonConfig.setId(getId() + "_Button");
    imageButtonConfig.markImplicitId();
    // The action casts the event source's parent to SearchItemWidget, so the button only works as
    // a direct child of such a widget.
    imageButtonConfig.setAction(new AbstractActionListener() {
      public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
        ((SearchItemWidget) eventSource.getParent()).performSearch();
      }
    });
    addChild(imageButtonConfig);

    TextValueWidgetConfig config = new TextValueWidgetConfig();
    config.setElementClass(TextValueWidget.class);
    config.setNumCols(NUM_COLS);
    config.setValue(SEARCH_VALUE);
    config.setAlwaysEditable(true);
    // The text input takes the unsuffixed id, for example "find".
    config.setId(getId());
    config.markImplicitId();
    config.setVisible("true");
    // The mask is copied only here, so setInputMask must be called before precompile to have any
    // effect.
    config.setInputMask(_inputMask);
    addChild(config);

    // This runs last so that both children are built from the original id; "find" becomes
    // "find_widget".
    setId(getId() + "_widget");
  }

  public void setInputMask(String s) {
    _inputMask = s;
  }

  public CharSequence getPCFSuperClassName() {
    return "pcf.api.PCFElement";
  }

  public PCFClassCodeGeneratorDelegate getCodeGenerator() {
    // Both accessor methods look up the SearchItemWidget for the given context, and the setter
    // casts the incoming value to String.
    return new SimpleVarCodeGenerator(this, SEARCH_VALUE, IJavaType.STRING, "\"\"", new IPropertyAccessor() {
      public Object getValue(Object ctx) {
        return ((SearchItemWidget) PCFType.getWidget(SearchItemWidgetConfig.this, ctx)).getSearchValue();
      }
      public void setValue(Object ctx, Object value) {
        ((SearchItemWidget) PCFType.getWidget(SearchItemWidgetConfig.this, ctx)).setSearchValue((String) value);
      }
    });
  }

  public void setScope(PCFSymbolScope scope) {
    _scope = scope;
  }

  public PCFSymbolScope getScope() {
    return _scope;
  }

  protected void onPopulateTypes(StandardSymbolTable table) {
    // Declares the search value name as a String so that expressions compiled against this table
    // can resolve it.
    table.putSymbol(GosuShop.createSymbol(SEARCH_VALUE, IJavaType.STRING, null));
    super.onPopulateTypes(table);
  }

  private PCFSymbolScope _scope;
  private LazyType _gosuClass;

  private static final int NUM_COLS = 12;

  /**
   * The same name is used for the text input's value, the generated variable and the symbol, so
   * all three must stay in agreement.
   */
  private static final String SEARCH_VALUE = "__searchValue";

  public boolean isClearSearchText() {
    return _clearSearchText;
  }

  public void setClearSearchText(boolean clearSearchText) {
    _clearSearchText = clearSearchText;
  }
}
