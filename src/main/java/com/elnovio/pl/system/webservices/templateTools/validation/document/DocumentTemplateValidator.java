/*
 * Checks document templates held by the IDocumentTemplateSource plugin, either every template or
 * one chosen by ID. Each public method wraps its work in an Executable, and execute runs it only
 * after the plugin has been found, using one buffer for the whole run. For each template, a
 * default symbol set is built from its "requiredsymbols" metadata, and validateOneTemplate then
 * runs the existence, symbol set, script, permission and typelist checks in a fixed order.
 * Anything thrown while one template is checked is caught and logged as an error, so in the
 * all-templates case the remaining templates are still checked.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.webservices.templateTools.DefaultSymbolSetProvider;
import com.elnovio.pl.system.webservices.templateTools.SymbolSetProvider;

import gw.api.locale.DisplayKey;
import gw.i18n.ILocale;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.DocumentTemplateUtil;

import java.util.Collections;

public class DocumentTemplateValidator {
  private final TemplateDescriptorScriptValidator descriptorScriptValidator = new TemplateDescriptorScriptValidator();
  private final TemplateDescriptorPermissionsValidator descriptorPermissionsValidator = new TemplateDescriptorPermissionsValidator();
  private final TemplateDescriptorTypelistsValidator descriptorTypelistsValidator = new TemplateDescriptorTypelistsValidator();
  private final TemplateExistenceValidator templateExistenceValidator = new TemplateExistenceValidator();

  @FunctionalInterface
  private interface Executable {
    void call(IDocumentTemplateSource templateSource, ResultsBuffer results);
  }


  /**
   * On a PluginException, the message is added as a plain line rather than an error, and null is
   * returned, which makes execute skip validation.
   */
  private IDocumentTemplateSource getPlugin(ResultsBuffer results) {
    IDocumentTemplateSource templateSource = null;
    try {
      templateSource = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
    } catch (PluginException e) {
      results.appendLine(DisplayKey.get("DocumentTemplate.SourceRetrievalException") + e.getMessage());
    }
    return templateSource;
  }

  /**
   * The Executable writes into the same buffer that may already hold the plugin lookup message, so
   * the caller gets one combined log.
   */
  private ResultsBuffer execute(Executable executable) {
    ResultsBuffer results = new ResultsBuffer();
    IDocumentTemplateSource templateSource = getPlugin(results);
    if (templateSource != null) {
      executable.call(templateSource, results);
    }
    return results;
  }

  public ResultsBuffer validateAllDocumentTemplates(ILocale locale) {
    Executable executable = (templateSource, results) -> {
      // The returned array's length is reported first; a zero-length array gives just that line
      // and no further output.
      IDocumentTemplateDescriptor[] templates = templateSource.getDocumentTemplates(null, Collections.EMPTY_MAP, -1);
      results.appendLine(DisplayKey.get("DocumentTemplate.FoundNTemplates", templates.length));
      for (IDocumentTemplateDescriptor template : templates) {
        // Every template pushes a level, sets its ID as the error context, and later undoes both;
        // the catch below does not rethrow, so this pairing holds even when a check fails.
        results.pushLevel();
        results.appendLine(DisplayKey.get("DocumentTemplate.ValidatingDescriptor", template.getTemplateId()));
        results.setErrorContext(template.getTemplateId());
        // Building the symbol set from the metadata happens inside the try as well, so a failure
        // while reading "requiredsymbols" is reported for this template instead of ending the
        // loop.
        try {
          validateOneTemplate(
                  templateSource,
                  template,
                  results,
                  locale,
                  new SymbolSetProvider(
                          DocumentTemplateUtil.validateRequiredSymbols((String)template.getMetadataPropertyValue("requiredsymbols")))
                          .createDefaultSymbolSet());
        } catch (Throwable t) {
          // Throwable covers Errors as well as exceptions, and the loop goes on to the next
          // template.
          results.addError("On " + template.getTemplateId() + ": " + t.getMessage());
        }
        results.unsetErrorContext();
        results.popLevel();
        // A blank line separates one template's block from the next.
        results.appendLine();
      }
    };
    return execute(executable);
  }

  public ResultsBuffer validateTemplate(String templateID, ILocale locale) {
    Executable executable = (templateSource, results) -> {
      results.appendLine(DisplayKey.get("DocumentTemplate.LookingForDescriptor", templateID));
      IDocumentTemplateDescriptor template = templateSource.getDocumentTemplate(templateID, locale);
      // A template that cannot be loaded gets one error and no further checks.
      if (template == null) {
        results.appendError(DisplayKey.get("DocumentTemplate.CouldntLoadDescriptor"));
      } else {
        try {
          validateOneTemplate(
                  templateSource,
                  template,
                  results,
                  locale,
                  new SymbolSetProvider(
                          DocumentTemplateUtil.validateRequiredSymbols((String)template.getMetadataPropertyValue("requiredsymbols")))
                          .createDefaultSymbolSet());
        } catch (Throwable t) {
          results.addError("On " + template.getTemplateId() + ": " + t.getMessage());
        }
      }
    };
    return execute(executable);
  }

  /**
   * Each check appends its own buffer to results, so messages appear in the order the checks run.
   */
  private void validateOneTemplate(
          IDocumentTemplateSource templateSource,
          IDocumentTemplateDescriptor template,
          ResultsBuffer results,
          ILocale locale,
          DefaultSymbolSetProvider.SymbolSetCreationResult defaultSymbolSetCreationResult) {
    // Check that the template exists
    results.appendBuffer(templateExistenceValidator.validateIfTemplateExists(templateSource, template, locale));

    // Append the results of the symbol set creation.  This is always done,
    // even when reading in the symbol set fails
    results.appendBuffer(defaultSymbolSetCreationResult.getResultsBuffer());
    // Validation the descriptor Gosu script
    // the script needs the symbol set from the previous step
    results.appendBuffer(validateDescriptorScript(template, defaultSymbolSetCreationResult));

    // Validate the download and security permissions for context objects and expressions
    results.appendBuffer(descriptorPermissionsValidator.validateTemplateDescriptorPermissions(template));
    // Validate typelists
    results.appendBuffer(descriptorTypelistsValidator.validateTemplateDescriptorTypelists(template));

  }

  /**
   * Validates the descriptor Gosu script for the given template.
   *
   * @param templateDescriptor             the template descriptor to validate
   * @param defaultSymbolSetCreationResult the result of creating the symbol set used for validation
   * @return buffer with all validation messages
   */
  public ResultsBuffer validateDescriptorScript(IDocumentTemplateDescriptor templateDescriptor, DefaultSymbolSetProvider.SymbolSetCreationResult defaultSymbolSetCreationResult) {
    // Only the symbol set is passed on; the creation messages were already appended by
    // validateOneTemplate.
    return descriptorScriptValidator.validateTemplateDescriptorScript(templateDescriptor, defaultSymbolSetCreationResult.getSymbolSet());

  }
}
