package gw.api.archiving;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.TransactionException;

import entity.KeyableBean;
import entity.RootInfo;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.List;

import typekey.ArchiveState;

/**
 * Can be used to retrieve high level counts and summaries for the state of the data
 * in a given archive. This is not tied to archive runs--it will always give you stats
 * based on the current state of the live database.
 */
public class ArchiveCountSummary {

  /**
   * Gets a description object to use for this summary
   */
  public Object getDescription() {
    throw new IllegalStateException("Please provide a description object, e.g. a String or a Date, etc");
  }

  /**
   * Returns the total number of archived items currently in the live database
   */
  public final int getArchivedCount() {
    return createQueryForArchived().select().getCount();
  }

  /**
   * Returns the total number of skipped items currently in the live database
   */
  public final int getSkippedCount() {
    Query query = createQueryForSkipped();
    return query.select().getCount();
  }

  public final Query createQueryForSkipped() {
    Query query = createBaseQueryForRootInfos();
    query.compare(RootInfo.EXCLUDEDFROMARCHIVE_DYNPROP.get(query.getEntityType()), Relop.Equals, null);
    query.compare(RootInfo.EXCLUDEREASON_DYNPROP.get(query.getEntityType()), Relop.NotEquals, null);
    return query;
  }

  /**
   * Returns a summary for each skipped item, keyed by its exclude reason.
   */
  public final List<ArchiveSkippedCountSummary> getArchiveSkippedCountSummaries() {
    ArrayList<ArchiveSkippedCountSummary> list = new ArrayList<ArchiveSkippedCountSummary>();
    final Query q = createQueryForSkipped();
    for (final Object item : q.select()) {
      final RootInfo rootInfo = (RootInfo) item;
      list.add(new ArchiveSkippedCountSummary(this, rootInfo.getExcludeReason()));
    }
    return list;
  }

  /**
   * Returns the total number of items excluded because of rules
   * currently in the live database
   */
  public final int getExcludedBecauseOfRulesCount() {
    Query query = createQueryForExcludedBecauseOfRules();
    return query.select().getCount();
  }

  /**
   * Resets each item excluded because of rules to its pre-archived state, which clears
   * {@code excludedFromArchive} and {@code excludeReason}.
   *
   * @throws TransactionException
   */
  public final void resetExcludedBecauseOfRulesFlag() throws TransactionException {
    Query query = createQueryForExcludedBecauseOfRules();
    resetExcludeFlag(query);
  }

  public final Query createQueryForExcludedBecauseOfRules() {
    Query query = createBaseQueryForExcludedRootInfos();
    query.compare(RootInfo.EXCLUDEREASON_DYNPROP.get(query.getEntityType()), Relop.NotEquals, null);
    return query;
  }

  /**
   * Returns a summary for each item excluded because of rules, keyed by its exclude reason.
   */
  public final List<ArchiveExcludedBecauseOfRulesCountSummary> getArchiveExcludedBecauseOfRulesCountSummaries() {
    ArrayList<ArchiveExcludedBecauseOfRulesCountSummary> list = new ArrayList<ArchiveExcludedBecauseOfRulesCountSummary>();
    final Query q = createQueryForExcludedBecauseOfRules();
    for (final Object item : q.select()) {
      final RootInfo rootInfo = (RootInfo) item;
      list.add(new ArchiveExcludedBecauseOfRulesCountSummary(this, rootInfo.getExcludeReason()));
    }
    return list;
  }

  /**
   * Returns the total number of items excluded because of failure
   * currently in the live database
   */
  public final int getExcludedBecauseOfFailureCount() {
    Query query = createQueryForExcludedBecauseOfFailure();
    return query.select().getCount();
  }

  /**
   * Resets each item excluded because of failure to its pre-archived state, which clears
   * {@code excludedFromArchive} and {@code archiveFailure}.
   *
   * @throws TransactionException
   */
  public final void resetExcludedBecauseOfFailureFlag() throws TransactionException {
    Query query = createQueryForExcludedBecauseOfFailure();
    resetExcludeFlag(query);
  }

  public final Query createQueryForExcludedBecauseOfFailure() {
    Query query = createBaseQueryForExcludedRootInfos();
    query.compare(RootInfo.ARCHIVEFAILURE_DYNPROP.get(query.getEntityType()), Relop.NotEquals, null);
    return query;
  }

  /**
   * Returns a summary for each item excluded because of failure, keyed by its failure.
   */
  public final List<ArchiveExcludedBecauseOfFailureCountSummary> getArchiveExcludedBecauseOfFailureCountSummaries() {
    ArrayList<ArchiveExcludedBecauseOfFailureCountSummary> list = new ArrayList<ArchiveExcludedBecauseOfFailureCountSummary>();
    final Query q = createQueryForExcludedBecauseOfFailure();
    for (final Object item : q.select()) {
      final RootInfo rootInfo = (RootInfo) item;
      list.add(new ArchiveExcludedBecauseOfFailureCountSummary(this, rootInfo.getArchiveFailure()));
    }
    return list;
  }

  public final Query createQueryForArchived() {
    Query query = createBaseQueryForRootInfos();
    query.compare(RootInfo.ARCHIVESTATE_DYNPROP.get(query.getEntityType()), Relop.Equals, ArchiveState.TC_ARCHIVED.get());
    return query;
  }

  protected final Query createBaseQueryForExcludedRootInfos() {
    Query query = createBaseQueryForRootInfos();
    query.compare(RootInfo.EXCLUDEDFROMARCHIVE_DYNPROP.get(query.getEntityType()), Relop.Equals, true);
    return query;
  }

  protected final Query createBaseQueryForRootInfos() {
    IEntityType infoType = PLDependencies.getDomainGraphSupport().getRootInfoType();
    Query query = Queries.createQuery(infoType);
    query.withFindRetired(true);
    addFurtherRestrictionsToBaseQueryForRootInfos(query);
    return query;
  }

  /**
   * @param query a Query for {@link RootInfo RootInfos}.  Additional restrictions may be added
   * to this query.
   */
  protected void addFurtherRestrictionsToBaseQueryForRootInfos(Query query) {
  }

  static void resetExcludeFlag(final Query query) throws TransactionException {
    Bundle bundle = new EntityBundleImpl();
    int count = 0;

    IQueryBeanResult results = query.select();
    for(Object result : results){
      RootInfo rootInfo = (RootInfo) bundle.add((KeyableBean) result);
      rootInfo.resetToPreArchivedState();
      count++;

      // Don't do too big a commit
      if (count % 50 == 0) {
        bundle.commit();
        bundle = new EntityBundleImpl();
      }
    }
    bundle.commit();
  }

}
