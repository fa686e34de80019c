package gw.solr.mapper;

import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

/**
 * The search result a query result mapper maps one Solr result document into.
 */
public interface IResultHolder extends IGosuClassObject {
  boolean begin$ = begin$();

  static boolean begin$() {
    Bootstrap.init();
    return true;
  }
}
