/*
 * Serves template tool calls: validating document, email and note templates, listing each kind of
 * template, and importing form fields from CSV contents. Document validation uses one validator
 * held in a field. Email and note validators are built on every call from a factory and a setup
 * block made from the caller's name/type pairs. Overloads without a locale use the default
 * language. Listing fetches the template source from the provider and reports a PluginException as
 * an error line instead of throwing. Every method except the import returns the text of a
 * ResultsBuffer.
 */
package com.elnovio.pl.system.webservices.templateTools;

import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.webservices.templateTools.dataImport.CSVFormFieldsImporter;
import com.elnovio.pl.system.webservices.templateTools.dataImport.TemplateImporter;
import com.elnovio.pl.system.webservices.templateTools.validation.DefaultTemplateSetupBlock;
import com.elnovio.pl.system.webservices.templateTools.validation.document.DocumentTemplateValidator;
import com.elnovio.pl.system.webservices.templateTools.validation.email.EmailTemplateValidator;
import com.elnovio.pl.system.webservices.templateTools.validation.email.EmailTemplateValidatorFactory;
import com.elnovio.pl.system.webservices.templateTools.validation.note.NoteTemplateValidator;
import com.elnovio.pl.system.webservices.templateTools.validation.note.NoteTemplateValidatorFactory;

import gw.api.util.LocaleUtil;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.templateTools.TemplateImportResults;
import gw.api.webservice.templateTools.validation.NameTypePair;
import gw.i18n.ILocale;
import gw.pl.util.ResultsBuffer;
import gw.plugin.ISimpleTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.email.IEmailTemplateSource;
import gw.plugin.note.INoteTemplateSource;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

/**
 * Tooling implementing basic template utilities such as listing templates and the like.
 */
public abstract class TemplateToolsImpl implements ITemplateToolsBaseAPI {
  /**
   * MessageFormat fills {0} with the template count and formats it as a number with locale
   * grouping, so 1234 appears as 1,234 in an English locale.
   */
  static final String FOUND_DOCUMENT_MESSAGE_TEMPLATE = "Found {0} document templates. Templates (format: id (name)):";
  static final String FOUND_MESSAGE_TEMPLATE = "Found {0} templates. Templates (format: file name (name)):";
  /**
   * Followed directly by the PluginException's message.
   */
  static final String EXCEPTION_ON_LIST_TEMPLATE_MESSAGE = "Exception encountered while attempting to retrieve template list: ";
  /**
   * These collaborators are package-private fields assigned per instance; the document validator
   * is reused across calls, while the factories produce new email and note validators each time.
   */
  TemplateImporter templateImporter = new TemplateImporter();
  TemplateSourceProvider templateSourceProvider = new TemplateSourceProvider();
  EmailTemplateValidatorFactory emailTemplateValidatorFactory = new EmailTemplateValidatorFactory();
  NoteTemplateValidatorFactory noteTemplateValidatorFactory = new NoteTemplateValidatorFactory();
  DocumentTemplateValidator documentTemplateValidator = new DocumentTemplateValidator();

  protected TemplateToolsImpl() {
  }

  /**
   * Returns a new provider on each call; protected so a subclass can supply a different one.
   */
  protected DefaultSymbolSetProvider createDefaultSymbolSetProvider() {
    return new DefaultSymbolSetProvider();
  }

  /**
   * Validates a document template.
   *
   * @param templateID a template id denoting a document template
   * @return the result of the validation test
   */
  public String validateTemplate(String templateID) throws SOAPException {
    // Alias for validateDocumentTemplate, using the default language.
    return validateDocumentTemplate(templateID);
  }

  public String validateDocumentTemplate(String templateId) throws SOAPException {
    // Same as the locale overload below, with the default language filled in.
    return documentTemplateValidator.validateTemplate(templateId, getDefaultLanguage()).getResults();
  }

  public String validateDocumentTemplate(String templateId, ILocale locale) {
    return documentTemplateValidator.validateTemplate(templateId, locale).getResults();
  }

