/*
 * Counts and lists archive root-info records through queries that all start from one base query
 * and narrow it by archive state, exclusion flag, exclusion reason or failure.
 * createBaseQueryForRootInfos builds a query over the root-info entity type including retired rows
 * and calls the hook addFurtherRestrictionsToBaseQueryForRootInfos, which subclasses override to
 * scope every count. The per-reason list methods create child summaries that keep this object as
 * their parent, so each child inherits this scope. The reset methods clear the exclusion state on
 * matching rows and commit in batches.
 */
package gw.api.archiving;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.purge.ArchiveState;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArchiveCountSummary {

  /**
   * Subclasses override this with their own description value; on the base class the call fails
   * with IllegalStateException.
   */
  public Object getDescription() {
    throw new IllegalStateException("Please provide a description object, e.g. a String or a Date, etc");
  }

  public final int getArchivedCount() {
    return createBaseQueryForArchivedRootInfos().select().getCount();
  }

  public final int getSkippedCount() {
    final Query query = createQueryForSkipped();
    return query.select().getCount();
  }

  /**
   * Skipped rows are those whose excluded-from-archive value compares equal to null while an
   * exclude reason is set.
   */
  public final Query createQueryForSkipped() {
    final Query query = createBaseQueryForRootInfos();
    query.compare(RootInfo.EXCLUDEDFROMARCHIVE_DYNPROP.get(query.getEntityType()),
                  Relop.Equals, null);
    query.compare(RootInfo.EXCLUDEREASON_DYNPROP.get(query.getEntityType()),
                  Relop.NotEquals, null);
    return query;
  }

  public final List<ArchiveSkippedCountSummary> getArchiveSkippedCountSummaries() {
    final ArrayList<ArchiveSkippedCountSummary> list = new ArrayList<ArchiveSkippedCountSummary>();
    final Query q = createQueryForSkipped();
    // One child summary is made per row, not per distinct reason: two rows with the same reason
    // give two entries.
    for (Iterator iterator = q.select().iterator(); iterator.hasNext();) {
      final RootInfo rootInfo = (RootInfo) iterator.next();
      list.add(new ArchiveSkippedCountSummary(this, rootInfo.getExcludeReason()));
    }
    return list;
  }

  public final int getExcludedBecauseOfRulesCount() {
    final Query query = createQueryForExcludedBecauseOfRules();
    return query.select().getCount();
  }

  public final void resetExcludedBecauseOfRulesFlag()
    throws TransactionException {
    resetExcludeFlag(createQueryForExcludedBecauseOfRules());
  }

  /**
   * Rule exclusions are flagged rows carrying a reason, and failure exclusions are flagged rows
   * carrying a failure; a flagged row with both appears in both queries.
   */
  public final Query createQueryForExcludedBecauseOfRules() {
    final Query query = createBaseQueryForExcludedRootInfos();
    query.compare(RootInfo.EXCLUDEREASON_DYNPROP.get(query.getEntityType()),
                  Relop.NotEquals, null);
    return query;
  }

  public final List<ArchiveExcludedBecauseOfRulesCountSummary> getArchiveExcludedBecauseOfRulesCountSummaries() {
    final ArrayList<ArchiveExcludedBecauseOfRulesCountSummary> list = new ArrayList<ArchiveExcludedBecauseOfRulesCountSummary>();
    final Query q = createQueryForExcludedBecauseOfRules();
    for (Iterator iterator = q.select().iterator(); iterator.hasNext();) {
      final RootInfo rootInfo = (RootInfo) iterator.next();
      list.add(new ArchiveExcludedBecauseOfRulesCountSummary(this, rootInfo.getExcludeReason()));
    }
    return list;
  }

  public final int getExcludedBecauseOfFailureCount() {
    final Query query = createQueryForExcludedBecauseOfFailure();
    return query.select().getCount();
  }

  public final void resetExcludedBecauseOfFailureFlag()
    throws TransactionException {
    resetExcludeFlag(createQueryForExcludedBecauseOfFailure());
  }

  public final Query createQueryForExcludedBecauseOfFailure() {
    final Query query = createBaseQueryForExcludedRootInfos();
    query.compare(RootInfo.ARCHIVEFAILURE_DYNPROP.get(query.getEntityType()),
                  Relop.NotEquals, null);
    return query;
  }

  public final List<ArchiveExcludedBecauseOfFailureCountSummary> getArchiveExcludedBecauseOfFailureCountSummaries() {
    final ArrayList<ArchiveExcludedBecauseOfFailureCountSummary> list = new ArrayList<ArchiveExcludedBecauseOfFailureCountSummary>();
    final Query q = createQueryForExcludedBecauseOfFailure();
    for (Iterator iterator = q.select().iterator(); iterator.hasNext();) {
      final RootInfo rootInfo = (RootInfo) iterator.next();
      list.add(new ArchiveExcludedBecauseOfFailureCountSummary(this, rootInfo.getArchiveFailure()));
    }
    return list;
  }

  protected final Query createBaseQueryForArchivedRootInfos() {
    final Query query = createBaseQueryForRootInfos();
    query.compare(RootInfo.ARCHIVESTATE_DYNPROP.get(query.getEntityType()),
                  Relop.Equals, ArchiveState.TC_ARCHIVED.get());
    return query;
  }

  protected final Query createBaseQueryForExcludedRootInfos() {
    final Query query = createBaseQueryForRootInfos();
    query.compare(RootInfo.EXCLUDEDFROMARCHIVE_DYNPROP.get(query.getEntityType()),
                  Relop.Equals, Boolean.valueOf(true));
    return query;
  }

  /**
   * Retired rows are included in every count and list built from here. The hook runs after the
   * entity type is set, so overrides can compare against query.getEntityType().
   */
  protected final Query createBaseQueryForRootInfos() {
    final IEntityType infoType = PLDependencies.getDomainGraphSupport().getRootInfoType();
    final Query query = new Query(infoType);
    query.withFindRetired(true);
    addFurtherRestrictionsToBaseQueryForRootInfos(query);
    return query;
  }

  /**
   * Subclasses chain by calling super and then a wrapped summary's hook, so restrictions from
   * several levels accumulate on one query.
   */
  protected void addFurtherRestrictionsToBaseQueryForRootInfos(final Query query) {
    // Subclasses may override to add further restrictions.
  }

  /**
   * Each row is added to the current bundle, reset, and committed every 50 rows in a fresh bundle,
   * so a failure leaves earlier batches committed. For example 120 rows commit after 50, after
   * 100, and the last 20 in the final commit, which also runs when there are no rows.
   */
  final static void resetExcludeFlag(final Query query)
    throws TransactionException {
    EntityBundle bundle = new EntityBundleImpl();
    int count = 0;
    IQueryBeanResult results = query.select();
    for (Object result : results) {
      final RootInfo rootInfo = (RootInfo) bundle.add((KeyableBean) result);
      rootInfo.resetToPreArchivedState();
      ++count;
      if (count % 50 == 0) { // commit once in a while
        bundle.commit();
        bundle = new EntityBundleImpl();
      }
    }
    bundle.commit();
  }
}
