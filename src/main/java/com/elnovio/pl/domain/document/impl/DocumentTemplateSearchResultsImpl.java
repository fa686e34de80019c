/*
 * Fills and reads DocumentTemplateSearchResults beans from template descriptors.
 * populateFromDescriptor copies the descriptor's locale into Language and copies onto the bean
 * each metadata property that names an entity property. getLocale turns Language back into a
 * GWLocale. loadDescriptor uses that locale with the template ID to fetch the descriptor from
 * IDocumentTemplateSource.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.integration.InboundFieldValueConverter;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.DocumentTemplateSearchResults;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.i18n.ILocale;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

import typekey.LanguageType;

public class DocumentTemplateSearchResultsImpl extends AbstractVersionableBeanProxy implements DocumentTemplateSearchResultsInternalMethods {

  public DocumentTemplateSearchResultsImpl(DocumentTemplateSearchResults owner) {
    super(owner);
  }

  protected DocumentTemplateSearchResults getOwner() {
    return (DocumentTemplateSearchResults) super.getOwner();
  }

  public void populateFromDescriptor(IDocumentTemplateDescriptor template) {
    IEntityType entityType = DocumentTemplateSearchResults.TYPE.get();

    ILocale locale = template.getLocale();
    if (locale != null) {
      // Language is set through the internal methods from the locale's type code. A descriptor
      // with no locale leaves Language untouched.
      InternalMethods.asDocumentTemplateSearchResultsInternal(getOwner()).setLanguage(LanguageType.getTypeKey(locale.getTypeCode()));
    }

    String[] propNames = template.getMetadataPropertyNames();
    if (propNames != null) {
      for (String propName : propNames) {
        // Metadata names with no matching entity property on DocumentTemplateSearchResults are
        // skipped.
        IQueryablePropertyInfo propInfo = entityType.getTypeInfo_Entity().getProperty(propName);
        if (propInfo instanceof IEntityPropertyInfo) {
          Object value = template.getMetadataPropertyValue(propName);
          // String values are converted to the property's type. For non-string values, name and
          // description come from the descriptor's getters, and any other value, null included, is
          // stored as it is.
          if (value instanceof String) {
            value = InboundFieldValueConverter.convertStringValueToObjectValue(propInfo, (String) value);
          } else if (propName.equals("name")) {
            value = template.getName();
          } else if (propName.equals("description")) {
            value = template.getDescription();
          }
          getOwner().setFieldValue((IEntityPropertyInfo)propInfo, value);
        }
      }
    }
  }

  public GWLocale getLocale() {
    GWLocale locale = null;
    // With no language set this returns null, and loadDescriptor passes that null to the plugin as
    // the locale.
    if (getOwner().getLanguage() != null) {
      locale = GWLocale.parseLocaleCode(getOwner().getLanguage().getCode());
    }
    return locale;
  }

  public IDocumentTemplateDescriptor loadDescriptor() {
    IDocumentTemplateSource templateSource = PLDependencies.getPluginConfig().getPlugin(IDocumentTemplateSource.class);
    return templateSource.getDocumentTemplate(getOwner().getTemplateID(), getLocale());
  }
}
