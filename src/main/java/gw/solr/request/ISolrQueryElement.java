/*
 * Contract for one query-tree node that appends its text to a given builder and exposes its child
 * nodes.
 */
package gw.solr.request;

import gw.lang.reflect.gs.IGosuClassObject;

import java.util.List;

import manifold.internal.runtime.Bootstrap;

public interface ISolrQueryElement extends IGosuClassObject {

  boolean begin$ = begin$();

  static boolean begin$() {
    Bootstrap.init();
    return true;
  }

  public StringBuilder toString(StringBuilder sb);

  public List<ISolrQueryElement> children();
}
