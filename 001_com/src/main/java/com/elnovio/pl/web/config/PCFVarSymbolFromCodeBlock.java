/*
 * Variable symbol for a var declared in a PCF code block; the constructor links it with its
 * statement in both directions and registers it with the top-level config. The initial value is
 * produced by running the statement with the matching widget pushed on the current thread.
 */
package com.elnovio.pl.web.config;

import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.expressions.IVarStatement;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;

/**
 * PCFSymbol representing a gosu variable declared in a pcf code block.
 */
public class PCFVarSymbolFromCodeBlock extends PCFVariableSymbol {
  private IVarStatement _statement;

  public PCFVarSymbolFromCodeBlock(PCFElementConfig parentConfig, CaseInsensitiveCharSequence insensitiveIdentifier, IType type, IVarStatement statement) {
    super(parentConfig, insensitiveIdentifier, new LazyType( type ));
    // The cast two lines below needs a top-level config; with assertions off another config fails
    // there.
    assert parentConfig instanceof TopLevelPCFClassInfoProviderConfig;
    _statement = statement;
    // Points the statement back at this symbol.
    _statement.setSymbol(this);
    ((TopLevelPCFClassInfoProviderConfig)parentConfig).addVarSymbolFromCodeBlock(this);
  }

  public void evaluateInitialValueAndSetInVariable(PCFNativePropertyProvider section) {
    // Finds the widget for this symbol's config, starting from section, so the statement runs
    // against it; the frame is popped even if execute throws.
    PCFType.pushWidget(PCFType.getWidget(getConfig(), section));
    try {
      _statement.execute();
    } finally {
      PCFType.popWidget();
    }
  }

  public void initValue(Object initValue) {
    // Stores the given value directly without running the statement.
    setValue( initValue );
  }

  public int translateLength(int recordLength) {
    return recordLength;
  }
}
