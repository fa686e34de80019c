/*
 * Holds one callable method exposed on a PCF element config: its name, lazily resolved return and
 * argument types, static flag, call handler and annotations. declCompile turns the definition into
 * an inner function symbol and registers it in the parser's symbol tables, resolving the lazy
 * types at that moment. Invoking the symbol forwards to the call handler with a null receiver for
 * static methods, or otherwise the widget that PCFType returns for this config. When the parser
 * captures the symbol, it is wrapped in a PCFCapturedSymbol that keeps the same config.
 */
package com.elnovio.pl.web.config;

import gw.lang.parser.BoxedValue;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.ICapturedSymbol;
import gw.lang.parser.IFunctionSymbol;
import gw.lang.parser.IScope;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.FunctionType;
import gw.lang.reflect.IFunctionType;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

import java.lang.annotation.Annotation;

public class MethodDefinition
{
  /**
   * Shared zero-length arrays stand in for null or empty constructor input, so the fields are
   * never null after construction.
   */
  private static final Annotation[] EMPTY_ANNOTATIONS = new Annotation[0];
  private static final LazyType[] EMPTY_TYPES = new LazyType[0];

  String name;
  LazyType returnType;
  LazyType[] argTypes;
  private PCFElementConfig _config;
  private IMethodCallHandler _methodCallHandler;
  private Annotation[] _annotations;
  private boolean _isStatic;

  public MethodDefinition( PCFElementConfig config, String methodName, LazyType returnType, LazyType[] argTypes, boolean isStatic,
                           IMethodCallHandler methodCallHandler, Annotation... annotations)
  {
    this.name = methodName;
    this.returnType = returnType;
    // A null or zero-length argTypes becomes EMPTY_TYPES, so convertArgTypes yields an empty IType
    // array instead of failing on null.
    this.argTypes = argTypes != null && argTypes.length != 0 ? argTypes : EMPTY_TYPES;
    this._config = config;
    _methodCallHandler = methodCallHandler;
    _annotations = annotations != null && annotations.length != 0 ? annotations : EMPTY_ANNOTATIONS;
    _isStatic = isStatic;
  }

  public String getName()
  {
    return name;
  }

  public LazyType getReturnType()
  {
    return returnType;
  }

  public LazyType[] getArgTypes()
  {
    return argTypes;
  }

  /**
   * Each call builds a fresh symbol, resolving the lazy types now. A static method puts the same
   * instance into both tables, and an instance method only into symbolTable.
   */
  public void declCompile( ISymbolTable symbolTable, ISymbolTable staticSymbolTable )
  {
    PCFJavaMethodSymbol methodSymbol = new PCFJavaMethodSymbol();
    if (_isStatic) {
      staticSymbolTable.putSymbol( methodSymbol );
    }
    symbolTable.putSymbol( methodSymbol );
  }

  public Annotation[] getAnnotations()
  {
    return _annotations;
  }

  public IMethodCallHandler getMethodCallHandler()
  {
    return _methodCallHandler;
  }

  public boolean isStatic()
  {
    return _isStatic;
  }


  /**
   * Reads the enclosing definition's fields directly, so name, handler, config and static flag
   * come from the outer MethodDefinition.
   */
  private class PCFJavaMethodSymbol implements IFunctionSymbol
  {
    private ISymbolTable _symbolTable;
    private IFunctionType _functionType;

    /**
     * Resolves each LazyType in order and casts it to IType, so two declared argument types give a
     * two-element array in the same order.
     */
    private IType[] convertArgTypes()
    {
      IType[] types = new IType[argTypes.length];
      for( int i = 0; i < argTypes.length; i++ )
      {
        LazyType argType = argTypes[i];
        types[i] = (IType) argType.get();
      }
      return types;
    }

    private PCFJavaMethodSymbol()
    {
      // The function type is fixed here, which is why setType refuses changes.
      _functionType = new FunctionType( name, (IType) returnType.get(), convertArgTypes() );
    }

    public Object invoke( Object[] args )
    {
      // The receiver is chosen at call time: null when static, otherwise the widget PCFType gives
      // for _config and the widget currently at the top of its stack.
      return _methodCallHandler.handleCall( _isStatic ? null : PCFType.getWidget( _config, PCFType.peekWidget() ), args );
    }

    public String getSignatureDescription() {
      return name;
    }


    //interface ISymbol
    public boolean isStackSymbol()
    {
      return false;
    }

    public String getName()
    {
      return name;
    }

    public String getDisplayName()
    {
      return name;
    }

    public CaseInsensitiveCharSequence getCaseInsensitiveName()
    {
      return CaseInsensitiveCharSequence.get( name );
    }

    public IType getType()
    {
      return _functionType;
    }

    public void setType( IType type )
    {
      throw new UnsupportedOperationException();
    }

    /**
     * The symbol stores no value: getValue is always null, and setValue ignores its argument.
     */
    public Object getValue()
    {
      return null;
    }

    public void setValue( Object value )
    {
    }

    /**
     * The table is only recorded, and hasDynamicSymbolTable reports whether one was set.
     */
    public void setDynamicSymbolTable( ISymbolTable symTable )
    {
      _symbolTable = symTable;
    }

    public boolean hasDynamicSymbolTable()
    {
      return _symbolTable != null;
    }

    public ISymbol getLightWeightReference()
    {
      return this;
    }

    public boolean isWritable()
    {
      return false;
    }

    public void setValueIsBoxed( boolean b )
    {
    }

    public BoxedValue getBoxedValue()
    {
      return null;
    }

    public int getIndex()
    {
      return 0;
    }

    public void initValue( Object initValue )
    {
      // nothing to do
    }

    public boolean canBeCaptured()
    {
      return true;
    }

    /**
     * The wrapper keeps this symbol and _config, so captured calls still reach the call handler
     * through invoke.
     */
    public ICapturedSymbol makeCapturedSymbol( CaseInsensitiveCharSequence strInsensitiveName, String strName, ISymbolTable symbolTable, IScope scope )
    {
      return new PCFCapturedSymbol(strName, strInsensitiveName, this, _config, symbolTable, scope );
    }

  }
}
