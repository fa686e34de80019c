/*
 * Turns the value behind a document-template picker into the text it shows.
 * getCurrentValueAsString prefers a value already submitted in the request and otherwise converts
 * the model value through convertValueToString. That method accepts a search result, a template id
 * string, a template descriptor or null. A template id is resolved by looking the template up
 * through the IDocumentTemplateSource plugin each time it is converted.
 */
package com.elnovio.pl.web.document;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.value.BasePickerValueWidget;
import com.elnovio.pl.web.value.BasePickerValueWidgetConfig;

import entity.DocumentTemplateSearchResults;

import gw.api.locale.DisplayKey;
import gw.pl.logging.LoggerCategory;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

public class DocumentTemplatePickerWidget<T extends BasePickerValueWidgetConfig> extends BasePickerValueWidget<T> {

  public DocumentTemplatePickerWidget(T config) {
    super(config);
  }
  
  public String getCurrentValueAsString() {
    // A value from the request is returned as submitted, without conversion, so what the user sent
    // wins over the model.
    if (isValueFromRequestSet()) {
      return getValueFromRequest();
    }
    else {
      Object modelValue = getModelValue();
      return convertValueToString(modelValue);
    }
  }
  
  @Override
  public String convertValueToString(Object value) {
    if (value instanceof DocumentTemplateSearchResults) {
      DocumentTemplateSearchResults modelValue = (DocumentTemplateSearchResults) value;
      return modelValue.getName();
    }
    else if (value instanceof String) {
      // A string is taken to be a template id, and the plugin is fetched anew on every such
      // conversion.
      IDocumentTemplateSource docTemplateSource = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
      String templateId = (String) value;
      try {
        IDocumentTemplateDescriptor docTemplateDescriptor = docTemplateSource.getDocumentTemplate(templateId);
        if (docTemplateDescriptor != null) {
          return docTemplateDescriptor.getName(null);
        }
        else {
          // An unknown id falls back to the id itself after a warning, so id "abc" with no
          // matching template displays as "abc".
          LoggerCategory.CONFIG.warn(DisplayKey.get("Java.Document.Template.Source.Template.Not.Found", templateId));
          return templateId;
        }
      }
      catch (Exception e) {
        // Any exception during lookup, unlike a missing template, yields an empty string rather
        // than the id.
        LoggerCategory.CONFIG.warn(DisplayKey.get("Java.Document.Template.Source.Template.Retrieval.Exception", templateId, e.getLocalizedMessage()));
        return "";
      }
    }
    else if (value instanceof IDocumentTemplateDescriptor) {
      return ((IDocumentTemplateDescriptor)value).getName();
    }
    else {
      // Null is the only other expected input; with assertions off, any other type also falls
      // through to an empty string.
      assert value == null : "The model value for DocumentTemplatePickerWidget should always either be a DocumentTemplateSearchResultsBase or a String";
      return "";
    }
  }
}
