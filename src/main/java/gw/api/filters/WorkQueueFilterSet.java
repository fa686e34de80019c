/*
 * Builds the list of work-queue filters offered for instrumented worker tasks: one catch-all entry
 * followed by one entry per queue name known to the distributed worker manager, in sorted order.
 * Each entry pairs an in-memory check with a query restriction. WorkQueueFilter.applyFilter
 * follows a task to its executor and compares the executor's work queue. WorkQueueRestriction
 * joins the task to its executor in the query and compares the same column. Both halves share one
 * single-element array holding the queue's BatchProcessType. WorkQueueFilter and
 * WorkQueueRestriction are inner classes, so they are created through an enclosing instance, as
 * getFilterOptions does.
 */
package gw.api.filters;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;

import entity.InstrumentedWorkExecutor;
import entity.InstrumentedWorkerTask;

import gw.api.database.IQueryBuilder;
import gw.api.database.Relop;
import gw.api.database.Table;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.IBlock;
import gw.lang.function.Procedure1;
import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import manifold.internal.runtime.Bootstrap;

import typekey.BatchProcessType;

public class WorkQueueFilterSet implements IGosuClassObject
{
  static {
    Bootstrap.init();
  }

  public WorkQueueFilterSet() {
  }

  /**
   * Returns an array whose length is the queue count plus one; for example, queue names [b, a]
   * give [ALL, filter for a, filter for b], and with no worker manager the result holds only ALL.
   */
  public StandardQueryFilter[] getFilterOptions() {
    DistributedWorkerManager _workerManager = PLDependencies.getDistributedWorkerManager();
    // Copies the names into a new list so that sorting does not reorder the manager's own
    // collection.
    final ArrayList<String> _workQueues = new ArrayList<String>(_workerManager == null ? Collections.<String>emptySet() : _workerManager.getQueueNames());
    Collections.sort(_workQueues);
    // One slot per queue name, plus index zero reserved for ALL.
    gw.api.filters.StandardQueryFilter[] _filters = new gw.api.filters.StandardQueryFilter[(_workQueues == null ? 0 : CoreIterableEnhancement.getCount(_workQueues, ClassLazyTypeResolver.String)) + 1];
    _filters[0] = StandardQueryFilters.ALL;
    int __i = 1;
    Iterator __iterator = ForEachStatementTransformer.makeIterator(_workQueues, true);
    if (__iterator != null) {
      while (__iterator.hasNext()) {
        String _queueName = (String) __iterator.next();
        // Looks up the type key matching the queue name; the one-element array is shared by the
        // restriction and the filter, so both compare against the same key.
        final BatchProcessType[] _batchProcessType = new BatchProcessType[]{BatchProcessType.get(_queueName)};
        StandardQueryFilter.QueryFilter _restriction = new QueryFilterProxy(new WorkQueueRestriction(_batchProcessType));
        BatchProcessType _type = _batchProcessType[0];
        // The filter's label is the key's display name, or null when the lookup gives null.
        _filters[__i++] = new WorkQueueFilter(_batchProcessType, _type == null ? (java.lang.String) null : _type.getDisplayName(), _restriction);
      }
    }
    return _filters;
  }

  /**
   * In-memory half of a queue filter; batchProcessType holds the expected key at index zero.
   */
  public class WorkQueueFilter
  extends gw.api.filters.StandardQueryFilter implements IGosuClassObject {
    private final BatchProcessType[] batchProcessType;

    static {
      Bootstrap.init();
    }

    public WorkQueueFilter(BatchProcessType[] types, java.lang.String name, gw.api.filters.StandardQueryFilter.QueryFilter filter) {
      super(name, filter);
      this.batchProcessType = types;
    }

    @Override()
    @SuppressWarnings(value = "all")
    public boolean applyFilter(final Object testObject) {
      // Objects that are not already tasks go through the runtime coercer, while null stays null.
      final InstrumentedWorkerTask _task = !(testObject instanceof InstrumentedWorkerTask) && testObject != null
          ? (InstrumentedWorkerTask) TypeAsTransformer.coerceValue(testObject, TypeSystem.getByFullName("entity.InstrumentedWorkerTask", "_default_"), RuntimeCoercer.instance())
          : (InstrumentedWorkerTask) testObject;
      InstrumentedWorkExecutor _executor = _task == null ? (InstrumentedWorkExecutor) null : _task.getInstrumentedWorkExecutor();
      // A null object, or a task without an executor, never matches any queue.
      if (_executor == null) {
        return false;
      }
      BatchProcessType _expected = batchProcessType[0];
      BatchProcessType _actual = _executor.getWorkQueueID();
      // Matches when both keys are null or when they are equal; a single null never matches.
      return (_expected == _actual || (_expected != null && _actual != null && _expected.equals(_actual)));
    }

  public IType getIntrinsicType() {return GosuRuntimeMethods.getType(this);}
  }

