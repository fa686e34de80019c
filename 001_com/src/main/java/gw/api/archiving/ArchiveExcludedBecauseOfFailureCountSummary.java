/*
 * Narrows a parent summary to root infos recording one specific archive failure;
 * ArchiveCountSummary creates one of these for each row excluded because of failure.
 */
package gw.api.archiving;

import com.elnovio.pl.domain.archiving.ArchiveFailure;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.util.ArgCheck;

import gw.api.database.Query;
import gw.api.database.Relop;

public class ArchiveExcludedBecauseOfFailureCountSummary extends ArchiveCountSummary {

  public ArchiveExcludedBecauseOfFailureCountSummary(final ArchiveCountSummary parent,
                                                     final ArchiveFailure archiveFailure) {
    ArgCheck.nonNull(parent, "parent");
    ArgCheck.nonNull(archiveFailure, "archiveFailure");
    _parent = parent;
    _archiveFailure = archiveFailure;
  }

  /**
   * Chains the parent's hook first so this child keeps the parent's version, date or run scope,
   * then adds the exact failure match.
   */
  protected void addFurtherRestrictionsToBaseQueryForRootInfos(final Query query) {
    super.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    _parent.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    query.compare(RootInfo.ARCHIVEFAILURE_DYNPROP.get(query.getEntityType()), Relop.Equals, _archiveFailure);
  }

  // Bean

  public String getDescription() { return getArchiveFailure(); }

  /**
   * The description is the failure text read from the failure object passed in.
   */
  public String getArchiveFailure() { return _archiveFailure.getArchiveFailure(); }

  private final ArchiveCountSummary _parent;
  private final ArchiveFailure _archiveFailure;
}
