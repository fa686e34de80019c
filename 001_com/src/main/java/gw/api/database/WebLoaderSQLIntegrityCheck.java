/*
 * Exposes one integrity check through getters: an array of simple checks, one compound check, a
 * staging table, a description and a load error type.
 */
package gw.api.database;

import com.elnovio.pl.system.typelist.tl.LoadErrorType;

/**
 * The information about an integrity check for gosu
 */
public interface WebLoaderSQLIntegrityCheck {
    public WebSQLIntegrityCheck[] getSimpleIntegrityChecks();

    public WebSQLIntegrityCheck getCompoundIntegrityCheck();

    public WebStagingTable getStagingTable();

    public String getDescription();

    public LoadErrorType getLoadErrorType();
}
