/*
 * Tags rows of a link's child table for archiving by writing the current archive partition into
 * their partition column, following one parent-to-child link per action. act reads how many rows
 * the parent table has tagged so far on this thread. Only when that count is positive does it
 * build a parent filter, run the update through tagChildThroughLink and tagThroughLink, and add
 * the updated row count to the child table's total. Counts live in a per-thread map that
 * initTagCount must create before any action runs on that thread, and that resetTagCount drops
 * again.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.archiving.TableFilter;
import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.domain.archiving.TableLinkInfo;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;

import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TagAction implements ArchiveBatchProcessAction {

  /**
   * Cache of profiler tags, one per link string, shared by all threads and filled under LOCK by
   * the profiler tag helper.
   */
  private static final Map<String, ProfilerTag> PROFILER_TAGS = new ConcurrentHashMap<String, ProfilerTag>();
  private static final Lock LOCK = new ReentrantLock();
  /**
   * Per-thread running totals of tagged rows, keyed by the relative name of the entity's root
   * type, so subtypes of one root share a single count.
   */
  private static final ThreadLocal<Map<String, MutableInt>> TAG_COUNT = new ThreadLocal<Map<String, MutableInt>>();
  private KeyableBean _root;
  private final TableLinkInfo _tableLinkInfo;

  /**
   * Must be called on the current thread before incrementTagCount, getTagCount or act, because
   * those read the map without a null check.
   */
  public static void initTagCount() {
    TAG_COUNT.set(new HashMap<String, MutableInt>());
  }

  public static void resetTagCount() {
    TAG_COUNT.set(null);
  }

  /**
   * Adds cnt to the root type's total, creating the entry on first use; for example, adding 3 and
   * then 2 for the same root type leaves 5.
   */
  public static void incrementTagCount(IEntityType entityType, int cnt) {
    MutableInt tagCount = TAG_COUNT.get().get(entityType.getRootType().getRelativeName());
    if (tagCount == null) {
      tagCount = new MutableInt(cnt);
      TAG_COUNT.get().put(entityType.getRootType().getRelativeName(), tagCount);
    } else {
      // The MutableInt is updated in place, so the map entry needs no second put.
      tagCount._innerValue += cnt;
    }
  }

  /**
   * Returns 0 for a root type that has never been counted on this thread.
   */
  public static int getTagCount(IEntityType entityType) {
    assert (entityType != null);
    final MutableInt mutableInt = TAG_COUNT.get().get(entityType.getRootType().getRelativeName());
    return mutableInt == null ? 0 : mutableInt._innerValue;
  }


  public TagAction(TableLinkInfo tableLinkInfo, KeyableBean root) {
    _tableLinkInfo = tableLinkInfo;
    _root = root;
    // Fails construction when either end of the link is not extractable, so act never runs against
    // such tables.
    verifyTables(tableLinkInfo);
  }

  public void act() {
    assert !_tableLinkInfo.isOwnershipCycleLink() : "Visitor should not be visiting ownership cycle links " +
        "and hence we should not attempt to tag those links";
    // only follow the link if rows have been tagged in the parent table
    int parentCount = getTagCount(_tableLinkInfo.getParentTable().getEntityType());
    if (parentCount > 0) {
      // The root entity's own table is matched by the root's ID, because no row there carries the
      // partition tag yet; every other parent table is matched by rows already tagged with the
      // current partition.
      TableFilter parentTableFilter = _tableLinkInfo.getParentTable().getEntityType().equals(_root.getEntityIntrinsicType()) ?
          filterByID() : filterByTagColumn();
      int cnt = tagChildThroughLink(_tableLinkInfo, parentTableFilter);
      incrementTagCount(_tableLinkInfo.getChildTable().getEntityType(), cnt);
    }
  }

  static int tagChildThroughLink(TableLinkInfo tableLinkInfo, TableFilter parentTableFilter) {
    final Query query = tableLinkInfo.createQueryToSelectChildTableBasedOnParentTable(parentTableFilter);
    final int count = tagThroughLink(tableLinkInfo.getChildTable(), query);
    return count;
  }

  /**
   * Updates the tag column for the select statement
   * Transforms the select from the Query to an update.
   * The WHERE clause is retained.
   *
   * @param targetTable the table whose rows are tagged
   * @param query A select query
   * @return the number of updated rows
   */
  static int tagThroughLink(TableInfo targetTable, Query query) {
    Map<IEntityPropInfoInternal, Integer> columnToUpdate = new HashMap<IEntityPropInfoInternal, Integer>();
    columnToUpdate.put(Extractable.ARCHIVEPARTITION_DYNPROP.get(targetTable.getEntityType()),
        ExtractableImpl.getPartition());

    // The extra OR restriction on the partition column being null means only rows not yet tagged
    // are updated, so the returned count covers newly tagged rows only.
    Restriction rest = query.getPrimaryTableObject().getRestriction();
    Restriction orRestriction = rest.createOrRestriction();
    orRestriction.compare(Extractable.ARCHIVEPARTITION_DYNPROP.get(query.getQueryType()), Relop.EQ_RELOP, null, true);
    int count = DatabaseDependencies.getDatabaseEntityWriter().update(columnToUpdate, query);
    return count;
  }

  public ProfilerTag getProfilerTag() {
    return ArchiveBatchProcessActionProfilerTagUtil.getProfilerTag(_tableLinkInfo.toString(), PROFILER_TAGS, LOCK, "TagByLink_", "Tag by link: ");
  }

  /**
   * Matches the single row whose ID equals the root bean's ID.
   */
  private TableFilter filterByID() {
    return new TableFilter() {
      public void applyFilter(TableObject table, IEntityType entity) {
        table.getRestriction().compareEquals(Keyable.ID_DYNPROP.get(entity), _root.getID(), false);
      }
    };
  }

  /**
   * Matches rows whose partition column equals the current partition, that is, rows this run has
   * already tagged.
   */
  public static TableFilter filterByTagColumn() {
    return new TableFilter() {
      public void applyFilter(TableObject table, IEntityType entity) {
        table.getRestriction().compareEquals(Extractable.ARCHIVEPARTITION_DYNPROP.get(entity), ExtractableImpl.getPartition(), true);
      }
    };
  }

  private void verifyTables(TableLinkInfo link) {
    // we should not be tagging in non-extractable tables
    EntityNotExtractableException.verifyExtractable(link.getFrom());
    EntityNotExtractableException.verifyExtractable(link.getTo());
  }

  /**
   * Mutable holder so a count stored in the map can be changed without boxing a new Integer each
   * time.
   */
  private static final class MutableInt {
    public int _innerValue;

    public MutableInt(int innerValue) {
      _innerValue = innerValue;
    }
  }
}
