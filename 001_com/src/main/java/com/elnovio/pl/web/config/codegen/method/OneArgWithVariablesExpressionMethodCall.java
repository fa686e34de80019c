/*
 * Wraps a piece of Gosu code and a list of variable declarations, and turns them into one
 * anonymous method registered on a symbol scope. generateMethodCall writes a var line for each
 * variable that has an initial value. It makes the code a return unless the code already has one.
 * It then registers the result as a one-argument method: the argument's name and type come from
 * setEntryName and setEntryType, and its owner comes from setParentConfig. Those setters are
 * needed before generateMethodCall, which keeps the registered method in _methodPtr.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.symbol.VariableElementConfig;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.java.IJavaType;

import java.util.List;

public class OneArgWithVariablesExpressionMethodCall extends GosuMethodCall
{
  private List<VariableElementConfig> _args;
  private CharSequence _entryName;
  private CharSequence _entryType;
  private PCFElementConfig _parentConfig;

  public OneArgWithVariablesExpressionMethodCall( String code, List<VariableElementConfig> args ) {
    super( code );
    _args = args;
  }

  /**
   * The copy shares the same args list object but starts with no entry name, entry type or parent
   * config, so those setters must be called again on it.
   */
  public AbstractMethodCall cloneCall() {
    return new OneArgWithVariablesExpressionMethodCall( getCodeString(), _args );
  }

  public void setEntryName( CharSequence entryName ) {
    _entryName = entryName;
  }

  public void setEntryType( CharSequence entryType ) {
    _entryType = entryType;
  }

  public void generateMethodCall( PCFElementConfig parentConfig, PCFSymbolScope scope )
  {
    assert getCodeString() != null;

    StringBuilder code = new StringBuilder();
    for ( int i = 0; i < _args.size(); i++ ) {
      VariableElementConfig var = _args.get( i );
      CaseInsensitiveCharSequence name = var.getName();
      String value = var.getInitialValue();
      IType type = var.getType();
      // Variables without an initial value get no declaration line. A variable x of type
      // java.lang.Integer with value 1 becomes "var x : java.lang.Integer = (1)"; with no type it
      // becomes "var x = 1".
      if ( value != null ) {
        code.append( "var " ).append( name );
        if ( type != null ) {
          code.append( " : " ).append( type.getName() );
          code.append( " = (" ).append( value );
          code.append( ")" );
        }
        else {
          code.append( " = " ).append( value );
        }
        code.append( '\n' );
      }
    }
    // The declarations come first so the final expression can use them; for example, code "x + 1"
    // ends as "return x + 1" after the var lines.
    if( !hasReturnInCode() ) {
      code.append( "return " );
    }
    code.append( super.getCodeString() );

    // Registers under the fixed name sortArgVariableExpression with an Object return type; the
    // owner passed is the _parentConfig field set by setParentConfig.
    _methodPtr = scope.addAnonymousMethod( _parentConfig, "sortArgVariableExpression", isStatement(),
        code.toString(), new CharSequence[]{ _entryName }, new CharSequence[]{ _entryType }, false, new LazyType( IJavaType.OBJECT ) );
  }

  public List<VariableElementConfig> getArgs() {
    return _args;
  }

  public void setParentConfig( PCFElementConfig parentConfig ) {
    _parentConfig = parentConfig;
  }
}
