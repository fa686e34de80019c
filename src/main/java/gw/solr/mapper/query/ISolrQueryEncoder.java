/*
 * Defines a single operation that turns a raw string into encoded query text.
 */
package gw.solr.mapper.query;

import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public interface ISolrQueryEncoder extends IGosuClassObject
{
  boolean begin$ = begin$();

  static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  String encode(String value);
}
