/*
 * Exposes a document search result's summaries to Gosu as a Document array, read and replaced
 * through exportable accessors, plus a method that takes one document to add. The remote query
 * executor reads these summaries for each page it fetches.
 */
package com.elnovio.pl.domain.document;

import com.elnovio.commons.entity.type.Exportable;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Document;

import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface DocumentSearchResultPublicMethods
{
  @Exportable
  public Document[] getSummaries();

  @Exportable
  public void setSummaries(Document[] summaries);

  public void addToSummaries(Document document);

}
