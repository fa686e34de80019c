/*
 * Marks rows of an entity's table with the current archive partition by following one ownership
 * link from an already tagged owner type to its owned type. Each act call first checks a
 * per-thread count of rows tagged so far for the owner's root type. It then builds an update that
 * sets ARCHIVEPARTITION on owned rows reached from the root bean or from tagged owners, and adds
 * the affected row count to the owned root type. initTagCount must run on the thread before any
 * action acts, since the count helpers read the thread's map without a null check.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.archiving.TableFilter;
import com.elnovio.pl.domain.archiving.TypeLinkInfo;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryPre2014CEHint;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Extractable;
import entity.KeyableBean;

import gw.api.archiving.ArchivingLogger;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Executed by tagging batch runner.  The action updates the ARCHIVEPARTITION column in target table for all rows that are joining
 * with tagged EBs on owner.
 *
 * The ARCHIVEPARTITION column in the entity table at the end
 *  of the link should be updated to the current archive partition.
 */
public class TagAction implements ArchiveBatchProcessAction {

  private final TypeLinkInfo _linkInfo;
  private KeyableBean _root;
  /**
   * Shared by all instances and threads; handed with LOCK to the profiler tag helper.
   */
  private static final Map<String, ProfilerTag> PROFILER_TAGS = new ConcurrentHashMap<String, ProfilerTag>();
  private static final Lock LOCK = new ReentrantLock();
  /**
   * Per-thread map from root type relative name to rows tagged so far; null until initTagCount and
   * again after resetTagCount.
   */
  private static final ThreadLocal<Map<String, MutableInt>> TAG_COUNT = new ThreadLocal<Map<String, MutableInt>>();

  public TagAction( TypeLinkInfo linkInfo, KeyableBean root ) {
    _linkInfo = linkInfo;
    _root = root;
    // Both ends of the link are checked as extractable when the action is built, before act can
    // run.
    verifyLinkNodes( linkInfo );
  }

  @Override
  public void act() {
    assert !_linkInfo.isOwnershipCycleLink() :
      "Visitor should not be visiting ownership cycle links and hence we should not attempt to tag those links";

    // A zero count means no owner rows were tagged on this thread, so there is nothing to reach
    // through the link and the update is skipped.
    int parentCount = getTagCount( _linkInfo.getOwnerType().getRootType() );

    if( parentCount > 0 ) {
      // When the owner is the root bean's type, owner rows are picked by the root's ID; otherwise
      // they are picked by already holding the current partition.
      TableFilter parentTableFilter = _linkInfo.getOwnerType().equals( _root.getIntrinsicType() ) ? filterByID() : filterByTagColumn();
      int count = tagChildThroughLink( _linkInfo, parentTableFilter );
      // Credited to the owned root type, so later actions whose owner is that type find a non-zero
      // count.
      incrementTagCount( _linkInfo.getOwnedType().getRootType(), count );
      ArchivingLogger.trace( "TagAction: Tagged {} {} entities via the {}.{} link", count, _linkInfo.getOwnedType().getName(), _linkInfo.getOwnedType().getName(), _linkInfo.getPropertyInfo() );
    }
  }

  static int tagChildThroughLink( final TypeLinkInfo typeLinkInfo, TableFilter parentTableFilter ) {
    Query query = typeLinkInfo.createQueryToSelectOwnedTableBasedOnOwnerTable( parentTableFilter );
    return tagThroughLink( typeLinkInfo.getOwnedType(), query );
  }

  static int tagThroughLink( final IEntityType type, final Query query ) {
    Map<IEntityPropertyInfo, Long> columnToUpdate = new HashMap<IEntityPropertyInfo, Long>();
    // The only column written is the type's ARCHIVEPARTITION, set to the current partition.
    columnToUpdate.put( Extractable.ARCHIVEPARTITION_DYNPROP.get( type ), ExtractableImpl.getPartition() );

    Restriction restriction = query.getPrimaryTableObject().getRestriction();
    //make sure we don't update any row that's already tagged.
    restriction.createOrRestriction().compare( Extractable.ARCHIVEPARTITION_DYNPROP.get( query.getQueryType() ), Relop.EQ_RELOP, null, true );

    if( PLLoggerCategory.ARCHIVING.isTraceEnabled() ) {
      query.setLogSQLForQuery( true );
    }

    query.addUpdateHint( new SQLServerQueryPre2014CEHint() );

    return DatabaseDependencies.getDatabaseEntityWriter().update( columnToUpdate, query );
  }

