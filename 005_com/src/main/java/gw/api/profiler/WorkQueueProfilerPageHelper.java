/*
 * Queries InstrumentedWorkerTask rows that have profiler data recorded. getQuery makes a query for
 * that entity type, adds a single OR group, and returns the selected result. The OR group is
 * ProfilerDataNotEqualsNull wrapped in BooleanExpressionProxy, which lets a Gosu block serve as a
 * BooleanExpression. The block then applies the ProfilerData not-null comparison to whatever
 * restriction the query hands it.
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
import gw.lang.reflect.gs.GosuClassPathThing;
import gw.lang.reflect.gs.IGosuClassObject;

public class WorkQueueProfilerPageHelper implements IGosuClassObject {

  static {
    GosuClassPathThing.init();
  }

  /**
   * Adapts a block taking a restriction to a BooleanExpression.
   */
  public static class BooleanExpressionProxy implements BooleanExpression<InstrumentedWorkerTask>, IGosuClassObject {
    final IBlock _block;
    static final String TYPE_NAME = "gw.api.database.BooleanExpression<entity.InstrumentedWorkerTask>";

    static {
      GosuClassPathThing.init();
    }

    public BooleanExpressionProxy(IBlock brock) {
      _block = brock;
    }

    @Override
    public String toString() {
      return _block.toString();
    }

    @Override
    public void execute(Restriction<InstrumentedWorkerTask> restriction) {
      // Passes the restriction as the block's single argument.
      _block.invokeWithArgs(new Restriction[]{restriction});
    }

    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }
  }

  public static IQueryBeanResult<InstrumentedWorkerTask> getQuery() {
    final Query query = GWQueryCoreEnhancement.make(
      new LazyTypeResolver(() -> TypeSystem.getByFullName("entity.InstrumentedWorkerTask", "_default_")),
      TypeSystem.getByFullName("entity.InstrumentedWorkerTask", "_default_"));
    // With only one expression inside the OR, the query keeps just the tasks whose ProfilerData is
    // not null.
    query.or(new BooleanExpressionProxy(new ProfilerDataNotEqualsNull()));

    return query.select();
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

  public static class ProfilerDataNotEqualsNull extends Procedure1 {

    static {
      GosuClassPathThing.init();
    }

    @Override
    public final void invoke(Object restriction) {
      // Comparing NotEquals against null limits the results to rows that have a ProfilerData
      // value.
      GWISimpleQueryBuilderCoreEnhancement.compare((Restriction) restriction, "ProfilerData", Relop.NotEquals, null);
    }
  }
}
