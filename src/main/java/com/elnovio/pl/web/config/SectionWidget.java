/*
 * Runtime widget for a section: it indexes its variable children by name, serves them and other
 * named page values through getPropertyValue and setPropertyValue, and sets them up on enter and
 * again before each render. When setSectionVariableExpression has supplied a shared section
 * constructor expression, enter and refresh invoke that expression's method handle for the current
 * mode, passing the parent (or this section when it has no parent) and getInstance(). Otherwise
 * setVariables evaluates the config's variable initializers directly. Names that are not
 * variables, including require values, live in a separate map.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.listdetail.ListDetailPanelWidget;
import com.elnovio.pl.web.symbol.RequireElementConfig;
import com.elnovio.pl.web.symbol.VariableElement;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.util.PCFSharedSectionConstructorExpression;
import com.elnovio.pl.web.widget.Widget;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pcf.api.Section;

/**
 * A Section acts like the root frame of the file.  It gets translated into a class.
 */
public abstract class SectionWidget<T extends SectionWidgetConfig>  extends Widget<T> implements TopLevelPCFClassInfoProvider, Section
{
  /**
   * The field is private and only written by setTopLevel;
   * SectionWidgetConfig.buildTopLevelSectionWidget sets it to true.
   */
  private boolean _topLevel = false;
  private PCFSharedSectionConstructorExpression _parentExpression;
  private Map<String, VariableElement> _variables = new HashMap<>();
  /**
   * Holds require values and any property set by name that is not a declared variable; a variable
   * with the same name always takes precedence over this map in both lookup and assignment.
   */
  private Map<String, Object> _otherValuesOnPage = new HashMap<>();

  public SectionWidget( T config ) {
    super( config );
  }

  public String getTypeName() {
    // Example: id Foo with primary mode edit gives Foo_edit; with no primary mode it gives Foo.
    String primaryMode = getPrimaryMode(this);
    return getId() + (primaryMode == null ? "" : "_" + primaryMode);
  }
  
  @Override
  protected void addToChildren( PCFElement pcfElement, int index )
  {
    super.addToChildren(pcfElement, index);
    // Variables are indexed as they are added here, and a second variable with the same name
    // replaces the first in the map.
    if (pcfElement instanceof VariableElement) {
      _variables.put(((VariableElement) pcfElement).getName(), (VariableElement) pcfElement);
    }
  }

  @Override
  public Collection<VariableElement> getVariables()
  {
    return _variables.values();
  }

  public void setSectionVariableExpression( PCFSharedSectionConstructorExpression parentExpression )
  {
    _parentExpression = parentExpression;
  }

  @Override
  public String toString() {
    String asString = super.toString();
    if (getMode() != null) {
      asString += " (mode " + getMode() +")";
    }
    return asString;
  }

  public String getMode() {
    return getConfig().getMode();
  }

  public void setTopLevel( boolean topLevel )
  {
    _topLevel = topLevel;
  }

  public boolean isTopLevel()
  {
    return _topLevel;
  }

  @Override
  protected void onEnter()
  {
    super.onEnter();
    if (_parentExpression != null) {
      PCFElement thisSymbolProvider = getParent();
      if (thisSymbolProvider == null) {
        thisSymbolProvider = this;
      }
      // A null handle for the current mode means nothing runs on enter.
      IMethodHandle enterExpression = _parentExpression.getOnEnterExpression(getMode());
      if (enterExpression != null) {
        enterExpression.invoke(thisSymbolProvider, getInstance());
      }
    } else {
      // Without a parent expression the variables are initialized directly.
      setVariables(false);
    }
  }

  @Override
  protected boolean onPreRender( boolean visible )
  {
    // Variables are refreshed on every render.
    super.onPreRender(visible);
    // The result is true whatever the superclass returned.
    refreshVariables();
    return true;
  }

  public void refreshVariables()
  {
    if (_parentExpression != null) {
      PCFElement thisSymbolProvider = getParent();
      if (thisSymbolProvider == null) {
        thisSymbolProvider = this;
      }
      _parentExpression.getRefreshExpression(getMode()).invoke(thisSymbolProvider, getInstance());
    } else {
      setVariables(true);
    }
  }

  /**
   * Requires are matched to args by position, so args needs one value per require in the config's
   * declaration order; then variable initializers are evaluated, all of them when refresh is false
   * and only those marked recalculate-on-refresh when refresh is true.
   */
  public void setVariables(boolean refresh, Object... args)
  {
    SectionWidgetConfig sectionConfig = getConfig();
    List<RequireElementConfig> requires = sectionConfig.getRequires();
    for (int i = 0; i < requires.size(); i++) {
      RequireElementConfig config = requires.get(i);
      setRequiresValue(config, args[i] );
    }

    List<VariableElementConfig> variables = sectionConfig.getVariables();
    for (VariableElementConfig config : variables) {
      // Example: with refresh true, a variable not marked recalculate-on-refresh keeps its current
      // value.
      if (!refresh || config.isRecalculateOnRefresh()) {
        config.evaluateInitialValueAndSetInVariable(this);
      }
    }
  }

  @Override
  public VariableElement getVariable(String name) {
    return _variables.get(name);
  }

  @Override
  public Object getPropertyValue( String name )
  {
    VariableElement element = getVariable(name);
    if (element != null) {
      return element.getValue();
    }
    // Falls back to require values and other stored page values; null when the name matches
    // neither.
    return _otherValuesOnPage.get(name);
  }

  @Override
  public void setPropertyValue( String name, Object value )
  {
    VariableElement element = getVariable(name);
    if (element != null) {
      element.setValue(value);
    } else {
      _otherValuesOnPage.put(name, value);
    }
  }

  private void setRequiresValue( RequireElementConfig requires, Object value )
  {
    _otherValuesOnPage.put(requires.getName(), value);
  }

  @Override
  public boolean canChangeSelection() {
    // Selection may change only inside a list-detail panel that does not forbid it; with no such
    // ancestor the answer is false.
    ListDetailPanelWidget ldp = PCFElementFindUtil.findAncestorByClass(this, ListDetailPanelWidget.class);
    return ldp != null && !ldp.forbidChangingSelection();
  }
}
