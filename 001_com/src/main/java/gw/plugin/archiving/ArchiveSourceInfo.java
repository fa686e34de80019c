/*
 * Read-only view of an archive source's store, retrieve and delete statuses, with the date those
 * statuses apply to.
 */
package gw.plugin.archiving;

import com.elnovio.pl.domain.archive.tl.ArchiveSourceStatus;

import java.util.Date;

public interface ArchiveSourceInfo {
  public ArchiveSourceStatus getStoreStatus();

  public ArchiveSourceStatus getRetrieveStatus();

  public Date getAsOf();

  public ArchiveSourceStatus getDeleteStatus();
}
