package gw.solr.mapper;

import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.xsd.config.solr_search_config.DataProperty;

import manifold.internal.runtime.Bootstrap;

/**
 * The raw data a document or a search is built from, as the mappers see it.
 */
public interface IDataHolder extends IGosuClassObject {
  boolean begin$ = begin$();

  static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  /**
   * The value the data property's path (or, without a path, its property) names, converted to the
   * type the resolver gives. A path that runs through a collection gives the list of the values.
   */
  Object lookup(LazyTypeResolver type, DataProperty dataProperty);
}
