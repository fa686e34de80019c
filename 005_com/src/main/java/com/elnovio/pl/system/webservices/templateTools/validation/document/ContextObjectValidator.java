/*
 * Checks every context object a document template declares and gathers the messages under one
 * indented heading in a single ResultsBuffer. For each name in the order the template returns
 * them, it checks the name and declared type, then the possible-values expression, then the
 * default-value expression. A symbol set built from the caller's initial set is shared by all
 * objects and grows after each one, so an object's expressions can see the objects declared before
 * it. The caller gets that final symbol set and the set of names seen.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.ISymbolSet;
import com.elnovio.pl.system.webservices.templateTools.ResultWithDescription;
import com.elnovio.pl.system.webservices.templateTools.SymbolSetFactory;

import gw.api.locale.DisplayKey;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.impl.DocumentTemplateUtil;
import gw.util.Pair;
import gw.util.concurrent.LockingLazyVar;

import java.util.HashSet;
import java.util.Set;

class ContextObjectValidator {

  /**
   * The heading text is looked up only on the first get(), not when the class loads.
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

  /**
   * Adds at most one error, and only when the name is not a legal Gosu identifier; an empty buffer
   * means the name passed.
   */
  private static ResultsBuffer validateContextObjectName(String objName) {
    ResultsBuffer results = new ResultsBuffer();
    results.setErrorContext("Context Object name validation");

    // First check if the name is a legal identifier
    if (!DocumentTemplateUtil.isGosuIdentifier(objName)) {
      results.appendError("Invalid name (" + objName + ") supplied for context object \"" + objName + "\"");
    }
    return results;
  }

  /**
   * A null or empty type name passes, because the default-value step later treats it as the bean
   * type; only a non-empty name that does not resolve to an IType is an error.
   */
  private static ResultsBuffer validateContextObjectType(IDocumentTemplateDescriptor template, String objName) {
    ResultsBuffer results = new ResultsBuffer();
    results.setErrorContext("Context Object type validation");

    String contextObjectType = template.getContextObjectType(objName);
    // A declared type name must resolve to a type
    if (contextObjectType != null
        && !contextObjectType.equals("")
        && template.getContextObjectIType(objName) == null) {
      results.appendError("Invalid type (" + template.getContextObjectType(objName) + ") supplied for context object \"" + objName + "\"");
    }

    return results;
  }

  public ContextObjectValidationResult validateContextObject(IDocumentTemplateDescriptor template, ISymbolSet initialSymbolSet) {

    // Backed by a HashSet, so a name declared twice is recorded once.
    Set<String> usedCtxObjects = new HashSet<String>();

    ISymbolSet symbolSetToUpdate = symbolSetFactory.createSymbolSet(initialSymbolSet);
    String[] objNames = template.getContextObjectNames();

    ResultsBuffer results = new ResultsBuffer();

    results.appendLine(VALIDATING_CONTEXT_OBJECT_STRING.get());
    // Indents each object's messages under the heading; popLevel after the loop must stay paired
    // with this call.
    results.pushLevel();

    for (String objName : objNames) {

      results.appendBuffer(validateContextObjectName(objName));
      results.appendBuffer(validateContextObjectType(template, objName));

      usedCtxObjects.add(objName);
      // Runs against the symbols of earlier objects only, because this object's own symbol is
      // added after the default-value step.
      results.appendBuffer(possibleValuesExpressionValidator.validatePossibleValuesExpression(template, symbolSetToUpdate, objName));

      DefaultValueExpressionValidator.DefaultValueExpressionValidationResult defaultValueExpressionValRes = defaultValueExpressionValidator.validateDefaultValueExpression(template, symbolSetToUpdate, objName);
      results.appendBuffer(defaultValueExpressionValRes.getResultsBuffer());

      // Without this merge, later objects could not refer to this one. For objects a then b, b's
      // expressions are checked against the initial symbols plus a.
      symbolSetToUpdate.addAll(defaultValueExpressionValRes.getUpdatedSymbolSet());
    }

    results.popLevel();

    ContextObjectValidationResult contextObjectValidationResult = new ContextObjectValidationResult(symbolSetToUpdate, usedCtxObjects);
    contextObjectValidationResult.appendDescriptionBuffer(results);

    return contextObjectValidationResult;
  }

  /**
   * Holds the final symbol set and the names seen as one pair, with one getter for each half.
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
