/*
 * Defines one generic operation that maps configured query data properties, read through a data
 * holder, to a query value of type T.
 */
package gw.solr.mapper;

import gw.lang.reflect.gs.IGosuClassObject;
import gw.xsd.config.solr_search_config.DataProperty;

import java.util.List;

import manifold.internal.runtime.Bootstrap;

public interface ISolrQueryMapper<T> extends IGosuClassObject {
  boolean begin$ = begin$();

  static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  T mapQuery(List<DataProperty> queryDataProperties, IDataHolder dataHolder);
}
