package com.elnovio.pl.system.webservices.templateTools.validation;

import com.elnovio.pl.system.integration.plugins.PluginException;

import gw.document.TemplatePluginUtils;
import gw.i18n.ILocale;
import gw.pl.util.ResultsBuffer;
import gw.plugin.ISimpleTemplateDescriptor;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Validates simple (email or note) templates by resolving their subject and body with the symbols
 * the setup block declares. A template that fails to resolve is reported as an error; failures go
 * into the returned buffer instead of being thrown.
 */
public abstract class SimpleTemplateValidator<T extends ISimpleTemplateDescriptor> {
  static final String EXCEPTION_ON_TEMPLATE_SOURCE_MESSAGE = "Exception encountered while attempting to retrieve the template source: ";

  private final TemplatePluginUtils.TemplateSetupBlock setupBlock;

  protected SimpleTemplateValidator(TemplatePluginUtils.TemplateSetupBlock setupBlock) {
    this.setupBlock = setupBlock;
  }

  /** All templates of the source plugin for the locale. */
  protected abstract T[] getTemplates(ILocale locale) throws PluginException;

  /** The template of this file name for the locale, or null. */
  protected abstract T getTemplate(ILocale locale, String templateFileName) throws PluginException;

  protected abstract String getSubject(T template);

  protected abstract String getBody(T template);

  public ResultsBuffer validateAllTemplates(ILocale locale) {
    ResultsBuffer results = new ResultsBuffer();
    T[] templates;
    try {
      templates = getTemplates(locale);
    } catch (PluginException e) {
      results.appendError(EXCEPTION_ON_TEMPLATE_SOURCE_MESSAGE + e.getMessage());
      return results;
    }
    results.appendLine("Found " + templates.length + " templates.");
    for (T template : templates) {
      validate(template, locale, results);
    }
    return results;
  }

  public ResultsBuffer validateTemplate(ILocale locale, String templateFileName) {
    ResultsBuffer results = new ResultsBuffer();
    T template;
    try {
      template = getTemplate(locale, templateFileName);
    } catch (PluginException e) {
      results.appendError(EXCEPTION_ON_TEMPLATE_SOURCE_MESSAGE + e.getMessage());
      return results;
    }
    if (template == null) {
      results.appendError("Could not find template: " + templateFileName);
      return results;
    }
    validate(template, locale, results);
    return results;
  }

  private void validate(T template, ILocale locale, ResultsBuffer results) {
    results.appendLine("Validating template: " + template.getFilename() + " (" + template.getName() + ")");
    results.pushLevel();
    results.setErrorContext(template.getFilename());
    try {
      // Templates without a subject are resolved by their body alone.
      List<Reader> sources = new ArrayList<Reader>();
      if (getSubject(template) != null) {
        sources.add(new StringReader(getSubject(template)));
      }
      sources.add(new StringReader(getBody(template)));
      TemplatePluginUtils.resolveTemplates(locale, sources.toArray(new Reader[sources.size()]), setupBlock, result -> { });
      results.appendLine("Template resolved.");
    } catch (Exception e) {
      results.appendError("Template could not be resolved: " + e.getMessage());
    } finally {
      results.unsetErrorContext();
      results.popLevel();
    }
  }
}
