/*
 * Configures the quick-jump widget as a text-value widget element that carries no value and acts
 * as a root naming container. It returns one shared EmptyPCFClassCodeGenerator and names a fixed
 * smoke-test base type.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.web.config.codegen.EmptyPCFClassCodeGenerator;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.value.TextValueWidgetConfig;

/**
 * Widget config for the QuickjumpWidget
 */
public class QuickjumpWidgetConfig extends TextValueWidgetConfig
{
  /**
   * Created once per config, so every getCodeGenerator call on this config returns the same
   * generator instance.
   */
  private final EmptyPCFClassCodeGenerator _codeGen = new EmptyPCFClassCodeGenerator();

  public QuickjumpWidgetConfig()
  {
    setId( "QuickJump" );
    setElementClass( QuickjumpWidget.class );
  }

  @Override
  public PCFClassCodeGeneratorDelegate getCodeGenerator()
  {
    return _codeGen;
  }

  @Override
  protected boolean shouldHaveValue()
  {
    return false;
  }

  @Override
  public boolean isRootNamingContainer()
  {
    return true;
  }

  @Override
  public String getSmokeTestBaseType() 
  {
    // set to the type for the base QuickJump Element
    return "gw.smoketest.platform.web.QuickJumpElement";
  }
}
