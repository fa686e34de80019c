/*
 * Holds the configuration for one iterator entry: its name, pick value, pick width, variable
 * initializer, and the handles for checkbox visibility, pick permission and select label.
 * afterDeserialize sorts the children into two transient lists, the variable configs and the child
 * configs the entry renders, and both getters return null until that call has run. The pick
 * value's expression type is worked out lazily from the pick value handle.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.GosuMethodHandle;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidgetConfig;
import com.elnovio.pl.web.symbol.VariableElementConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.lang.reflect.IType;
import gw.util.concurrent.LocklessLazyVar;

import java.util.ArrayList;
import java.util.List;

public class IteratorEntryWidgetConfig extends WidgetConfig implements GeneratesClassCode
{
  public IteratorEntryWidgetConfig()
  {
    setElementClass( IteratorEntryWidget.class );
  }

  public String getEntryName()
  {
    return _elementName;
  }

  public List<PCFElementConfig> getChildConfigs()
  {
    return _childConfigs;
  }

  public IteratorWidgetConfig getIteratorConfig() {
    // Casts the parent config, so this throws ClassCastException when the entry sits under
    // anything other than an IteratorWidgetConfig.
    return (IteratorWidgetConfig) getParent();
  }

  @Override
  public boolean isNamingContainer( PCFElement pcfElement )
  {
    // Every entry is a naming container, whatever element is passed in.
    return true;
  }

  public IMethodHandle getPickValue()
  {
    return _pickValue;
  }

  public IType getPickValueType()
  {
    return _pickValueType.get();
  }

  public Integer getPickWidth()
  {
    return _pickWidth;
  }

  public ArrayList<VariableElementConfig> getVariables()
  {
    return _variables;
  }

  public void initVars(IteratorEntryWidget iteratorEntryWidget) {
    // With no initializer configured, the entry's variables are left untouched.
    if (_initializeVariables != null) {
      _initializeVariables.invoke(iteratorEntryWidget);
    }
  }

  public IMethodHandle getCheckBoxVisibleExpression()
  {
    return _isCheckboxVisible;
  }

  public IMethodHandle getCanPickMethod()
  {
    return _canPick;
  }

  public IMethodHandle getSelectLabelMethod() {
    return _selectLabel;
  }

  @Override
  public void afterDeserialize()
  {
    super.afterDeserialize();
    // Both lists are rebuilt from scratch on each call, so calling this twice does not duplicate
    // entries.
    _variables = new ArrayList<VariableElementConfig>();
    _childConfigs = new ArrayList<PCFElementConfig>();
    for( PCFElementConfig pcfConfig : getChildren() )
    {
      if( pcfConfig instanceof VariableElementConfig )
      {
        _variables.add( (VariableElementConfig) pcfConfig );
      }
      // A variable config passes this test as well, so it lands in both lists; only header,
      // footer, toolbar filter and sort configs are kept out of the child list.
      if( !(pcfConfig instanceof IteratorHeaderWidgetConfig) &&
              !(pcfConfig instanceof IteratorFooterWidgetConfig) &&
              !(pcfConfig instanceof ToolbarFilterWidgetConfig) &&
              !(pcfConfig instanceof IteratorSortElementConfig)) {
        _childConfigs.add( pcfConfig );
      }
    }
  }

  protected String _elementName;
  protected IMethodHandle _pickValue;
  private Integer _pickWidth;
  private IMethodHandle _initializeVariables;
  protected IMethodHandle _isCheckboxVisible;
  protected IMethodHandle _canPick;
  protected IMethodHandle _selectLabel;
  private transient ArrayList<VariableElementConfig> _variables;
  private transient List<PCFElementConfig> _childConfigs;
  /**
   * Computed on first use by getPickValueType; a type is only available from a GosuMethodHandle,
   * so any other handle, or no pick value at all, gives null.
   */
  private transient LocklessLazyVar<IType> _pickValueType = new LocklessLazyVar<IType>() {
    @Override
    protected IType init() {
      if (_pickValue instanceof GosuMethodHandle) {
        return ((GosuMethodHandle)_pickValue).getExpressionTypeIfExpression();
      } else {
        return null;
      }
    }
  };
}
