/*
 * Gathers the ProcessHistory, InboundHistory, InstrumentedWorkerTask and InstrumentedMessage rows
 * whose recorded period touches a search window, and merges them into one profiler data source.
 * getProfilerDataSource runs five queries in a fixed order and appends each returned row to one
 * list. Each query starts from Query.make and adds a tree of nested restriction blocks (Procedure1
 * subclasses), each wrapped in a BooleanExpression adapter. The blocks share the window bounds
 * through one-element Date arrays and read element 0 only when they are invoked. An empty combined
 * result becomes a user-facing exception instead of an empty source.
 */
package gw.api.profiler;

import com.elnovio.pl.system.profiler.MergedProfilerDataSource;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.InboundHistory;
import entity.InstrumentedMessage;
import entity.InstrumentedWorkerTask;
import entity.KeyableBean;
import entity.ProcessHistory;

import gw.api.database.BooleanExpression;
import gw.api.database.GWISimpleQueryBuilderCoreEnhancement;
import gw.api.database.GWQueryCoreEnhancement;
import gw.api.database.IQueryBeanResult;
import gw.api.database.ISelectQueryBuilder;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.api.locale.DisplayKey;
import gw.config.CommonServices;
import gw.internal.gosu.ir.transform.statement.ForEachStatementTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.function.IBlock;
import gw.lang.function.Procedure1;
import gw.lang.ir.Internal;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import manifold.internal.runtime.Bootstrap;

public class TimeSearchProfilerPageHelper implements IGosuClassObject {
  static {
    // Runs once when the class is loaded, so the manifold runtime is initialised before any query
    // in this class is built.
    Bootstrap.init();
  }

  /**
   * Fails with a UserDisplayableException when no query returns a row, so callers get either a
   * non-empty source or an error message, never an empty source.
   */
  public static ProfilerDataSource getProfilerDataSource(final Date beginTimeOfSearch, final Date endTimeOfSearch)
  {
    // Raw list that mixes all entity kinds, in query order: process history, inbound history, the
    // two InstrumentedWorkerTask queries, then instrumented messages.
    final ArrayList profilerDataGroups = new ArrayList<>();
    {
      final IQueryBeanResult<ProcessHistory> results = getProcessHistoryInTimeRange(beginTimeOfSearch, endTimeOfSearch);
      {
        // The null check below skips a group entirely when no iterator is produced for its result.
        final Iterator<ProcessHistory> iterator = ForEachStatementTransformer.makeIterator(results, true);
        if (iterator != null) {
          for (
            ; iterator.hasNext();
          ) {
            final ProcessHistory entryType = iterator.next();
            {
              profilerDataGroups.add(entryType);
            }
          }
        }
      }
    }
    {
      final IQueryBeanResult<InboundHistory> results = getInboundHistoryInTimeRange(beginTimeOfSearch, endTimeOfSearch);
      {
        final Iterator<InboundHistory> iterator = ForEachStatementTransformer.makeIterator(results, true);
        if (iterator != null) {
          for (
            ; iterator.hasNext();
          ) {
            final InboundHistory entryType = iterator.next();
            {
              profilerDataGroups.add(entryType);
            }
          }
        }
      }
    }
    {
      // This query and the next both select InstrumentedWorkerTask with identical restrictions,
      // through two different type-resolver methods.
      final IQueryBeanResult<InstrumentedWorkerTask> results = getInstrumentedWorkerInTimeRange(beginTimeOfSearch, endTimeOfSearch);
      {
        final Iterator<InstrumentedWorkerTask> iterator = ForEachStatementTransformer.makeIterator(results, true);
        if (iterator != null) {
          for (
            ; iterator.hasNext();
          ) {
            final InstrumentedWorkerTask entryType = iterator.next();
            {
              profilerDataGroups.add(entryType);
            }
          }
        }
      }
    }
    {
      final IQueryBeanResult<InstrumentedWorkerTask> results = getInstrumentedWorkerTaskInTimeRange(beginTimeOfSearch, endTimeOfSearch);
      {
        final Iterator<InstrumentedWorkerTask> iterator = ForEachStatementTransformer.makeIterator(results, true);
        if (iterator != null) {
          for (
            ; iterator.hasNext();
          ) {
            final InstrumentedWorkerTask entryType = iterator.next();
            {
              profilerDataGroups.add(entryType);
            }
          }
        }
      }
    }
    {
      // Instrumented messages use the same shared StartTime/EndTime restriction tree as the
      // worker-task queries.
      final IQueryBeanResult<InstrumentedMessage> results = getInstrumentedMessageInTimeRange(beginTimeOfSearch, endTimeOfSearch);
      {
        final Iterator<InstrumentedMessage> iterator = ForEachStatementTransformer.makeIterator(results, true);
        if (iterator != null) {
          for (
            ; iterator.hasNext();
          ) {
            final InstrumentedMessage entryType = iterator.next();
            {
              profilerDataGroups.add(entryType);
            }
          }
        }
      }
    }
    if (!profilerDataGroups.isEmpty()) {
      // The label is the localized "from" key, the begin date as text, the localized "to" key and
      // the end date as text, joined by single spaces. The dates are turned into text by the
      // platform coercion manager.
      return new MergedProfilerDataSource(DisplayKey.get("Java.Search.Date.From") + " " + CommonServices.getCoercionManager().makeStringFrom(beginTimeOfSearch) + " " + DisplayKey.get("Java.Search.Date.To") + " " + CommonServices.getCoercionManager().makeStringFrom(endTimeOfSearch), profilerDataGroups);
    } else {
      throw new UserDisplayableException(DisplayKey.get("Java.Search.NoResults"));
    }
  }
  
