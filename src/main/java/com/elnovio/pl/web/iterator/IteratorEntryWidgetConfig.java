/*
 * Configures an iterator entry: it sets IteratorEntryWidget as the element class and holds the
 * generated handles that the entry calls at runtime for pick value, checkbox visibility, can-pick,
 * select label and variable initialization. After deserialization it keeps the child configs that
 * make up the entry's body, leaving out header, footer, toolbar filter and sort configs. The entry
 * uses that list to build its children, and its parent config is expected to be an
 * IteratorWidgetConfig.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.panel.toolbar.ToolbarFilterWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.ArrayList;
import java.util.List;

public class IteratorEntryWidgetConfig extends WidgetConfig implements GeneratesClassCode
{
  protected IMethodHandle _pickValue;
  protected IMethodHandle _isCheckboxVisible;
  //Generated methods used at runtime.
  protected IMethodHandle _canPick;
  protected IMethodHandle _selectLabel;
  private IMethodHandle _initializeVariables;
  /**
   * Transient and rebuilt in afterDeserialize, so getChildConfigs returns null until that has run.
   */
  private transient List<PCFElementConfig> _childConfigs;
  protected String _elementName;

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

  public IteratorWidgetConfig getIteratorConfig()
  {
    // The cast needs the parent config to be an IteratorWidgetConfig.
    return (IteratorWidgetConfig)getParent();
  }

  public boolean isNamingContainer( PCFElement element )
  {
    // Every entry is a naming container, whatever element is passed in.
    return true;
  }

  public IMethodHandle getPickValue()
  {
    return _pickValue;
  }

  public void initVars( IteratorEntryWidget iteratorEntryWidget )
  {
    // With no initializer handle, variable initialization does nothing.
    IMethodHandle initMethod = _initializeVariables;
    if( initMethod != null )
    {
      {
        initMethod.invoke( iteratorEntryWidget );
      }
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

  public IMethodHandle getSelectLabelMethod()
  {
    return _selectLabel;
  }

  public void afterDeserialize()
  {
    super.afterDeserialize();

    _childConfigs = new ArrayList<PCFElementConfig>();
    for( PCFElementConfig config : getChildren() )
    {
      // Header, footer, toolbar filter and sort configs are left out, so they are not generated
      // once per entry.
      if( !(config instanceof IteratorHeaderWidgetConfig) &&
          !(config instanceof IteratorFooterWidgetConfig) &&
          !(config instanceof ToolbarFilterWidgetConfig ) &&
          !(config instanceof IteratorSortElementConfig) )
      {
        _childConfigs.add( config );
      }
    }
  }
}