  /**
   * Validates all document templates
   *
   * @return the result of the validation test
   */
  public String validateAllTemplates() throws SOAPException {
    // Alias for validateAllDocumentTemplates, using the default language.
    return validateAllDocumentTemplates();
  }

  public String validateAllDocumentTemplates() throws SOAPException {
    return documentTemplateValidator.validateAllDocumentTemplates(getDefaultLanguage()).getResults();
  }

  public String validateAllDocumentTemplates(ILocale locale) {
    return documentTemplateValidator.validateAllDocumentTemplates(locale).getResults();
  }

  public String validateAllEmailTemplates(List<NameTypePair> beansByNameMap) throws SOAPException {
    // A new validator is built for each call, so the name/type pairs apply only to this
    // validation.
    EmailTemplateValidator validator = createEmailTemplateValidator(beansByNameMap);
    ResultsBuffer resultsBuffer = validator.validateAllTemplates(getDefaultLanguage());
    return resultsBuffer.getResults();
  }

  public String validateAllEmailTemplates(List<NameTypePair> beansByNameMap, ILocale locale) throws SOAPException {
    EmailTemplateValidator validator = createEmailTemplateValidator(beansByNameMap);
    ResultsBuffer resultsBuffer = validator.validateAllTemplates(locale);
    return resultsBuffer.getResults();
  }

  public String validateEmailTemplate(String templateFileName, List<NameTypePair> beansByNameMap) {
    // The email validator takes the locale first and the file name second, the reverse of this
    // method's parameters.
    return createEmailTemplateValidator(beansByNameMap).validateTemplate(getDefaultLanguage(), templateFileName).getResults();
  }

  public String validateEmailTemplate(String templateFileName, List<NameTypePair> beansByNameMap, ILocale locale){
    return createEmailTemplateValidator(beansByNameMap).validateTemplate(locale, templateFileName).getResults();
  }

  public String validateAllNoteTemplates(List<NameTypePair> params) throws SOAPException {
    NoteTemplateValidator validator = createNoteTemplateValidator(params);
    ResultsBuffer resultsBuffer = validator.validateAllTemplates(getDefaultLanguage());
    return resultsBuffer.getResults();
  }

  public String validateAllNoteTemplates(List<NameTypePair> params, ILocale locale) throws SOAPException {
    NoteTemplateValidator validator = createNoteTemplateValidator(params);
    ResultsBuffer resultsBuffer = validator.validateAllTemplates(locale);
    return resultsBuffer.getResults();
  }

  public String validateNoteTemplate(String templateName, List<NameTypePair> params, ILocale locale) {
    return createNoteTemplateValidator(params).validateTemplate(locale, templateName).getResults();
  }

  public String validateNoteTemplate(String templateName, List<NameTypePair> params) {
    // Delegates to the locale overload, whereas the email variants call the validator directly.
    return validateNoteTemplate(templateName, params, getDefaultLanguage());
  }

  @SuppressWarnings("rawtypes")
  private EmailTemplateValidator createEmailTemplateValidator(List<NameTypePair> params) {
    // Both email and note validators get their setup block from createTemplateSetupBlock, so
    // overriding that method changes both.
    return emailTemplateValidatorFactory.createEmailTemplateValidator(createTemplateSetupBlock(params));
  }
  
  private NoteTemplateValidator createNoteTemplateValidator(List<NameTypePair> beanByNameMap) {
    return noteTemplateValidatorFactory.createNoteTemplateValidator(createTemplateSetupBlock(beanByNameMap));
  }


  /**
   * Read on every call rather than cached, so each validation uses the default language current at
   * that moment.
   */
  ILocale getDefaultLanguage() {
    return LocaleUtil.getDefaultLanguage();
  }


  /*****************************************************************************\
   *                                                                           *
   *                              Template Listing                             *
   *                                                                           *
  \*****************************************************************************/