  /**
   * Passed as a method reference to LazyTypeResolver, so the entity type can be looked up by name
   * when the resolver needs it rather than when the query object is created.
   */
  private static IType processHistoryType() {
    return TypeSystem.getByFullName("entity.ProcessHistory", "_default_");
  }
  
  /**
   * With ProcessHistoryFilter under an and group and each nested block joined by the and/or call
   * that wraps it, the effective filter is: ProfilerData is not null AND ((StartDate <= begin AND
   * (CompleteDate is null OR CompleteDate > begin)) OR StartDate between begin and end).
   */
  @Internal
  static IQueryBeanResult<ProcessHistory> getProcessHistoryInTimeRange(final Date beginTimeOfSearch, final Date endTimeOfSearch) {
    // The dates are held in one-element arrays shared with the restriction blocks
    final Date[] beginTime = new Date[]{beginTimeOfSearch};
    final Date[] endTime = new Date[]{endTimeOfSearch};
    final Query query = GWQueryCoreEnhancement.make(new LazyTypeResolver(TimeSearchProfilerPageHelper::processHistoryType), TypeSystem.getByFullName("entity.ProcessHistory", "_default_"));
    // Example with begin 10:00 and end 11:00 (profiler data present): a run started 09:30 and
    // still incomplete matches the first branch, and one started 10:30 matches the between branch.
    // One started 09:00 and completed 09:45 matches neither and is dropped.
    return query.and(new ProcessHistoryExpression(new ProcessHistoryFilter(beginTime, endTime))).select();
  }
  
  private static IType inboundHistoryType() {
    return TypeSystem.getByFullName("entity.InboundHistory", "_default_");
  }
  
