package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.domain.document.DocumentTemplateSearchResultsBase;
import com.elnovio.pl.domain.document.gen.DocumentTemplateSearchResultsBaseStub;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.InboundFieldValueConverter;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.i18n.ILocale;
import gw.lang.reflect.IPropertyInfo;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;

/**
 * Container to hold the results from the search for document templates. A DocumentTemplateSearchResults instance just
 * contains information about a template - it is an "index" returned from the search.
 * <p>
 * Metadata properties are transfered from the IDocumentTemplateDescriptor plugin implementation into each instance of
 * this class relying on its metadata properties being the same as the metadata properties directly on a
 * DocumentTemplateDescriptor.
 */
public abstract class DocumentTemplateSearchResultsBaseImpl extends DocumentTemplateSearchResultsBaseStub implements
    DocumentTemplateSearchResultsBase {

  /**
   * Used to initialize this entity given a descriptor. For each metadata property named the same as a field/property on
   * this class, that property is initialized to the value from the descriptor (type coercion using the
   * InboundFieldValueConverter)
   *
   * @param descriptor - template descriptor with metadata.
   */
  @Override
  public void populateFromDescriptor(final IDocumentTemplateDescriptor descriptor) {

    // Only metadata names that match a property of this entity type are copied. Any other name is
    // ignored.
    final IEntityType entityType = DocumentTemplateSearchResultsBase.TYPE.get();
    final ILocale locale = descriptor.getLocale();
    // A descriptor without a locale leaves the language unset, and getLocale() then returns null.
    if (locale != null) {
      setLanguage(LanguageType.getTypeKey(locale.getTypeCode()));
    }

    final String[] propNames = descriptor.getMetadataPropertyNames();
    if (propNames != null) {
      for (final String propName : propNames) {
        final IPropertyInfo propInfo = entityType.getTypeInfo().getProperty(propName);
        if (propInfo instanceof IEntityPropInfoInternal) {

          //set the values for the DocumentTemplateSearchResults properties
          Object value = descriptor.getMetadataPropertyValue(propName);
          // String values are converted to the property's type. For name and description, a
          // non-string value is replaced by the descriptor's getName()/getDescription(). Other
          // non-string values, including null, are set as they are.
          if (value instanceof String) {
            value = InboundFieldValueConverter.convertStringValueToObjectValue(propInfo, (String) value);
          }
          else {
            if (propName.equals("name")) {
              value = descriptor.getName();
            }
            else if (propName.equals("description")) {
              value = descriptor.getDescription();
            }
          }
          setFieldValue((IEntityPropertyInfo) propInfo, value);
        }
      }
    }
  }

  @Override
  public GWLocale getLocale() {
    GWLocale locale = null;
    if (getLanguage() != null) {
      // A null language gives a null locale.
      locale = GWLocale.parseLocaleCode(getLanguage().getCode());
    }
    return locale;
  }

  /**
   * From the information in this entity (ie based on the values found in this entity and used as search criteria), find
   * and load the descriptor from the IDocumentTemplateSource plugin.
   *
   * @return The DocumentTemplateDescriptor associated with this entity.
   */
  @Override
  public IDocumentTemplateDescriptor loadDescriptor() {

    final IDocumentTemplateSource templateSource = PLDependencies.getPluginConfig().getPlugin(IDocumentTemplateSource.class);
    // The template is fetched by template ID and by the locale derived from language, which may be
    // null.
    return templateSource.getDocumentTemplate(getTemplateID(), getLocale());
  }
}
