package gw.api.archiving;

import entity.ArchiveFailure;
import entity.RootInfo;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.pl.util.ArgCheck;

/**
 * Can be used to retrieve summaries grouped by the {@link com.elnovio.pl.domain.archiving.ArchiveFailure}
 * of the data in a given archive. This is not tied to a particular archive run--it will always give you stats
 * based on the current state of the live database.
 */
public class ArchiveExcludedBecauseOfFailureCountSummary
    extends ArchiveCountSummary {
  private final ArchiveCountSummary _parent;
  private final ArchiveFailure _archiveFailure;

  public ArchiveExcludedBecauseOfFailureCountSummary(final ArchiveCountSummary parent, final ArchiveFailure archiveFailure) {
    ArgCheck.nonNull(parent, "parent");
    ArgCheck.nonNull(archiveFailure, "archiveFailure");
    _parent = parent;
    _archiveFailure = archiveFailure;
  }

  @Override
  protected void addFurtherRestrictionsToBaseQueryForRootInfos(Query query) {
    super.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    _parent.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    query.compare(RootInfo.ARCHIVEFAILURE_DYNPROP.get(query.getEntityType()), Relop.Equals, _archiveFailure);
  }

  public String getDescription() {
    return getArchiveFailure();
  }

  /**
   * Returns the {@link String} value of the {@link com.elnovio.pl.domain.archiving.ArchiveFailure}
   */
  public String getArchiveFailure() {
    return _archiveFailure.getArchiveFailure();
  }

}
