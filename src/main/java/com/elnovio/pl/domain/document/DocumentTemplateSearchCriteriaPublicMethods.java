package com.elnovio.pl.domain.document;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.DocumentTemplateSearchResults;

import gw.document.SymbolProvider;
import gw.lang.PublishInGosu;

import java.io.Serializable;

import pcf.api.Location;

/**
 * Implementations must be serializable, so any state they hold must be serializable too.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface DocumentTemplateSearchCriteriaPublicMethods extends Serializable
{
  /**
   * Executes this search criteria and returns the matching templates.
   *
   * @param location the location the search is run from
   * @return array of <code>DocumentTemplateSearchResults</code>
   */
  public DocumentTemplateSearchResults[] performSearch(
      Location location);
  /**
   * Overload that runs the same search against a SymbolProvider rather than a page Location.
   */
  public DocumentTemplateSearchResults[] performSearch(
      SymbolProvider symbolProvider);
}
