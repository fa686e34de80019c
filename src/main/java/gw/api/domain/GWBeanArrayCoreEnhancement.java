/*
 * Static enhancement helper that exposes a KeyableBean array as a query result.
 */
package gw.api.domain;

import com.elnovio.pl.system.database.impl.ListQueryProcessor;

import entity.KeyableBean;

import gw.api.database.IQueryBeanResult;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.GosuClassPathThing;

@SuppressWarnings("unused")
public class GWBeanArrayCoreEnhancement<T extends KeyableBean> {

  private static KeyableBean[] ENHANCED$TYPE;

  LazyTypeResolver typeparam$T;

  static {
    GosuClassPathThing.init();
  }

  public static IQueryBeanResult asQuery(KeyableBean[] that, LazyTypeResolver typeResolver) {
    // The array and the element type taken from the resolver are wrapped in a ListQueryProcessor,
    // which is returned as the IQueryBeanResult.
    return new ListQueryProcessor<>(that, typeResolver.get());
  }

}