  /**
   * Unlike the other queries, this one checks no ProfilerData column and has no branch for a null
   * CompleteDate.
   */
  @Internal
  static IQueryBeanResult<InboundHistory> getInboundHistoryInTimeRange(final Date beginTimeOfSearch, final Date endTimeOfSearch) {
    final Date[] beginTime = new Date[]{beginTimeOfSearch};
    final Date[] endTime = new Date[]{endTimeOfSearch};
    final Query query = GWQueryCoreEnhancement.make(new LazyTypeResolver(TimeSearchProfilerPageHelper::inboundHistoryType), TypeSystem.getByFullName("entity.InboundHistory", "_default_"));
    // The filter is attached with or, so its two branches are alternatives: (StartDate <= begin
    // AND CompleteDate > begin) OR StartDate between begin and end. With begin 10:00, a row
    // started 09:50 and completed 10:05 matches the first branch.
    return query.or(new InboundHistoryExpression(new InboundHistoryFilter(beginTime, endTime))).select();
  }
  
  private static IType instrumentedWorkerTaskType() {
    return TypeSystem.getByFullName("entity.InstrumentedWorkerTask", "_default_");
  }
  
  /**
   * Delegates to the shared instrumented builder and runs select on the builder it returns.
   */
  @Internal
  static IQueryBeanResult<InstrumentedWorkerTask> getInstrumentedWorkerTaskInTimeRange(final Date beginTimeOfSearch, final Date endTimeOfSearch) {
    return applyRestrictionsToInstrumentedWhateverQuery(new LazyTypeResolver(TimeSearchProfilerPageHelper::instrumentedWorkerTaskType), TypeSystem.getByFullName("entity.InstrumentedWorkerTask", "_default_"), beginTimeOfSearch, endTimeOfSearch).select();
  }
  
  /**
   * Resolves the same entity type as instrumentedWorkerTaskType.
   */
  private static IType instrumentedWorkerType() {
    return TypeSystem.getByFullName("entity.InstrumentedWorkerTask", "_default_");
  }
  
  @Internal
  static IQueryBeanResult<InstrumentedWorkerTask> getInstrumentedWorkerInTimeRange(final Date beginTimeOfSearch, final Date endTimeOfSearch) {
    return applyRestrictionsToInstrumentedWhateverQuery(new LazyTypeResolver(TimeSearchProfilerPageHelper::instrumentedWorkerType), TypeSystem.getByFullName("entity.InstrumentedWorkerTask", "_default_"), beginTimeOfSearch, endTimeOfSearch).select();
  }
  
  private static IType instrumentedMessageType() {
    return TypeSystem.getByFullName("entity.InstrumentedMessage", "_default_");
  }
  
  @Internal
  static IQueryBeanResult<InstrumentedMessage> getInstrumentedMessageInTimeRange(final Date beginTimeOfSearch, final Date endTimeOfSearch) {
    return applyRestrictionsToInstrumentedWhateverQuery(new LazyTypeResolver(TimeSearchProfilerPageHelper::instrumentedMessageType), TypeSystem.getByFullName("entity.InstrumentedMessage", "_default_"), beginTimeOfSearch, endTimeOfSearch).select();
  }
  
  /**
   * Shared by the worker-task and message queries, which all rely on StartTime, EndTime and
   * ProfilerData columns. It returns the builder unselected so each caller chooses its own result
   * type.
   */
  static ISelectQueryBuilder applyRestrictionsToInstrumentedWhateverQuery(final LazyTypeResolver typeResolver, final IType entityType, final Date beginTimeOfSearch, final Date endTimeOfSearch) {
    final Date[] beginTime = new Date[]{beginTimeOfSearch};
    final Date[] endTime = new Date[]{endTimeOfSearch};
    final Query query = GWQueryCoreEnhancement.make(typeResolver, entityType);
    // Builds the same and/or tree as the ProcessHistory query, with StartTime in place of
    // StartDate and EndTime in place of CompleteDate.
    return query.and(new KeyableBeanExpression(new InstrumentedFilter(beginTime, endTime)));
  }
  
  public TimeSearchProfilerPageHelper() {
  }
  
  /**
   * Reports this object's runtime Gosu type, as IGosuClassObject requires.
   */
  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
  
  /** Adapts a restriction block on ProcessHistory to a BooleanExpression. */
  private static class ProcessHistoryExpression implements BooleanExpression<ProcessHistory> {
    /**
     * Restriction block run once for each execute call; it must accept one Restriction argument.
     */
    private final IBlock block;
    
