package com.elnovio.pl.system.expression;

import gw.lang.parser.IExpression;
import gw.lang.reflect.gs.IExternalSymbolMap;
import gw.lang.reflect.gs.IGosuProgram;

/**
 * Source that declares functions or classes, compiled as a whole program and run through it.
 */
public class GosuProgramExecutableFragment extends CompiledExecutableFragment {

  private final IGosuProgram _program;

  public GosuProgramExecutableFragment(IGosuProgram program) {
    _program = program;
  }

  public Object evaluate(IExternalSymbolMap externalSymbolMap) {
    return _program.evaluate(externalSymbolMap);
  }

  protected IExpression getExpression() {
    return _program.getExpression();
  }
}
