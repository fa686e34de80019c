package com.elnovio.pl.system.expression;

import com.elnovio.util.ArgCheck;

import gw.lang.parser.ScriptabilityModifiers;
import gw.lang.reflect.TypeSystem;

/**
 * A GosuExpression for calling functions out of a code library.
 * <p/>
 * Parameters to the library function are passed in as the args constructor argument and are
 * added as symbols to the given SymbolSet.
 *
 */
public class LibraryCallExpression extends GosuExpression
{
  public LibraryCallExpression(SymbolSet symbolSetOut, String strLibraryFunctionPath, Object[] args)
  {
    super( makeExpression(symbolSetOut, strLibraryFunctionPath, args), ScriptabilityModifiers.SCRIPTABLE_RULES );
  }

  /**
   * Builds a call text and registers each argument in symbolSet under a generated name with its
   * runtime type. Example: path Lib.f with two args gives "Lib.f(funcCallArg0, funcCallArg1)", and
   * no args gives "Lib.f()". Evaluate the result with that same symbol set.
   */
  private static String makeExpression(SymbolSet symbolSet, String strLibraryFunctionPath, Object[] args)
  {
    ArgCheck.nonNull(strLibraryFunctionPath, "strFunctionName");
    ArgCheck.nonNull(args, "args");

    StringBuffer exprStr = new StringBuffer();
    exprStr.append(strLibraryFunctionPath).append("(");

    for (int i = 0; i < args.length; i++) {
        final Object arg = args[i];
        final String argName =  "funcCallArg" + i;
        if (i > 0) {
            exprStr.append(", ");
        }
        exprStr.append(argName);
        symbolSet.add(argName, TypeSystem.getFromObject(arg), args[i]);

    }
    exprStr.append(")");

    return exprStr.toString();
  }
}