    private ProcessHistoryExpression(final IBlock block) {
      this.block = block;
    }
    
    @Override
    public void execute(final Restriction<ProcessHistory> restriction) {
      // The restriction is passed as the block's only argument, so the block adds its conditions
      // directly to the group the query engine supplies.
      block.invokeWithArgs(new Object[]{restriction});
    }
    
    @Override
    public String toString() {
      return block.toString();
    }
  }
  
  /** Adapts a restriction block on InboundHistory to a BooleanExpression. */
  private static class InboundHistoryExpression implements BooleanExpression<InboundHistory> {
    private final IBlock block;
    
    private InboundHistoryExpression(final IBlock block) {
      this.block = block;
    }
    
    @Override
    public void execute(final Restriction<InboundHistory> restriction) {
      block.invokeWithArgs(new Object[]{restriction});
    }
    
    @Override
    public String toString() {
      return block.toString();
    }
  }
  
  /** Adapts a restriction block on KeyableBean to a BooleanExpression. */
  private static class KeyableBeanExpression implements BooleanExpression<KeyableBean> {
    private final IBlock block;
    
    private KeyableBeanExpression(final IBlock block) {
      this.block = block;
    }
    
    @Override
    public void execute(final Restriction<KeyableBean> restriction) {
      block.invokeWithArgs(new Object[]{restriction});
    }
    
    @Override
    public String toString() {
      return block.toString();
    }
  }
  
  /**
   * Matches instrumented rows that began at or before the window start and had not ended by then.
   */
  private static class InstrumentedStartOnOrBefore extends Procedure1<Restriction<KeyableBean>> {
    private InstrumentedStartOnOrBefore(final Date[] beginTimeOfSearch) {
      super();
      this.beginTimeOfSearch$param = beginTimeOfSearch;
    }
    
    public void invoke(final Restriction<KeyableBean> __root$param) {
      GWISimpleQueryBuilderCoreEnhancement.compare(__root$param, "StartTime", Relop.LessThanOrEquals, beginTimeOfSearch$param[0]);
      // Nesting the end-time test under an or group lets either an open-ended row or one ending
      // after the start satisfy it.
      __root$param.or(new KeyableBeanExpression(new InstrumentedEndOnOrAfter(beginTimeOfSearch$param)));
    }
    
    /**
     * Holds the end-time alternatives: no EndTime recorded, or EndTime strictly after the window
     * start.
     */
    public static class InstrumentedEndOnOrAfter extends Procedure1<Restriction<KeyableBean>> {
      private InstrumentedEndOnOrAfter(final Date[] beginTimeOfSearch) {
        super();
        this.beginTimeOfSearch$param = beginTimeOfSearch;
      }
      
      public void invoke(final Restriction<KeyableBean> __root$param) {
        // A null EndTime is taken as still running, so such rows count as overlapping any later
        // window start.
        GWISimpleQueryBuilderCoreEnhancement.compare(__root$param, "EndTime", Relop.Equals, null);
        // Strictly greater: a row ending exactly at the window start is not matched by this test.
        GWISimpleQueryBuilderCoreEnhancement.compare(__root$param, "EndTime", Relop.GreaterThan, beginTimeOfSearch$param[0]);
      }
      
      private Date[] beginTimeOfSearch$param;
    }
    
    private Date[] beginTimeOfSearch$param;
  }
  
  /**
   * Or group joining the two ways an instrumented row can touch the window: open across its start,
   * or starting inside it.
   */
  private static class InstrumentedStartInRange extends Procedure1<Restriction<KeyableBean>> {
    private InstrumentedStartInRange(final Date[] beginTimeOfSearch, final Date[] endTimeOfSearch) {
      super();
      this.beginTimeOfSearch$param = beginTimeOfSearch;
      this.endTimeOfSearch$param = endTimeOfSearch;
    }
    
