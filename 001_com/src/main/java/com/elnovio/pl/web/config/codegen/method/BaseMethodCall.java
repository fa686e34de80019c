/*
 * The contract for an executable attribute expression. generateMethodCall prepares it within a
 * scope. invoke runs it against a this-symbol provider. getCodeString and hasGSCode expose its
 * Gosu source, and getReturnType and resolveType give its static type. TRUE and FALSE are
 * ready-made boolean literals needing no generation.
 */
package com.elnovio.pl.web.config.codegen.method;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.java.IJavaType;

import java.io.Serializable;

public interface BaseMethodCall extends Serializable
{
  public IType getReturnType();

  public Object invoke( PCFThisSymbolProvider thisSymbolProvider, Object... args );

  public void generateMethodCall( PCFElementConfig parentConfig, PCFSymbolScope scope);

  public String getCodeString();

  public LazyType resolveType( StandardSymbolTable table);

  public boolean hasGSCode();

  /**
   * As NoArgFakeMethodCall subclasses, these constants report no Gosu code and resolve their type
   * as boolean even though getCodeString returns text.
   */
  BaseMethodCall TRUE = new NoArgFakeMethodCall() {
    @Override
    public IType getReturnType() {
      return IJavaType.BOOLEAN;
    }

    @Override
    public String getCodeString() {
      return "true";
    }

    @Override
    public Object invoke(PCFThisSymbolProvider thisSymbolProvider, Object... args) {
      return true;
    }
  };

  BaseMethodCall FALSE = new NoArgFakeMethodCall() {
    @Override
    public IType getReturnType() {
      return IJavaType.BOOLEAN;
    }

    @Override
    public String getCodeString() {
      return "false";
    }

    @Override
    public Object invoke(PCFThisSymbolProvider thisSymbolProvider, Object... args) {
      return false;
    }
  };
}
