/*
 * Describes a generated expression method that takes exactly one argument, with the argument's
 * name and type stored in a metadata object of its own. Constructors pass the method name and
 * return type to BaseExpression and reuse the method name as the real attribute unless one is
 * given. The longer constructors fill the argument slots, and the setters can change them later.
 * getArgNames and getArgTypes read the slots back as one-element arrays.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;

public class OneArgExpression extends BaseExpression
{
  /**
   * Shared placeholder built with a null config, method name and return type; its get() always
   * returns null, and getNullInstance hands out this one object.
   */
  private static final OneArgExpression NULL = new OneArgExpression( null, null, null )
    {
      public BaseMethodCall get()
      {
        return null;
      }
    };

  public OneArgExpression getNullInstance()
  {
    return NULL;
  }

  public OneArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType )
  {
    super( parentConfig, methodName, returnType, methodName );
  }

  public OneArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType, CharSequence argName, CharSequence argType )
  {
    super( parentConfig, methodName, returnType, methodName );
    getMetadata()._arg1Name = argName;
    getMetadata()._arg1Type = argType;
  }

  public OneArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType, CharSequence realAttribute )
  {
    super( parentConfig, methodName, returnType, realAttribute );
  }

  public OneArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType, CharSequence argName, CharSequence argType, CharSequence realAttribute )
  {
    super( parentConfig, methodName, returnType, realAttribute );
    getMetadata()._arg1Name = argName;
    getMetadata()._arg1Type = argType;
  }

  public void setArgName( CharSequence argName )
  {
    getMetadata()._arg1Name = argName;
  }

  public void setArgType( CharSequence argType )
  {
    getMetadata()._arg1Type = argType;
  }

  protected OneArgExpressionMetadata getMetadata()
  {
    return (OneArgExpressionMetadata)super.getMetadata();
  }

  protected MethodMetadata createMetadata()
  {
    return new OneArgExpressionMetadata();
  }

  /**
   * Builds a fresh one-element array on each call, so the length is always 1; if no name was set,
   * the element is null.
   */
  public CharSequence[] getArgNames()
  {
    return new CharSequence[] {getMetadata()._arg1Name};
  }

  public CharSequence[] getArgTypes()
  {
    return new CharSequence[] {getMetadata()._arg1Type};
  }

  protected static class OneArgExpressionMetadata extends MethodMetadata
  {
    private CharSequence _arg1Name;
    private CharSequence _arg1Type;
  }
}
