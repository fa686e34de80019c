/*
 * Internal-visibility extension of the public search-result entity methods, marked INTERNAL by its
 * EntityInterface annotation, that adds one method accepting a document template descriptor and
 * one returning a GWLocale.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.document.DocumentTemplateSearchResultsPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.plugin.document.IDocumentTemplateDescriptor;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface DocumentTemplateSearchResultsInternalMethods extends DocumentTemplateSearchResultsPublicMethods {

  public void populateFromDescriptor(IDocumentTemplateDescriptor descriptor);

  public GWLocale getLocale();

}
