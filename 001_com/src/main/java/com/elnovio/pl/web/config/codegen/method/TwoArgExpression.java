/*
 * Describes a generated expression method with two arguments, with names and types stored as
 * parallel arrays in a metadata subclass. The method name doubles as the real attribute unless one
 * is supplied. The longer constructors or the setters fill the argument arrays, and the accessors
 * hand back the stored arrays.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;

public class TwoArgExpression extends BaseExpression
{
  /**
   * Shared placeholder built with nulls; its get() always returns null.
   */
  private static final TwoArgExpression NULL = new TwoArgExpression( null, null, null )
    {
      public BaseMethodCall get()
      {
        return null;
      }
    };

  public TwoArgExpression getNullInstance()
  {
    return NULL;
  }

  /**
   * Arguments stay at the metadata defaults, which are two-element arrays of nulls, so getArgNames
   * returns {null, null} rather than null.
   */
  public TwoArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType )
  {
    super( parentConfig, methodName, returnType, methodName );
  }

  public TwoArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType, CharSequence arg1Name, CharSequence arg1Type, CharSequence arg2Name, CharSequence arg2Type )
  {
    super( parentConfig, methodName, returnType, methodName );
    getMetadata()._argNames = new CharSequence[] {arg1Name, arg2Name};
    getMetadata()._argTypes = new CharSequence[] {arg1Type, arg2Type};
  }

  public TwoArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType, CharSequence realAttribute )
  {
    super( parentConfig, methodName, returnType, realAttribute );
  }

  public TwoArgExpression( PCFElementConfig parentConfig, CharSequence methodName, CharSequence returnType, CharSequence arg1Name, CharSequence arg1Type, CharSequence arg2Name, CharSequence arg2Type, CharSequence realAttribute )
  {
    super( parentConfig, methodName, returnType, realAttribute );
    getMetadata()._argNames = new CharSequence[] {arg1Name, arg2Name};
    getMetadata()._argTypes = new CharSequence[] {arg1Type, arg2Type};
  }

  /**
   * Replaces the whole array, so an array returned earlier by getArgNames no longer reflects the
   * arguments.
   */
  public void setArgNames( String arg1Name, String arg2Name )
  {
    getMetadata()._argNames = new CharSequence[] {arg1Name, arg2Name};
  }

  public void setArgTypes( String arg1Type, String arg2Type )
  {
    getMetadata()._argTypes = new CharSequence[] {arg1Type, arg2Type};
  }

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
    return new TwoArgExpressionMetadata();
  }

  protected TwoArgExpressionMetadata getMetadata()
  {
    return (TwoArgExpressionMetadata)super.getMetadata();
  }

  protected static class TwoArgExpressionMetadata extends MethodMetadata
  {
    /**
     * Starting with two null slots means the accessors never return null, even before any setter
     * runs.
     */
    private CharSequence[] _argNames = new CharSequence[2];
    private CharSequence[] _argTypes = new CharSequence[2];
  }
}
