/*
 * Lets a Gosu block map each row of a query result: transformQueryRow wraps the result in a
 * TransformingResultSet and gives it the block adapted to a java.util.function.Function. The
 * static blocks run Bootstrap.init when each class loads.
 */
package gw.api.database;

import com.elnovio.pl.system.database.impl.TransformingResultSet;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IBlock;
import gw.lang.function.IFunction1;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bean;

import java.util.function.Function;

import manifold.internal.runtime.Bootstrap;

public class GWIQueryResultOfQueryRowEnhancement<QT extends Bean> {

  private static IQueryResult ENHANCED$TYPE;
  LazyTypeResolver typeparam$QT;
  
  static {
    Bootstrap.init();
  }

  /**
   * A null block is passed on as a null function rather than wrapped.
   */
  public static IQueryResult transformQueryRow(IQueryResult queryResult, LazyTypeResolver qtTypeResolver, LazyTypeResolver tTypeResolver, IFunction1 f) {
    return new TransformingResultSet<>(queryResult, f == null ? null : new ProxyFor_8585201913422017563(f));
  }

  // Adapts a Gosu block to java.util.function.Function
  public static class ProxyFor_8585201913422017563 implements Function<QueryRow<?>, Object>, IGosuClassObject {
    final IBlock _block;
    final static String $REDRUM;

    static {
      Bootstrap.init();
      $REDRUM = "java.util.function.Function<gw.api.database.QueryRow<java.lang.Object>, java.lang.Object>";
    }

    public ProxyFor_8585201913422017563(IBlock block) {
      _block = block;
    }

    public String toString() {
      return _block.toString();
    }

    /**
     * Passes the row as the block's single argument in a one-element array and returns whatever
     * the block returns.
     */
    public Object apply(QueryRow<?> row) {
      return _block.invokeWithArgs( new QueryRow[]{ row } );
    }

    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }
}
