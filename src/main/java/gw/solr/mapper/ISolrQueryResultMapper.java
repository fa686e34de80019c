/*
 * Defines two operations over result fields and sort data properties: resolving a sort column to a
 * field name, and mapping the contents of a result holder to an untyped result object.
 */
package gw.solr.mapper;

import gw.lang.reflect.gs.IGosuClassObject;
import gw.xsd.config.solr_search_config.DataProperty;
import gw.xsd.config.solr_search_config.ResultField;

import java.util.List;

import manifold.internal.runtime.Bootstrap;

public interface ISolrQueryResultMapper extends IGosuClassObject {
  boolean begin$ = begin$();

  static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  /**
   * Given a sort column identifier, map it to the actual field.
   */
  String mapSortColumn(List<ResultField> resultFields, List<DataProperty> sortDataProperties, IDataHolder dataHolder);

  /**
   * Receives the same result fields and sort properties as mapSortColumn, plus the holder of the
   * raw query result.
   */
  Object mapQueryResult(List<ResultField> resultFields, List<DataProperty> sortDataProperties, IDataHolder dataHolder, IResultHolder rh);
}
