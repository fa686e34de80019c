package com.elnovio.pl.system.custom.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.custom.SearchResult;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * This entity extends SubtypeBean as well as VersionableBean, which is what gives SearchResultStub
 * its Subtype accessors.
 */
@EntityName(name = "entity.SearchResult")
public interface SearchResultStubI
    extends SubtypeBean, VersionableBean
{
  /**
   * TYPE must stay above the property caches that take it, because interface fields initialize in
   * textual order.
   */
  EntityIntrinsicTypeReference<SearchResult> TYPE
    = new EntityIntrinsicTypeReference<SearchResult>("entity.SearchResult");

  /**
   * Every property name string here must match a property on entity.SearchResult.
   */
  ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  // Properties cache for this type
  /**
   * Property info for property "ResultsCapped"
   */
  ColumnPropertyInfoCache RESULTSCAPPED_PROP = new ColumnPropertyInfoCache(TYPE, "ResultsCapped");

  /**
   * Property info for property "UncappedResultCount"
   */
  ColumnPropertyInfoCache UNCAPPEDRESULTCOUNT_PROP = new ColumnPropertyInfoCache(
      TYPE, "UncappedResultCount");

  /**
   * @return The value of the "ResultsCapped" property
   */
  public Boolean isResultsCapped();

  /**
   * @param value New value for "ResultsCapped"
   */
  public void setResultsCapped(
      Boolean value);

  /**
   * @return The value of the "UncappedResultCount" property
   */
  public Integer getUncappedResultCount();

  /**
   * @param value New value for "UncappedResultCount"
   */
  public void setUncappedResultCount(
      Integer value);
}
