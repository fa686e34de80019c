package com.elnovio.pl.system.expression;

import gw.lang.parser.IExpression;
import gw.lang.reflect.gs.IExternalSymbolMap;
import gw.lang.reflect.gs.IGosuFragment;

/**
 * An expression or short program compiled as a fragment and run through it.
 */
public class GosuFragmentExecutableFragment extends CompiledExecutableFragment {

  private final IGosuFragment _fragment;

  public GosuFragmentExecutableFragment(IGosuFragment fragment) {
    _fragment = fragment;
  }

  public Object evaluate(IExternalSymbolMap externalSymbolMap) {
    return _fragment.evaluate(externalSymbolMap);
  }

  protected IExpression getExpression() {
    return _fragment.getExpression();
  }
}
