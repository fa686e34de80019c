/*
 * Gives a document template search result one Gosu-published operation, loadDescriptor, which
 * returns an IDocumentTemplateDescriptor for that result.
 */
package com.elnovio.pl.domain.document;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;
import gw.plugin.document.IDocumentTemplateDescriptor;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface DocumentTemplateSearchResultsPublicMethods
{
  public IDocumentTemplateDescriptor loadDescriptor();
}
