/*
 * Describes a generated statement method with two arguments, held as parallel name and type arrays
 * in a private metadata subclass. Constructors pass the method name to BaseStatement and reuse it
 * as the real attribute unless one is given; the longer constructors fill both arrays. setArgNames
 * and setArgTypes replace the arrays later, and getMetadata narrows the base metadata to that
 * subclass for each access.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;

public class TwoArgStatement extends BaseStatement
{

  /**
   * Shared placeholder built with a null config and method name; its get() always returns null.
   */
  private static final TwoArgStatement NULL = new TwoArgStatement( null, null )
    {
      public BaseMethodCall get()
      {
        return null;
      }
    };

  public TwoArgStatement getNullInstance()
  {
    return NULL;
  }

  /**
   * Both arrays stay null here, unlike in TwoArgExpression, so getArgNames and getArgTypes return
   * null until the setters run.
   */
  public TwoArgStatement( PCFElementConfig parentConfig, CharSequence methodName )
  {
    super( parentConfig, methodName, methodName );
  }

  public TwoArgStatement( PCFElementConfig parentConfig, CharSequence methodName, CharSequence arg1Name, CharSequence arg1Type, CharSequence arg2Name, CharSequence arg2Type )
  {
    super( parentConfig, methodName, methodName );

    getMetadata()._argNames = new CharSequence[] {arg1Name, arg2Name};
    getMetadata()._argTypes = new CharSequence[] {arg1Type, arg2Type};
  }

  public TwoArgStatement( PCFElementConfig parentConfig, CharSequence methodName, CharSequence realAttribute )
  {
    super( parentConfig, methodName, realAttribute );
  }

  public TwoArgStatement( PCFElementConfig parentConfig, CharSequence methodName, CharSequence arg1Name, CharSequence arg1Type, CharSequence arg2Name, CharSequence arg2Type, CharSequence realAttribute )
  {
    super( parentConfig, methodName, realAttribute );

    getMetadata()._argNames = new CharSequence[] {arg1Name, arg2Name};
    getMetadata()._argTypes = new CharSequence[] {arg1Type, arg2Type};
  }

  public void setArgNames( String arg1Name, String arg2Name )
  {
    getMetadata()._argNames = new CharSequence[] {arg1Name, arg2Name};
  }

  public void setArgTypes( String arg1Type, String arg2Type )
  {
    getMetadata()._argTypes = new CharSequence[] {arg1Type, arg2Type};
  }

  /**
   * Returns the stored array without copying; index 0 is the first argument and index 1 the
   * second.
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
    return new TwoArgStatementMetadata();
  }

  protected TwoArgStatementMetadata getMetadata()
  {
    return (TwoArgStatementMetadata)super.getMetadata();
  }

  private static class TwoArgStatementMetadata extends MethodMetadata
  {
    private CharSequence[] _argNames;
    private CharSequence[] _argTypes;
  }
}
