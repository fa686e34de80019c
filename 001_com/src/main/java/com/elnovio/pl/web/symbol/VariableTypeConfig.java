/*
 * Common view of the Require and Variable element configs: a case-insensitive name, a lazy type
 * reference, the XML node, whether the type was explicit, and a hook that adds the initial value
 * expression to a symbol scope.
 */
package com.elnovio.pl.web.symbol;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFSymbolScope;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.LazyType;
import gw.xml.parser2.PLXMLNode;

public interface VariableTypeConfig
{
  CaseInsensitiveCharSequence getName();

  LazyType getTypeReference();

  PLXMLNode getXMLNode();

  boolean hasExplicitType();

  void addInitialValueExpressionAsMethod(PCFSymbolScope scope, PCFElementConfig parentConfig);
  
}