    public void invoke(final Restriction<KeyableBean> __root$param) {
      // Adds the started-before branch as an and group, so its own conditions must hold together.
      __root$param.and(new KeyableBeanExpression(new InstrumentedStartOnOrBefore(beginTimeOfSearch$param)));
      // Both window bounds are passed to the between test, so a begin later than end leaves this
      // branch nothing to match.
      GWISimpleQueryBuilderCoreEnhancement.between(__root$param, "StartTime", beginTimeOfSearch$param[0], endTimeOfSearch$param[0]);
    }
    
    private Date[] beginTimeOfSearch$param;
    
    private Date[] endTimeOfSearch$param;
  }
  
  /**
   * Root block for the instrumented queries; it is the only block that takes both arrays and hands
   * them down the tree.
   */
  private static class InstrumentedFilter extends Procedure1<Restriction<KeyableBean>> {
    private InstrumentedFilter(final Date[] beginTimeOfSearch, final Date[] endTimeOfSearch) {
      super();
      this.beginTimeOfSearch$param = beginTimeOfSearch;
      this.endTimeOfSearch$param = endTimeOfSearch;
    }
    
    public void invoke(final Restriction<KeyableBean> __root$param) {
      // Rows without profiler data are excluded before any time test applies.
      GWISimpleQueryBuilderCoreEnhancement.compare(__root$param, "ProfilerData", Relop.NotEquals, null);
      // The time tests live in one or group so that either overlap branch is enough.
      __root$param.or(new KeyableBeanExpression(new InstrumentedStartInRange(beginTimeOfSearch$param, endTimeOfSearch$param)));
    }
    
    private Date[] beginTimeOfSearch$param;
    
    private Date[] endTimeOfSearch$param;
  }
  
  /**
   * ProcessHistory version of the started-before test, using StartDate and CompleteDate.
   */
  private static class ProcessHistoryStartOnOrBefore extends Procedure1<Restriction<ProcessHistory>> {
    private ProcessHistoryStartOnOrBefore(final Date[] beginTimeOfSearch) {
      super();
      this.beginTimeOfSearch$param = beginTimeOfSearch;
    }
    
    public void invoke(final Restriction<ProcessHistory> __root$param) {
      GWISimpleQueryBuilderCoreEnhancement.compare(__root$param, "StartDate", Relop.LessThanOrEquals, beginTimeOfSearch$param[0]);
      // The completion test sits in an or group so a missing or later CompleteDate each qualifies.
      __root$param.or(new ProcessHistoryExpression(new ProcessHistoryCompleteOnOrAfter(beginTimeOfSearch$param)));
    }
    
    /**
     * A null CompleteDate is treated as still running; otherwise completion must be strictly after
     * the window start.
     */
    public static class ProcessHistoryCompleteOnOrAfter extends Procedure1<Restriction<ProcessHistory>> {
      private ProcessHistoryCompleteOnOrAfter(final Date[] beginTimeOfSearch) {
        super();
        this.beginTimeOfSearch$param = beginTimeOfSearch;
      }
      
      public void invoke(final Restriction<ProcessHistory> __root$param) {
        GWISimpleQueryBuilderCoreEnhancement.compare(__root$param, "CompleteDate", Relop.Equals, null);
        GWISimpleQueryBuilderCoreEnhancement.compare(__root$param, "CompleteDate", Relop.GreaterThan, beginTimeOfSearch$param[0]);
      }
      
      private Date[] beginTimeOfSearch$param;
    }
    
    private Date[] beginTimeOfSearch$param;
  }
  
  /**
   * Or group of the two overlap cases for process history: running across the window start, or
   * starting inside the window.
   */
  private static class ProcessHistoryStartInRange extends Procedure1<Restriction<ProcessHistory>> {
    private ProcessHistoryStartInRange(final Date[] beginTimeOfSearch, final Date[] endTimeOfSearch) {
      super();
      this.beginTimeOfSearch$param = beginTimeOfSearch;
      this.endTimeOfSearch$param = endTimeOfSearch;
    }
    
