/*
 * Describes statistics gathered for one WebDBTable: cell names and contents, histograms and index
 * statistics. Defaults return empty arrays or an empty list for extra cells, nested statistics,
 * attributes and partitions.
 */
package gw.api.database;

import java.util.Collections;
import java.util.List;

public interface TableStatistics
{
  WebDBTable getTable();

  default String[] getAdditionalSpecificCellContents()
  {
    return new String[0];
  }

  default TableStatistics[] getAdditionalTableStatistics()
  {
    return new TableStatistics[0];
  }

  List<String> getSpecificCellNames(); 

  String[] getSpecificCellContents(); 

  Histogram[] getOrderedHistograms(); 

  IndexStatistics[] getOrderedIndexStatistics(); 

  default String[] getAttributeValues(){return new String[0];} 

  default String[] getAttributeNames(){return new String[0];}

  default List<TablePartitionStatistics> getPartitionStatistics() { return Collections.emptyList(); }
}
