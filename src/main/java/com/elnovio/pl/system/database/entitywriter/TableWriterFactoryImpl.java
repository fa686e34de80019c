package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;

/**
 * The production factory: every table is written by the one table writer, which finds each bean
 * type's table metadata itself.
 */
public class TableWriterFactoryImpl implements TableWriterFactory {

  private final TableWriter _tableWriter = new TableWriterImpl();

  public static void init() {
    DatabaseDependencies.setTableWriterFactory(new TableWriterFactoryImpl());
  }

  TableWriterFactoryImpl() {
  }

  @Override
  public TableWriter getTableWriter(TableMetadata tableMetadata) {
    return _tableWriter;
  }
}