  /**
   * Initializes the count of entities tagged by all TagActions in the current thread. This holds a map of entity (root sub-type)
   * to the actual count.
   *
   * @see TagAction#getTagCount(IEntityType)
   */
  public static void initTagCount() {
    TAG_COUNT.set( new HashMap<String, MutableInt>() );
  }

  public static void resetTagCount() {
    TAG_COUNT.set( null );
  }

  // Counts are kept per root type, so all sub-types add to the same count.
  public static void incrementTagCount( IEntityType type, int count ) {
    // Example: tagging 3 rows of one sub-type and then 2 of another sub-type under the same root
    // leaves 5 under the root's name.
    MutableInt mutableInt = TAG_COUNT.get().get( type.getRootType().getRelativeName() );
    if( mutableInt == null ) {
      mutableInt = new MutableInt( count );
      TAG_COUNT.get().put( type.getRootType().getRelativeName(), mutableInt );
    }
    else {
      // The holder is changed in place, so the map is not written again.
      mutableInt._innerValue += count;
    }
  }

  public static int getTagCount( IEntityType type ) {
    assert type != null;

    MutableInt ref = TAG_COUNT.get().get( type.getRootType().getRelativeName() );
    // A root type never incremented on this thread reads as 0.
    return ref == null ? 0 : ref._innerValue;
  }

  @Override
  public ProfilerTag getProfilerTag() {
    // The class-wide map and lock are passed along with the link's text and the two name prefixes.
    return ArchiveBatchProcessActionProfilerTagUtil.getProfilerTag( _linkInfo.toString(), PROFILER_TAGS, LOCK, "TagByLink_", "Tag by link: " );
  }

  private TableFilter filterByID() {
    return ( table, entity ) ->
        table.getRestriction().compareEquals( KeyableBean.ID_DYNPROP.get( entity ), _root.getID(), true );
  }

  public static TableFilter filterByTagColumn() {
    return ( table, entity ) ->
        table.getRestriction().compareEquals( Extractable.ARCHIVEPARTITION_DYNPROP.get( entity ), ExtractableImpl.getPartition(), true );
  }

  public static TableFilter filterBySubtypeExclusion( final List<IEntityType> excludedSubtypes ) {
    return ( table, rootType ) -> {
      // The key set is rebuilt each time the filter is applied. Example: excluding A, whose
      // subtypes are A1 and A2, gives keys A, A1 and A2, and the restriction keeps rows whose
      // subtype is none of them.
      Set<TypeKey> excludedSubtypeKeys = new HashSet<TypeKey>();
      for( IEntityType excludedSubtype : excludedSubtypes ) {
        excludedSubtypeKeys.add( SubtypeKeyUtil.getSubtypeKeyForSubType( excludedSubtype ) );
        for( IEntityType type : excludedSubtype.getAllSubtypes() ) {
          excludedSubtypeKeys.add( SubtypeKeyUtil.getSubtypeKeyForSubType( type ) );
        }
      }

      table.getRestriction().compareValueListWithNotInClause( Subtype.SUBTYPE_DYNPROP.get( rootType ), excludedSubtypeKeys.toArray() );
    };
  }

  private void verifyLinkNodes( TypeLinkInfo link ) {
    EntityNotExtractableException.verifyExtractable( link.getFrom().getEntityType() );
    EntityNotExtractableException.verifyExtractable( link.getTo().getEntityType() );
  }

  private static final class MutableInt {
    public int _innerValue;

    public MutableInt( int innerValue ) {
      _innerValue = innerValue;
    }
  }
}
