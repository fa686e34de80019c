/*
 * Checks each context object that a document template declares: its name, its declared type, its
 * possible-values expression and its default-value expression. All findings go into one nested
 * ResultsBuffer. Along the way it builds a symbol set from the one passed in, adding or replacing
 * each context object, so the expressions of later objects and the form-field check see the
 * earlier objects. The result bundles that symbol set with the names it visited and the collected
 * messages.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.ISymbolSet;
import com.elnovio.pl.system.webservices.templateTools.ResultWithDescription;
import com.elnovio.pl.system.webservices.templateTools.SymbolSetFactory;

import gw.api.locale.DisplayKey;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.impl.DocumentTemplateUtil;
import gw.util.Pair;
import gw.util.concurrent.LockingLazyVar;

import java.util.HashSet;
import java.util.Set;

class ContextObjectValidator {
  /**
   * Display text is looked up on the first get and reused afterwards.
   */
  public static final LockingLazyVar<String> VALIDATING_CONTEXT_OBJECT_STRING = new LockingLazyVar<String>() {
    @Override
    public String init() {
      return DisplayKey.get("DocumentTemplate.ValidatingContextObjectExpressions");
    }
  };
  PossibleValuesExpressionValidator possibleValuesExpressionValidator = new PossibleValuesExpressionValidator();
  DefaultValueExpressionValidator defaultValueExpressionValidator = new DefaultValueExpressionValidator();
  SymbolSetFactory symbolSetFactory = new SymbolSetFactory();
  ITypes types = new ITypesImpl();
  

  /**
   * An empty buffer means the name passed DocumentTemplateUtil.isGosuIdentifier; a failing name
   * adds exactly one error.
   */
  private static ResultsBuffer validateContextObjectName(String objName) {
    ResultsBuffer results = new ResultsBuffer();
    results.setErrorContext("Context Object name validation");
    if (!DocumentTemplateUtil.isGosuIdentifier(objName))
    {
      results.appendError("Invalid name (" + objName + ") supplied for context object \"" + objName + "\"");
    }
    return results;
  }

  /**
   * A null or empty declared type is not reported here; only a non-empty type name for which the
   * template gives no IType is an error.
   */
  private static ResultsBuffer validateContextObjectType(IDocumentTemplateDescriptor template, String objName) {
    ResultsBuffer results = new ResultsBuffer();
    results.setErrorContext("Context Object type validation");

    String contextObjectType = template.getContextObjectType(objName);
    if ( (contextObjectType != null) && !contextObjectType.equals("")
        && (template.getContextObjectIType(objName) == null) )
    {
      results.appendError("Invalid type (" + template.getContextObjectType(objName) + ") supplied for context object \"" + objName + "\"");
    }
    return results;
  }

  public ContextObjectValidationResult validateContextObject(IDocumentTemplateDescriptor template, ISymbolSet initialSymbolSet) {

    Set<String> usedCtxObjects = new HashSet<String>();
    // The caller's set is handed to the factory, and all additions go to the set it returns.
    ISymbolSet symbolSetToUpdate = symbolSetFactory.createSymbolSet(initialSymbolSet);
    String[] objNames = template.getContextObjectNames();

    ResultsBuffer results = new ResultsBuffer();
    results.appendLine(VALIDATING_CONTEXT_OBJECT_STRING.get());

    // for each context object
    results.pushLevel();
    for (String objName : objNames)
    {
      results.appendBuffer(validateContextObjectName(objName));
      results.appendBuffer(validateContextObjectType(template, objName));

      // Every declared name is recorded, whatever its validation outcome; form-field validation
      // later removes the names that fields reference, so the ones left over are reported as
      // unused.
      usedCtxObjects.add(objName);

      results.appendBuffer(possibleValuesExpressionValidator.validatePossibleValuesExpression(template, symbolSetToUpdate, objName));

      DefaultValueExpressionValidator.DefaultValueExpressionValidationResult defaultValueExpressionValRes = defaultValueExpressionValidator.validateDefaultValueExpression(template, symbolSetToUpdate, objName);
      results.appendBuffer(defaultValueExpressionValRes.getResultsBuffer());

      // This symbol's type, from the default-value validator's updated set, stands in when no
      // specific declared type is available.
      ISymbol symbol = defaultValueExpressionValRes.getUpdatedSymbolSet().get(objName);
      IType objType = types.getIntrinsicType(template.getContextObjectType(objName));

      // A declared "bean" or an unresolvable name uses the type of the default-value symbol; a
      // resolved, specific declared type wins over it.
      boolean bean = ( (objType == null) || (objType == types.getBeanType()) );

      // add/replace the context object, using the declared type (if not bean)
      symbolSetToUpdate.add(objName, bean ? symbol.getType() : objType, null);
    }
    results.popLevel();
    ContextObjectValidationResult contextObjectValidationResult = new ContextObjectValidationResult(symbolSetToUpdate, usedCtxObjects);
    contextObjectValidationResult.appendDescriptionBuffer(results);
    return contextObjectValidationResult;
  }

  /**
   * Stores the symbol set and the name set as a Pair; getSymbolSet and getContextObjects unpack
   * its two halves.
   */
  public static class ContextObjectValidationResult extends ResultWithDescription<Pair<ISymbolSet, ? extends Set<String>>> {
    public ContextObjectValidationResult(ISymbolSet symbolSet, Set<String> contextObjects) {
      super(new Pair<ISymbolSet, Set<String>>(symbolSet, contextObjects));
    }
    public ISymbolSet getSymbolSet() {
      return getResult().getFirst();
    }
    public Set<String> getContextObjects() {
      return getResult().getSecond();
    }
  }
}
