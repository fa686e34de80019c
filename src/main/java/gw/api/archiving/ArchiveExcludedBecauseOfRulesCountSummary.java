package gw.api.archiving;

import entity.RootInfo;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.pl.util.ArgCheck;

/**
 * Can be used to retrieve summaries grouped by archive exclude reason
 * of the data in a given archive. This is not tied to a particular archive run--it will always give you stats
 * based on the current state of the live database.
 */
public class ArchiveExcludedBecauseOfRulesCountSummary
    extends ArchiveCountSummary {
  private final ArchiveCountSummary _parent;

  private final String _excludeReason;

  public ArchiveExcludedBecauseOfRulesCountSummary(final ArchiveCountSummary parent, final String excludeReason) {
    ArgCheck.nonNull(parent, "parent");
    ArgCheck.nonNull(excludeReason, "excludeReason");
    _parent = parent;
    _excludeReason = excludeReason;
  }

  @Override
  protected void addFurtherRestrictionsToBaseQueryForRootInfos(Query query) {
    super.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    _parent.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    query.compare(RootInfo.EXCLUDEREASON_DYNPROP.get(query.getEntityType()), Relop.Equals, _excludeReason);
  }

  public String getDescription() {
    return getExcludeReason();
  }

  /**
   * Returns the {@link String} value of the exclude reason
   */
  public String getExcludeReason() {
    return _excludeReason;
  }

}
