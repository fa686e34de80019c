package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.archiving.TypeInfo;
import com.elnovio.pl.domain.archiving.TypeLinkInfo;
import com.elnovio.pl.system.database.Query;

import gw.api.archiving.ArchivingLogger;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Executed by tagging batch runner after the links of a type have been followed by {@link TagAction}s.
 * If the type owns an ownership cycle, the links of the cycle (which the TagActions do not follow) are
 * walked until no more rows get tagged: a row is tagged when the row on the other side of the link is
 * already tagged with the current archive partition.
 */
public class TagTypeAction implements ArchiveBatchProcessAction {

  private static final Map<String, ProfilerTag> PROFILER_TAGS = new ConcurrentHashMap<String, ProfilerTag>();
  private static final Lock LOCK = new ReentrantLock();

  private final TypeInfo _typeInfo;

  public TagTypeAction( TypeInfo typeInfo ) {
    _typeInfo = typeInfo;
  }

  @Override
  public void act() {
    OwnershipCycleUtil.maybeVisitOwnershipCycle( _typeInfo, new CycleTagOperation() );
  }

  @Override
  public ProfilerTag getProfilerTag() {
    return ArchiveBatchProcessActionProfilerTagUtil.getProfilerTag( _typeInfo.getEntityName(), PROFILER_TAGS, LOCK, "TagByType_", "Tag by type: " );
  }

  /**
   * Each operation reports whether it tagged any row, so the cycle walk ends once nothing more is tagged.
   */
  private static final class CycleTagOperation implements OwnershipCycleUtil.ITagOperation {
    @Override
    public boolean operate( TypeLinkInfo tli ) {
      // Owned rows are tagged when their owner row is tagged.
      int count = TagAction.tagChildThroughLink( tli, TagAction.filterByTagColumn() );
      return counted( tli.getOwnedType(), count, tli );
    }

    @Override
    public boolean operateOnContactContactInFKDirection( TypeLinkInfo tli ) {
      // The rows the link points to are tagged when the row holding the link is tagged.
      Query query = tli.createQueryToSelectToTableBasedOnFromTable( TagAction.filterByTagColumn(), null );
      int count = TagAction.tagThroughLink( tli.getTo().getEntityType(), query );
      return counted( tli.getTo().getEntityType(), count, tli );
    }

    @Override
    public boolean operateOnContactContactInReverseFKDirection( TypeLinkInfo tli ) {
      // The rows holding the link are tagged when the row the link points to is tagged.
      Query query = tli.createQueryToSelectFromTableBasedOnToTable( null, TagAction.filterByTagColumn() );
      int count = TagAction.tagThroughLink( tli.getFrom().getEntityType(), query );
      return counted( tli.getFrom().getEntityType(), count, tli );
    }

    private boolean counted( IEntityType taggedType, int count, TypeLinkInfo tli ) {
      TagAction.incrementTagCount( taggedType.getRootType(), count );
      ArchivingLogger.trace( "TagTypeAction: Tagged {} {} entities via the {} link of an ownership cycle", count, taggedType.getName(), tli );
      return count > 0;
    }
  }
}
