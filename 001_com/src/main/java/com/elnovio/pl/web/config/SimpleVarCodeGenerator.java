/*
 * Contributes a single named property to a scope, typed lazily from the given IType. Reads and
 * writes go through the supplied accessor.
 */
package com.elnovio.pl.web.config;

import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

import java.util.List;

public class SimpleVarCodeGenerator extends PCFClassCodeGeneratorDelegate {
  private PCFElementConfig _config;
  private String _name;
  private IType _type;
  private String _initialValue;
  private IPropertyAccessor _accessor;

  public SimpleVarCodeGenerator(PCFElementConfig config, String name, IType type, IPropertyAccessor accessor) {
    // The four-argument form leaves the initial value null.
    this(config, name, type, null, accessor);
  }

  public SimpleVarCodeGenerator(PCFElementConfig config, String name, IType type, String initialValue, IPropertyAccessor accessor) {
    _config = config;
    _name = name;
    _type = type;
    _initialValue = initialValue;
    _accessor = accessor;
  }

  @Override
  public void populateType(PCFSymbolScope pcfType, boolean includeCodeBlock, List<String> varsToIgnore) {
    // The name is wrapped case-insensitively, so the property is matched regardless of case.
    pcfType.addProperty(_config, CaseInsensitiveCharSequence.get(_name), new LazyType(_type), true, _accessor, false);
  }

}
