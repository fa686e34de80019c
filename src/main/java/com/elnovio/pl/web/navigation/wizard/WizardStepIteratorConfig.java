/*
 * Holds the configuration for a wizard step iterator: a method handle for its value, plus entry,
 * element and value type names.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetConfig;

public class WizardStepIteratorConfig extends WidgetConfig
{
  // ^^^ Instance Variables
  private IMethodHandle _value;
  protected String _entryType;
  private String _elementName;
  private String _valueType;
  // $$$

  // ^^^ Getters and Setters
  public IMethodHandle getValue()
    {
    return _value;
    }

  /**
   * This getter returns _elementName. The protected _entryType field has no getter in this class.
   */
  public String getEntryName()
    {
    return _elementName;
    }
  // $$$
}
