package gw.api.database;

/**
 * Contains statistics for a database table partition.
 */
public interface TablePartitionStatistics
    extends TableStatistics
{
}
