package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.metadata.TableMetadata;

/**
 * Gives the writer that inserts, updates and deletes the rows of a table.
 */
public interface TableWriterFactory {

  TableWriter getTableWriter(TableMetadata tableMetadata);
}