    public void invoke(final Restriction<ProcessHistory> __root$param) {
      // Starts the started-before branch; it combines with the between test below as alternatives.
      __root$param.and(new ProcessHistoryExpression(new ProcessHistoryStartOnOrBefore(beginTimeOfSearch$param)));
      // Catches runs that began inside the window, whatever their completion date.
      GWISimpleQueryBuilderCoreEnhancement.between(__root$param, "StartDate", beginTimeOfSearch$param[0], endTimeOfSearch$param[0]);
    }
    
    private Date[] beginTimeOfSearch$param;
    
    private Date[] endTimeOfSearch$param;
  }
  
  /**
   * Root block for the ProcessHistory query; it passes both shared arrays down to the nested
   * blocks.
   */
  private static class ProcessHistoryFilter extends Procedure1<Restriction<ProcessHistory>> {
    private ProcessHistoryFilter(final Date[] beginTimeOfSearch, final Date[] endTimeOfSearch) {
      super();
      this.beginTimeOfSearch$param = beginTimeOfSearch;
      this.endTimeOfSearch$param = endTimeOfSearch;
    }
    
    public void invoke(final Restriction<ProcessHistory> __root$param) {
      // Excludes process history rows that carry no profiler data.
      GWISimpleQueryBuilderCoreEnhancement.compare(__root$param, "ProfilerData", Relop.NotEquals, null);
      __root$param.or(new ProcessHistoryExpression(new ProcessHistoryStartInRange(beginTimeOfSearch$param, endTimeOfSearch$param)));
    }
    
    private Date[] beginTimeOfSearch$param;
    
    private Date[] endTimeOfSearch$param;
  }
  
  /**
   * Unlike the other started-before blocks, both conditions sit in the same and group, so a null
   * CompleteDate cannot satisfy it.
   */
  private static class InboundHistoryStartOnOrBefore extends Procedure1<Restriction<InboundHistory>> {
    private InboundHistoryStartOnOrBefore(final Date[] beginTimeOfSearch) {
      super();
      this.beginTimeOfSearch$param = beginTimeOfSearch;
    }
    
    public void invoke(final Restriction<InboundHistory> __root$param) {
      GWISimpleQueryBuilderCoreEnhancement.compare(__root$param, "StartDate", Relop.LessThanOrEquals, beginTimeOfSearch$param[0]);
      // Strictly after the window start; a row completed exactly at begin fails this test.
      GWISimpleQueryBuilderCoreEnhancement.compare(__root$param, "CompleteDate", Relop.GreaterThan, beginTimeOfSearch$param[0]);
    }
    
    private Date[] beginTimeOfSearch$param;
  }
  
  /**
   * Root block for InboundHistory; it is attached with or, so its two conditions act as
   * alternatives.
   */
  private static class InboundHistoryFilter extends Procedure1<Restriction<InboundHistory>> {
    private InboundHistoryFilter(final Date[] beginTimeOfSearch, final Date[] endTimeOfSearch) {
      super();
      this.beginTimeOfSearch$param = beginTimeOfSearch;
      this.endTimeOfSearch$param = endTimeOfSearch;
    }
    
    public void invoke(final Restriction<InboundHistory> __root$param) {
      // First alternative: started at or before the window start and completed after it.
      __root$param.and(new InboundHistoryExpression(new InboundHistoryStartOnOrBefore(beginTimeOfSearch$param)));
      // Second alternative: started anywhere within the window, with no condition on completion.
      GWISimpleQueryBuilderCoreEnhancement.between(__root$param, "StartDate", beginTimeOfSearch$param[0], endTimeOfSearch$param[0]);
    }
    
    private Date[] beginTimeOfSearch$param;
    
    private Date[] endTimeOfSearch$param;
  }
}
