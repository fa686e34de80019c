/*
 * Template search criteria that can be serialized and run in three ways, chosen by argument type:
 * a Location gives result wrappers, while a set of property names or a SymbolProvider gives raw
 * template descriptors.
 */
package com.elnovio.pl.domain.document;

import com.elnovio.pl.web.navigation.Location;

import gw.document.SymbolProvider;
import gw.entity.IEntityPropertyInfo;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

@gw.lang.PublishInGosu()
public interface DocumentTemplateSearchCriteriaBase extends com.elnovio.pl.domain.document.gen.DocumentTemplateSearchCriteriaBaseStubI, Serializable
{

  /**
   * Converts the search criteria from this object into the map of search criteria values for
   * each criteria name.
   */
  public Map<String,String> convertCriteriaToMap(Set<IEntityPropertyInfo> entityPropertyNames);

  /**
   * Unlike the other two overloads, this returns wrapper objects rather than descriptors.
   */
  @gw.lang.Scriptable
  public DocumentTemplateSearchResultsBase[] performSearch(Location location);

  @gw.lang.Scriptable
  public IDocumentTemplateDescriptor[] performSearch(Set<String> entityPropertyNames);

  @gw.lang.Scriptable
  public IDocumentTemplateDescriptor[] performSearch(SymbolProvider symbolProvider);

}
