/*
 * Builds a query over InstrumentedWorkerTask rows that keeps those whose ProfilerData is not null.
 * The condition is written as a Procedure1, ProfilerDataNotNull. BooleanExpressionProxy wraps it
 * to fit the query's BooleanExpression interface, and the result is handed to the query's or. When
 * executed, the proxy forwards the Restriction it receives to the block. getQuery returns the
 * selected result.
 */
package gw.api.profiler;

import entity.InstrumentedWorkerTask;

import gw.api.database.BooleanExpression;
import gw.api.database.GWISimpleQueryBuilderCoreEnhancement;
import gw.api.database.GWQueryCoreEnhancement;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IBlock;
import gw.lang.function.Procedure1;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class WorkQueueProfilerPageHelper implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  public static IQueryBeanResult<InstrumentedWorkerTask> getQuery() {
    // The entity type is supplied twice: once through a lazy resolver and once resolved directly
    // by name.
    final Query<InstrumentedWorkerTask> q =
            GWQueryCoreEnhancement.make(new LazyTypeResolver(WorkQueueProfilerPageHelper::getInstrumentedWorkerTaskType),
            TypeSystem.getByFullName("entity.InstrumentedWorkerTask", "_default_"));
    // The proxy is the only expression given to or, so the one condition it carries is the
    // ProfilerData check.
    q.or(new BooleanExpressionProxy(new ProfilerDataNotNull()));
    return q.select();
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  // Adapts a block to a BooleanExpression
  public static class BooleanExpressionProxy implements BooleanExpression<InstrumentedWorkerTask>, IGosuClassObject {
    final IBlock _block;
    static final String EXPRESSION_TYPE_NAME;

    static {
      Bootstrap.init();
      EXPRESSION_TYPE_NAME = "gw.api.database.BooleanExpression<entity.InstrumentedWorkerTask>";
    }

    public BooleanExpressionProxy(IBlock block) {_block = block;}
    public String toString() { return _block.toString(); }
    public void execute(Restriction<InstrumentedWorkerTask> arg) {
      // invokeWithArgs takes its arguments as an array, so the single restriction is wrapped in a
      // one-element array.
      _block.invokeWithArgs(new Restriction[] { arg});
    }

    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }

  private static IType getInstrumentedWorkerTaskType() {
    return TypeSystem.getByFullName("entity.InstrumentedWorkerTask", "_default_");
  }

  // Restricts the query to tasks that have profiler data
  public static class ProfilerDataNotNull extends Procedure1 {
    static {
      Bootstrap.init();
    }

    public final void invoke(Object o) {
      Restriction r = (Restriction) o;
      // Compares ProfilerData with null using NotEquals, so only tasks that carry profiler data
      // match.
      GWISimpleQueryBuilderCoreEnhancement.compare(r, "ProfilerData", Relop.NotEquals, null);
    }
  }

}
