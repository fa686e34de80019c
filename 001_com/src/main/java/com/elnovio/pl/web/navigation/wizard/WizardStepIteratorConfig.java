/*
 * Configures a wizard step that repeats over an array value. During type population it works out
 * the entry type from the value expression's component type, unless a type was set explicitly. It
 * then passes the element name and entry type to the WizardStepConfig child, which exposes them as
 * a symbol.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

/**
 * Iterates its contained wizard step over the elements of the value expression, which must be an array.
 */
public class WizardStepIteratorConfig extends WidgetConfig
{
  /**
   * Declared with an Object return type, which is narrowed to the array's type name once the value
   * type resolves.
   */
  private NoArgExpression _value = new NoArgExpression( this, "value", "Object" );

  private LazyType _entryType;

  public LazyType getEntryType()
  {
    return _entryType;
  }

  public void setEntryType( LazyType entryType )
  {
    _entryType = entryType;
  }

  public void setType( String type )
  {
    // Sets the entry type explicitly, so onPopulateTypes skips inference and does not check the
    // value for an array.
    _entryType = PebblesIntrinsicTypeReference.create( type );
  }

  public BaseMethodCall getValue()
  {
    return _value.get();
  }

  public void setValue( String value )
  {
    _value.set( value );
  }

  @Override
  public void onPopulateTypes( StandardSymbolTable kidMap )
  {
    super.onPopulateTypes( kidMap );

    BaseMethodCall valueExpr = getValue();
    if( _entryType == null && valueExpr != null )
    {
      LazyType valueType = valueExpr.resolveType( kidMap );
      // For example, a value of type Foo[] gives an entry type of Foo, and the value's return type
      // becomes the array type name.
      if( ((IType)valueType.get()).isArray() )
      {
        _entryType = new LazyType( ((IType)valueType.get()).getComponentType() );
        _value.setReturnType( valueType.getNameFromType() );
      }
      else
      {
        // The entry type stays null, so the child step receives a null type and WizardStepConfig
        // adds no symbol for the element.
        addPrecompileError( "\"value\" of a WizardStepIterator must be an array.", null );
      }
    }

    // Without a WizardStepConfig child, nothing is passed on.
    WizardStepConfig step = PCFElementConfigFindUtil.findChild( this, WizardStepConfig.class );
    if( step != null )
    {
      step.setIteratorElement( getElementName(), _entryType );
    }
  }

  public boolean isTestable()
  {
    return true;
  }
}
