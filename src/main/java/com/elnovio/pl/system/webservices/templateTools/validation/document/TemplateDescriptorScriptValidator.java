package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.ISymbolSet;
import com.elnovio.pl.system.webservices.templateTools.ResultWithDescription;

import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.util.Pair;

import java.util.Set;

/**
 * Class to validate a {@link IDocumentTemplateDescriptor} object: its required symbols, context objects and form fields.
 */
class TemplateDescriptorScriptValidator {
  ContextObjectValidator contextObjectValidator = new ContextObjectValidator();
  RequiredSymbolValidator requiredSymbolValidator = new RequiredSymbolValidator();
  FormFieldsValidator formFieldsValidator = new FormFieldsValidator();

  /**
   * Order matters: required symbols come first, then context objects typed with those symbols,
   * then form fields typed against the set both steps produced.
   */
  public ResultsBuffer validateTemplateDescriptorScript(IDocumentTemplateDescriptor template, ISymbolSet initialSymbolSet) {
    ResultsBuffer resultsBuffer = new ResultsBuffer();

    // check to see if we have a list of required symbols
    ResultWithDescription<ISymbolSet> rtn = requiredSymbolValidator.validateContextObject(template, initialSymbolSet);
    ISymbolSet updatedSymbolSet = rtn.getResult();
    resultsBuffer.appendBuffer(rtn.getResultsBuffer());

    ContextObjectValidator.ContextObjectValidationResult contextObjectValidationResult = contextObjectValidator.validateContextObject(template, updatedSymbolSet);
    Set<String> contextObjects = contextObjectValidationResult.getContextObjects();
    resultsBuffer.appendBuffer(contextObjectValidationResult.getResultsBuffer());
    updatedSymbolSet = contextObjectValidationResult.getResult().getFirst(); // we keep the set from the last calculated result

    // The context object names go in as the unused set. Form field validation removes the ones
    // fields reference and warns on the rest.
    ResultsBuffer formFieldsValidationResult = formFieldsValidator.validateFormFields(template, contextObjects, updatedSymbolSet);
    resultsBuffer.appendBuffer(formFieldsValidationResult);

    return resultsBuffer;
  }
}
