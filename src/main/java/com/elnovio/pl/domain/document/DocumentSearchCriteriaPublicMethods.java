/*
 * Gives a document search criteria entity one Gosu-published operation: run the search and return
 * the matches as a query bean result.
 */
package com.elnovio.pl.domain.document;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface DocumentSearchCriteriaPublicMethods
{
  public IQueryBeanResult performSearch();
}
