/*
 * Describes a generated statement method with exactly one argument, whose name and type are stored
 * in a private metadata subclass. Constructors hand the method name to BaseStatement and reuse it
 * as the real attribute unless one is given; the longer ones fill the argument slots at once. The
 * setters, getArgName, getArgType and the array accessors all reach those slots through
 * getMetadata().
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;

public class OneArgStatement extends BaseStatement
{
  /**
   * Shared placeholder built with a null config and method name; its get() always returns null.
   */
  private static final OneArgStatement NULL = new OneArgStatement( null, null )
    {
      public BaseMethodCall get()
      {
        return null;
      }
    };

  public OneArgStatement getNullInstance()
  {
    return NULL;
  }

  public CharSequence[] getArgNames()
  {
    return new CharSequence[] {getMetadata()._arg1Name};
  }

  public CharSequence[] getArgTypes()
  {
    return new CharSequence[] {getMetadata()._arg1Type};
  }

  public OneArgStatement( PCFElementConfig parentConfig, CharSequence methodName )
  {
    super( parentConfig, methodName, methodName );
  }

  public OneArgStatement( PCFElementConfig parentConfig, CharSequence methodName, CharSequence argName, CharSequence argType )
  {
    super( parentConfig, methodName, methodName );
    getMetadata()._arg1Name = argName;
    getMetadata()._arg1Type = argType;
  }

  public OneArgStatement( PCFElementConfig parentConfig, CharSequence methodName, CharSequence realAttribute )
  {
    super( parentConfig, methodName, realAttribute );
  }

  public OneArgStatement( PCFElementConfig parentConfig, CharSequence methodName, CharSequence argName, CharSequence argType, CharSequence realAttribute )
  {
    super( parentConfig, methodName, realAttribute );
    getMetadata()._arg1Name = argName;
    getMetadata()._arg1Type = argType;
  }

  /**
   * Does nothing when getMetadata() returns null; getArgName and getArgType make no such check.
   */
  public void setArgName( CharSequence argName )
  {
    if (getMetadata() != null) {
      getMetadata()._arg1Name = argName;
    }
  }

  public void setArgType( CharSequence argType )
  {
    if (getMetadata() != null) {
      getMetadata()._arg1Type = argType;
    }
  }

  public CharSequence getArgName()
  {
    return getMetadata()._arg1Name;
  }

  public CharSequence getArgType()
  {
    return getMetadata()._arg1Type;
  }

  /**
   * Narrows the base metadata to this class's subclass; the cast holds when the base returns the
   * object made by createMetadata below.
   */
  protected OneArgStatementMetadata getMetadata()
  {
    return (OneArgStatementMetadata)super.getMetadata();
  }

  protected MethodMetadata createMetadata()
  {
    return new OneArgStatementMetadata();
  }

  private static class OneArgStatementMetadata extends MethodMetadata
  {
    private CharSequence _arg1Name;
    private CharSequence _arg1Type;
  }
}
