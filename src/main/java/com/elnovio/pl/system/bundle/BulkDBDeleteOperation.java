package com.elnovio.pl.system.bundle;

/**
 * Deletes the rows its restriction selects.
 */
public interface BulkDBDeleteOperation extends BulkDBOperation {
}
