package com.elnovio.pl.system.velocity;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;

import gw.lang.GosuShop;
import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.pl.persistence.core.Bean;

/**
 * This class implements GosuEvalTool and defers constructing the expressions context until
 * it is actually needed.
 */
public class LazyGosuWrapper implements GosuEvalTool
{
  SymbolSet _table = new SymbolSet();

  public LazyGosuWrapper()
  {
  }

  public LazyGosuWrapper(Bean bean)
  {
    addBean(bean);
  }

  @Override
  public void addBean(Bean bean)
  {
    // The symbol name is the type's relative name, so two beans of one type get the same name.
    _table.add(GosuShop.createSymbol(bean.getIntrinsicType().getRelativeName(), bean.getIntrinsicType(), bean));
  }

  @Override
  public Object evaluate(String expr)
  {
    // The expression is parsed anew on every call; nothing is cached between evaluations.
    GosuExpression expression = new GosuExpression(expr, ScriptabilityModifiers.SCRIPTABLE_RULES);
    return expression.execute(_table.getSymbols());
  }

  @Override
  public void loadSymbol(String name, Object value)
  {
    // Each symbol loaded here is declared with the value's runtime type; a null value is declared as String.
    _table.add(GosuShop.createSymbol(name, value == null ? IJavaType.STRING : TypeSystem.getFromObject(value), value));
  }
}
