/*
 * Reports an archive source's store, retrieve and delete statuses and the as-of date for them.
 */
package gw.plugin.archiving;

import java.util.Date;

import typekey.ArchiveSourceStatus;

public interface ArchiveSourceInfo {
    public ArchiveSourceStatus getStoreStatus();
    
    public ArchiveSourceStatus getRetrieveStatus();
    
    public Date getAsOf();

    public ArchiveSourceStatus getDeleteStatus();
}
