/*
 * Exposes one table's statistics through getters only: row and change counts, cache figures,
 * histograms, index statistics and string arrays of cell and attribute data.
 */
package gw.api.database;

import java.util.List;

public interface TableStatistics {
   WebDBTable getTable();

   int getActualRowCount();

   int getRowCountFromDatabase();

   int getInsertCount();

   int getUpdatesCount();

   int getDeletesCount();

   int getAvgCachedBlocks();

   int getAvgHitRatio();

   String getStatTypeLocked();

   String getStale_Stats();

   int getRowModificationCount();

   List<String> getSpecificCellNames();

   String[] getSpecificCellContents();

   /**
    * Returns further statistics of this same interface type, so one result can hold nested
    * statistics.
    */
   TableStatistics[] getAdditionalTableStatistics();

   Histogram[] getOrderedHistograms();

   int getNumHistograms();

   IndexStatistics[] getOrderedIndexStatistics();

   int getNumIndexStatistics();

   IndexStatistics[] getOutOfDateIndexStatistics();

   Histogram[] getOutOfDateHistograms();

   String[] getAttributeValues();

   String[] getAttributeNames();
}
