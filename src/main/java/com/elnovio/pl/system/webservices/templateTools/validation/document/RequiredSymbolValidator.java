/*
 * Reads the template's "requiredsymbols" metadata and adds each listed symbol to a symbol set made
 * from the given one, recording unresolved types and type conflicts in a nested ResultsBuffer.
 * When the property is missing or is not a String, the initial set comes back as is, with an empty
 * description. The returned set is where context object validation starts.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.ISymbolSet;
import com.elnovio.pl.system.webservices.templateTools.ResultWithDescription;
import com.elnovio.pl.system.webservices.templateTools.SymbolSetFactory;

import gw.api.util.TypeUtil;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;

class RequiredSymbolValidator {
  ITypes types = new ITypesImpl();

  static final String VALIDATING_REQUIRED_SYMBOLS = "Validating requiredSymbols...";
  SymbolSetFactory symbolSetFactory = new SymbolSetFactory();

  /**
   * Example: "policy : String, amount" is trimmed and split on commas into "policy : String" and
   * "amount"; the first adds policy with the type found for "String", and the second, which has no
   * colon, looks up "amount" itself as the type name.
   */
  public ResultWithDescription<ISymbolSet> validateContextObject(IDocumentTemplateDescriptor template, ISymbolSet initialSymbolSet) {
    Object requiredSymbolsText = template.getMetadataPropertyValue("requiredsymbols");

    if (requiredSymbolsText instanceof String) {
      ISymbolSet symbolSetToUpdate = symbolSetFactory.createSymbolSet(initialSymbolSet);
      ResultsBuffer results = new ResultsBuffer();
      results.appendLine(VALIDATING_REQUIRED_SYMBOLS);
      try {
        results.pushLevel();
        // Whitespace around commas is absorbed; an empty token, as in "a,,b", is skipped below.
        String[] requiredSymbolTokens = ((String) requiredSymbolsText).trim().split("\\s*,\\s*");

        for (String requiredSymbolToken : requiredSymbolTokens) {
          // empty tokens are skipped
          if (!requiredSymbolToken.isEmpty()) {
            // The inner try/finally pairs each push with a pop even when a lookup throws, so the
            // nesting levels stay balanced.
            try {
              results.pushLevel();
              results.appendLine(requiredSymbolToken);
              // Allow a token of the form symbolName:type for example:
              //    "someSymbolName : com.foo.SomeClass" or
              //    "someSymbolName : String" etc.
              String[] tokens = requiredSymbolToken.split("\\s*:\\s*", 2);
              String symbolName = tokens[0];
              IType symbolType = (tokens.length == 2) ? getTypeFromToken(tokens[1], results) : getTypeFromToken(tokens[0], results);
              ISymbol symbol = symbolSetToUpdate.get(symbolName);
              // An existing symbol is kept when the required type can be assigned to its type;
              // otherwise an error is recorded and the symbol is replaced with the required type.
              if (symbol != null) {
                IType currentType = symbolSetToUpdate.get(symbolName).getType();
                if (!TypeUtil.isNominallyOrStructurallyAssignable(currentType, symbolType)) {
                  results.appendError("For '" + symbolName + "' previously type '" + currentType + "' not assignable to " + symbolType);
                  symbolSetToUpdate.add(symbolName, symbolType, null);
                }
              } else {
                symbolSetToUpdate.add(symbolName, symbolType, null);
              }
            } finally {
              results.popLevel();
            }
          }
        }
      } finally {
        results.popLevel();
      }
      ResultWithDescription<ISymbolSet> rtn = new ResultWithDescription<ISymbolSet>(symbolSetToUpdate);
      rtn.appendDescriptionBuffer(results);
      return rtn;
    } else {
      return new ResultWithDescription<ISymbolSet>(initialSymbolSet);
    }
  }

  /**
   * Tries the token as written, then with its first letter uppercased ("string" becomes "String").
   * An unresolved token records an error and falls back to the bean type, so the symbol is still
   * added; resolving to the bean type itself only warns.
   */
  private IType getTypeFromToken(String token, ResultsBuffer results) {
    IType rtn = types.getIntrinsicType(token); // try the type directly
    if (rtn == null) {
      rtn = types.getIntrinsicType(token.substring(0, 1).toUpperCase() + token.substring(1)); // retry with a capitalized first letter
    }
    if (rtn == null) {
      results.appendError("'" + token + "' is not a valid type");
      return types.getBeanType();
    } else {
      if (rtn.equals(types.getBeanType())) {
        results.appendWarning("declare the type so that expressions can be validated");
      }
      return rtn;
    }
  }
}
