package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.schema.IndexColumns;

/**
 * Oracle table and index partitioning as configured in the DDL settings. Null means not
 * partitioned.
 */
public interface OraPartitioningSettings {

  OraTablePartitioningSettings getOraTablePartitioningSettings(String tableName);

  OraIndexPartitioningSettings getOraIndexPartitioningSettings(String tableName, IndexColumns indexColumns);

  OraIndexPartitioningSettings getOraIndexPartitioningSettings(String tableName, String... keyColumns);
}
