/*
 * Lets callers bind entities as script symbols, evaluate expressions, run templates and remove
 * symbols.
 */
package com.elnovio.pl.system.service;

import com.elnovio.commons.entity.Key;

public interface RemoteScriptHostService extends Service {
  void addEntitySymbols(Key[] entity);
  void addEntitySymbols( Object[] values );
  String[] evaluate(String strExpression);
  String executeTemplate(String readerTemplate);
  void removeSymbol(String strName);
}
