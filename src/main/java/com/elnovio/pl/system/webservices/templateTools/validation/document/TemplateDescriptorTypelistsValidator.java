/*
 * Checks the template type against the DocumentType typelist and the template's "section" metadata
 * property against DocumentSection. The public method writes a heading and nests one level. It
 * runs both checks into one buffer in that order and then closes the level. Null or empty values
 * are skipped, and a code that the typelist does not know adds an error with the field label and
 * the value.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import gw.api.locale.DisplayKey;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.util.concurrent.LockingLazyVar;

import org.apache.commons.lang.StringUtils;

import typekey.DocumentSection;
import typekey.DocumentType;

class TemplateDescriptorTypelistsValidator {

  static final LockingLazyVar<String> VALIDATING_MISC_STRING = new LockingLazyVar<String>() {
    public String init() {
      return DisplayKey.get("DocumentTemplate.ValidatingMisc");
    }
  };

  static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> DOC_TYPE_VALIDATION_FAILED_TEMPLATE = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.DocTypeValidationFailed");
    }
  };

  static final LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey> SECTION_TYPE_VALIDATION_FAILED_TEMPLATE = new LockingLazyVar<com.elnovio.pl.system.locale.DisplayKey>() {
    public com.elnovio.pl.system.locale.DisplayKey init() {
      return new com.elnovio.pl.system.locale.DisplayKey("DocumentTemplate.SectionTypeValidationFailed");
    }
  };

  static final String TYPE_FIELD_NAME = "type";
  /**
   * This value serves both as the metadata property key to read and as the field label in the
   * error message.
   */
  static final String SECTION_PROPERTY_VALUE = "section";

  ITypes types = new ITypesImpl();

  public ResultsBuffer validateTemplateDescriptorTypelists(IDocumentTemplateDescriptor template) {
    ResultsBuffer results = new ResultsBuffer();
    results.appendLine(VALIDATING_MISC_STRING.get());
    results.pushLevel();
    validateDocumentType(template.getTemplateType(), TYPE_FIELD_NAME, results);
    validateSectionType(template.getMetadataPropertyValue(SECTION_PROPERTY_VALUE), SECTION_PROPERTY_VALUE, results);
    results.popLevel();

    return results;
  }

  private void validateDocumentType(String documentType, String fieldName, ResultsBuffer results) {
    if (!StringUtils.isEmpty(documentType)) {
      DocumentType documentTypeKey = types.getDocumentType(documentType);
      if (documentTypeKey == null) {
        results.appendError(DisplayKey.get(DOC_TYPE_VALIDATION_FAILED_TEMPLATE.get().getTag(), fieldName, documentType));
      }
    }
  }

  /**
   * The metadata value is an Object, so it is turned into text with toString for the lookup. A
   * null value stays null and is skipped like an empty code. The error message receives the
   * original object, not the string.
   */
  private void validateSectionType(Object section, String fieldName, ResultsBuffer results) {
    String sectionCode = null;
    if (section != null) {
      sectionCode = section.toString();
    }
    if (!StringUtils.isEmpty(sectionCode)) {
      DocumentSection sectionTypeKey = types.getDocumentSection(sectionCode);
      if (sectionTypeKey == null) {
        results.appendError(DisplayKey.get(SECTION_TYPE_VALIDATION_FAILED_TEMPLATE.get().getTag(), fieldName, section));
      }
    }
  }
}
