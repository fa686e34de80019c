/*
 * Calls a library function by its path. It builds a LibraryCallExpression over an empty symbol set
 * with the given arguments, resolves its type, and then evaluates it.
 */
package com.elnovio.pl.system.rule;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.LibraryCallExpression;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

public class LibraryManagerCallerImpl implements LibraryManagerCaller {
  private LibraryManagerCallerImpl() { }
  public static void init() {
    PLDependencies.setLibraryManagerCaller(new LibraryManagerCallerImpl());
  }

  /**
   * Any failure while resolving the type becomes a UserDisplayableException naming the path.
   * Errors thrown during evaluation propagate unchanged.
   */
  public Object  callLibraryFunction(String strLibraryFunctionPath, Object[] args) {
    SymbolSet symbolSet = new SymbolSet();
    LibraryCallExpression libCall = new LibraryCallExpression(symbolSet, strLibraryFunctionPath, args);
    try {
      libCall.getType(symbolSet.getSymbols());
    } catch (Throwable t) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Gosu_ErrorCallingLibrary, new Object[]{strLibraryFunctionPath}, t);
    }
    return libCall.getValue(symbolSet.getSymbols());
  }

}
