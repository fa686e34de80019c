/*
 * Narrows a parent ArchiveCountSummary to the RootInfo rows that carry one skip reason, and
 * reports that reason as its description. When restrictions are added to a base query they stack
 * in order: the superclass's own, then all of the parent's, then equality of the exclude reason
 * with the skip reason.
 */
package gw.api.archiving;

import entity.RootInfo;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.pl.util.ArgCheck;

/**
 * Represents archiving statistics for RootInfo that were skipped during archiving.
 *
 * @internal
 */
public class ArchiveSkippedCountSummary extends ArchiveCountSummary
{
  private final ArchiveCountSummary _parent;
  private final String _skipReason;

  public ArchiveSkippedCountSummary(ArchiveCountSummary parent, String skipReason)
  {
    ArgCheck.nonNull(parent, "parent");
    ArgCheck.nonNull(skipReason, "skipReason");
    _parent = parent;
    _skipReason = skipReason;
  }

  
  @Override
  protected void addFurtherRestrictionsToBaseQueryForRootInfos(Query query)
  {
    super.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    // Applying the parent's restrictions keeps this summary's rows a subset of the parent's rows.
    _parent.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    query.compare(RootInfo.EXCLUDEREASON_DYNPROP.get(query.getEntityType()), Relop.Equals, _skipReason);
  }

  
@Override
  public String getDescription()
  {
    return getSkipReason();
  }

  public String getSkipReason()
  {
    return _skipReason;
  }
}