  /**
   * Query half of a queue filter, invoked with the query builder as its only argument.
   */
  public class WorkQueueRestriction
  extends Procedure1 {
    private final BatchProcessType[] batchProcessType;

    static {
      Bootstrap.init();
    }

    public WorkQueueRestriction(BatchProcessType[] types) {
      this.batchProcessType = types;
    }

    @Override
    public final void invoke(Object pTupleExpr_) {
      IQueryBuilder q = (IQueryBuilder) pTupleExpr_;
      // On each call, property metadata is looked up by name in the type system and coerced to the
      // entity property types that the join and compare calls accept.
      IType taskType = TypeSystem.getByFullName("entity.InstrumentedWorkerTask", "_default_");
      IPropertyInfo executorIdProperty = taskType.getTypeInfo().getProperty("InstrumentedWorkExecutorID");
      IEntityPropertyInfo executorIdInfo = !(executorIdProperty instanceof IEntityPropertyInfo) && executorIdProperty != null
          ? (IEntityPropertyInfo) TypeAsTransformer.coerceValue(executorIdProperty, TypeSystem.getByFullName("gw.entity.IEntityPropertyInfo", "_default_"), RuntimeCoercer.instance())
          : (IEntityPropertyInfo) executorIdProperty;
      IType executorType = TypeSystem.getByFullName("entity.InstrumentedWorkExecutor", "_default_");
      IPropertyInfo idProperty = executorType.getTypeInfo().getProperty("ID");
      IEntityPropertyInfo idInfo = !(idProperty instanceof IEntityPropertyInfo) && idProperty != null
          ? (IEntityPropertyInfo) TypeAsTransformer.coerceValue(idProperty, TypeSystem.getByFullName("gw.entity.IEntityPropertyInfo", "_default_"), RuntimeCoercer.instance())
          : (IEntityPropertyInfo) idProperty;
      // Join the task to its executor and restrict on the executor's work queue
      Table executorsTable = q.join(executorIdInfo, idInfo);
      // The work queue column lives on the executor, so the comparison is made on the joined table
      // rather than on q.
      IPropertyInfo workQueueProperty = executorType.getTypeInfo().getProperty("WorkQueueID");
      ITypekeyPropertyInfo workQueueInfo = !(workQueueProperty instanceof ITypekeyPropertyInfo) && workQueueProperty != null
          ? (ITypekeyPropertyInfo) TypeAsTransformer.coerceValue(workQueueProperty, TypeSystem.getByFullName("gw.entity.ITypekeyPropertyInfo", "_default_"), RuntimeCoercer.instance())
          : (ITypekeyPropertyInfo) workQueueProperty;
      // Compares against the shared key at index zero, the same value WorkQueueFilter checks in
      // memory.
      executorsTable.compare(workQueueInfo, Relop.Equals, batchProcessType[0]);
    }
  }

  public IType getIntrinsicType() {return GosuRuntimeMethods.getType(this);}
  /**
   * Same block adapter as in TypeKeyFilter; here it wraps a WorkQueueRestriction.
   */
  public static class QueryFilterProxy implements gw.api.filters.StandardQueryFilter.QueryFilter, IGosuClassObject {
    final IBlock _block;

    static {
      Bootstrap.init();
    }

    public QueryFilterProxy(IBlock block) {
      _block = block;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    final static String QUERY_FILTER_NAME = "gw.api.filters.StandardQueryFilter.QueryFilter";

    public String toString() {
      return _block.toString();
    }

    public void addRestrictionsToQuery(IQueryBuilder builder) {
      // Wraps the builder in a one-element array, which the block receives as its argument list.
      _block.invokeWithArgs(new IQueryBuilder[]{builder});
    }

    public IType getIntrinsicType() {return GosuRuntimeMethods.getType(this);}
  }

}
