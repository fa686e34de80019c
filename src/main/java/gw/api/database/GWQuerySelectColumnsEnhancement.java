/*
 * Builds select columns from persistent paths: path passes a null alias to pathWithAlias, which
 * turns the path into entity property infos and hands them to QuerySelectColumns.
 */
package gw.api.database;

import entity.KeyableBean;

import gw.api.path.PersistentPath;

import manifold.internal.runtime.Bootstrap;

public class GWQuerySelectColumnsEnhancement {
  private static QuerySelectColumns enhancedType;

  static {
    Bootstrap.init();
  }

  public static IQuerySelectColumn path(PersistentPath<KeyableBean, Object> path) { return pathWithAlias(null, path); }

  public static IQuerySelectColumn pathWithAlias(String alias, PersistentPath<KeyableBean, Object> path) {
    return QuerySelectColumns.pathWithAlias(alias, PropertyReferenceResolver.getEntityPropertyInfos(path));
  }


}
