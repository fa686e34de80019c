/*
 * Configures iterator entry checkboxes. The constructor gives each instance the implicit id
 * _Checkbox and binds its value to _checked; onPopulateTypes declares _checked as a Boolean
 * symbol, and the code generator adds a boolean property whose accessor reads and writes the
 * widget's checked field. The class also holds the start-checked expression and the sync group
 * flag that the widget reads.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.value.CheckBoxValueWidgetConfig;

import gw.lang.GosuShop;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.java.IJavaType;

import java.util.List;

public class IteratorEntryCheckBoxWidgetConfig extends CheckBoxValueWidgetConfig implements GeneratesClassCode
{
  /**
   * The widget treats a missing expression, or any result other than TRUE, as unchecked.
   */
  private final NoArgExpression _startChecked = new NoArgExpressionAsBoolean( this, "checkboxStartChecked", "startChecked" );
  private static final String CHECKED = "_checked";
  private boolean _syncGroup;

  public IteratorEntryCheckBoxWidgetConfig()
  {
    setId( "_Checkbox" );
    markImplicitId();
    // bind the value to the implicit _checked property
    setValue( CHECKED );
  }

  /**
   * Gets start checked
   *
   * @return start checked
   */
  public BaseMethodCall getStartChecked()
  {
    return _startChecked.get();
  }

  /**
   * Sets start checked
   *
   * @param startChecked start checked
   */
  public void setStartChecked( String startChecked )
  {
    _startChecked.set( startChecked );
  }

  public boolean isSyncGroup()
  {
    return _syncGroup;
  }

  public void setSyncGroup( boolean syncGroup )
  {
    _syncGroup = syncGroup;
  }

  public CharSequence getPCFSuperClassName()
  {
    return "pcf.api.IteratorEntryCheckBox";
  }

  public PCFClassCodeGeneratorDelegate getCodeGenerator()
  {
    return new PCFClassCodeGeneratorDelegate()
    {
      public void populateType( PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore )
      {
        // The accessor resolves the widget from the context on every call, so each row's box keeps
        // its own checked value; setValue casts to Boolean, so a non-Boolean value throws
        // ClassCastException.
        pcfType.addProperty( IteratorEntryCheckBoxWidgetConfig.this, CaseInsensitiveCharSequence.get( CHECKED ), new LazyType( IJavaType.pBOOLEAN ), true, new IPropertyAccessor()
        {
          public Object getValue(Object ctx)
          {
            return ((IteratorEntryCheckBoxWidget) PCFType.getWidget(IteratorEntryCheckBoxWidgetConfig.this, ctx)).getCheckedValue();
          }

          public void setValue(Object ctx, Object value)
          {
            ((IteratorEntryCheckBoxWidget) PCFType.getWidget(IteratorEntryCheckBoxWidgetConfig.this, ctx)).setCheckedValue((Boolean)value);
          }
        }, false);
      }

    };
  }

  /**
   * Both checks answer false, so these boxes report no known unavailable or read-only ancestor
   * wherever they sit.
   */
  protected boolean hasKnownUnavailableAncestor()
  {
    return false;
  }

  protected boolean hasKnownReadOnlyAncestor()
  {
    return false;
  }

  // declares the _checked symbol before the inherited symbols are populated
  @Override
  public void onPopulateTypes( final StandardSymbolTable cxt )
  {
    // Declared before the inherited symbols are populated, so the _checked value binding set in
    // the constructor can resolve.
    cxt.putSymbol( GosuShop.createSymbol( CHECKED, IJavaType.BOOLEAN, null ) );
    super.onPopulateTypes( cxt );
  }

}
