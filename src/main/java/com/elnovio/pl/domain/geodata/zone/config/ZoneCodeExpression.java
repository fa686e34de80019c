/*
 * Evaluates a zone code expression against the values already found for other zone types. Each map
 * key is bound as a String variable holding its mapped value.
 */
package com.elnovio.pl.domain.geodata.zone.config;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.lang.reflect.java.IJavaType;

import java.util.Map;

public class ZoneCodeExpression extends GosuExpression {
  ZoneCodeExpression(String expression)
  {
    super(expression, ScriptabilityModifiers.SCRIPTABLE);
  }

  public String getValue(Map<String,String> zoneTypeToValue)
  {
    SymbolSet symbols = new SymbolSet();
    for (String zoneCode : zoneTypeToValue.keySet())
    {
      symbols.add(zoneCode, IJavaType.STRING, zoneTypeToValue.get(zoneCode));
    }

    // Evaluation errors are logged to the geodata category and turned into null, so callers must
    // treat null as no value.
    try
    {
      return (String) getValue(symbols.getSymbols());
    }
    catch (IEvaluationException e)
    {
      PLLoggerCategory.GEODATA.error(e.getMessage(), e);
      return null;
    }

  }
}
