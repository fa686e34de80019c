/*
 * Describes a generated expression method that takes three arguments, with their names and types
 * kept as two parallel arrays in a private metadata subclass. Constructors pass the method name
 * and return type to BaseExpression and reuse the method name as the real attribute unless one is
 * given. The longer constructors and the setters replace both arrays with three-element ones.
 * getArgNames and getArgTypes return those arrays directly.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;

public class ThreeArgExpression extends BaseExpression
{
  /**
   * Shared placeholder built with nulls; its get() always returns null.
   */
  private static final ThreeArgExpression NULL = new ThreeArgExpression( null, null, null )
    {
      public BaseMethodCall get()
      {
        return null;
      }
    };

  public ThreeArgExpression getNullInstance()
  {
    return NULL;
  }

  /**
   * Leaves both arrays null, so getArgNames and getArgTypes return null until setArgNames and
   * setArgTypes are called.
   */
  public ThreeArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType )
  {
    super( parentConfig, methodName, returnType, methodName );
  }

  public ThreeArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType, CharSequence arg1Name, CharSequence arg1Type, CharSequence arg2Name, CharSequence arg2Type, CharSequence arg3Name, CharSequence arg3Type )
  {
    super( parentConfig, methodName, returnType, methodName );
    // Indexes 0, 1 and 2 hold the first, second and third argument, and the names line up with the
    // types by index.
    getMetadata()._argNames = new CharSequence[] {arg1Name, arg2Name, arg3Name};
    getMetadata()._argTypes = new CharSequence[] {arg1Type, arg2Type, arg3Type};
  }

  public ThreeArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType, CharSequence realAttribute )
  {
    super( parentConfig, methodName, returnType, realAttribute );
  }

  public ThreeArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType, CharSequence arg1Name, CharSequence arg1Type, CharSequence arg2Name, CharSequence arg2Type, CharSequence arg3Name, CharSequence arg3Type, CharSequence realAttribute )
  {
    super( parentConfig, methodName, returnType, realAttribute );
    getMetadata()._argNames = new CharSequence[] {arg1Name, arg2Name, arg3Name};
    getMetadata()._argTypes = new CharSequence[] {arg1Type, arg2Type, arg3Type};
  }

  /**
   * Takes Strings, while the constructors accept any CharSequence; each call replaces the whole
   * array.
   */
  public void setArgNames( String arg1Name, String arg2Name, String arg3Name )
  {
    getMetadata()._argNames = new CharSequence[] {arg1Name, arg2Name, arg3Name};
  }

  public void setArgTypes( String arg1Type, String arg2Type, String arg3Type )
  {
    getMetadata()._argTypes = new CharSequence[] {arg1Type, arg2Type, arg3Type};
  }

  /**
   * Returns the stored array itself, not a copy, so writing into it changes this method's
   * arguments.
   */
  public CharSequence[] getArgNames()
  {
    return getMetadata()._argNames;
  }

  public CharSequence[] getArgTypes()
  {
    return getMetadata()._argTypes;
  }

  protected MethodMetadata createMetadata()
  {
    return new ThreeArgExpressionMetadata();
  }

  protected ThreeArgExpressionMetadata getMetadata()
  {
    return (ThreeArgExpressionMetadata)super.getMetadata();
  }

  private static class ThreeArgExpressionMetadata extends MethodMetadata
  {
    private CharSequence[] _argNames;
    private CharSequence[] _argTypes;
  }
}