  public String listTemplates() throws SOAPException {
    // Alias for listDocumentTemplates.
    return listDocumentTemplates();
  }

  public String listDocumentTemplates() {
    ResultsBuffer results = new ResultsBuffer();
    IDocumentTemplateSource templateSource;
    try {
      // If the source cannot be obtained, the error line becomes the whole output and the listing
      // stops here.
      templateSource = templateSourceProvider.getDocumentTemplateSource();
    } catch (PluginException e) {
      results.appendError(EXCEPTION_ON_LIST_TEMPLATE_MESSAGE + e.getMessage());
      return results.getResults();
    }
    // Every descriptor returned is listed; an empty array produces only the header with a count of
    // 0.
    IDocumentTemplateDescriptor[] templates = templateSource.getDocumentTemplates(null, Collections.<String, Object>emptyMap(), -1);

    results.appendLine(MessageFormat.format(FOUND_DOCUMENT_MESSAGE_TEMPLATE, templates.length));
    for (IDocumentTemplateDescriptor template : templates) {
      // Each entry is indented two spaces and shows the template id, then the name, e.g. "  T1
      // (Letter)".
      results.appendLine("  " + template.getTemplateId() + " (" + template.getName(null) + ")");
    }
    return results.getResults();
  }

  public String listEmailTemplates() throws SOAPException {
    IEmailTemplateSource templateSource;
    try {
      templateSource = templateSourceProvider.getEmailTemplateSource();
    } catch (PluginException e) {
      ResultsBuffer results = new ResultsBuffer();
      results.appendError(EXCEPTION_ON_LIST_TEMPLATE_MESSAGE + e.getMessage());
      return results.getResults();
    }
    // Email and note listings share createResultMessage, which shows file names rather than
    // template ids.
    return createResultMessage(templateSource.getEmailTemplates(null, Collections.<String, Object>emptyMap()));
  }

  /**
   * The header uses the generic message, so two templates give "Found 2 templates. ..." followed
   * by one line per template.
   */
  private String createResultMessage(ISimpleTemplateDescriptor[] templates) {
    ResultsBuffer results = new ResultsBuffer();
    results.appendLine(MessageFormat.format(FOUND_MESSAGE_TEMPLATE, templates.length));
    for (ISimpleTemplateDescriptor template : templates) {
      // For example, "  a.txt (A)" for a template with file name a.txt and name A.
      results.appendLine("  " + template.getFilename() + " (" + template.getName() + ")");
    }
    return results.getResults();
  }

  public String listNoteTemplates() throws SOAPException {
    INoteTemplateSource templateSource;
    try {
      templateSource = templateSourceProvider.getNoteTemplateSource();
    } catch (PluginException e) {
      ResultsBuffer results = new ResultsBuffer();
      results.appendError(EXCEPTION_ON_LIST_TEMPLATE_MESSAGE + e.getMessage());
      return results.getResults();
    }
    return createResultMessage(templateSource.getNoteTemplates(null, Collections.<String, Object>emptyMap()));
  }

  public TemplateImportResults importFormFields(String contextObjectFileContents, String fieldGroupFileContents, String fieldFileContents, String descriptorFileContents) {
    // The builder gathers the four CSV file contents, and the importer then produces the results
    // from them.
    CSVFormFieldsImporter csvFormFieldsImporter = new CSVFormFieldsImporter.Builder()
            .contextObjectFileContents(contextObjectFileContents)
            .fieldGroupFileContents(fieldGroupFileContents)
            .fieldFileContents(fieldFileContents)
            .descriptorFileContents(descriptorFileContents)
            .build();

    return templateImporter.importResults(csvFormFieldsImporter);
  }

  /**
   * Protected hook that builds the setup block used by both the email and note validators from the
   * caller's name/type pairs.
   */
  protected DefaultTemplateSetupBlock createTemplateSetupBlock(List<NameTypePair> params) {
    return new DefaultTemplateSetupBlock(params);
  }
}
