/*
 * Builds, for a table's SEARCH denormalized columns, the SQL expressions that fill each column
 * from the row its foreign key points to. Each SEARCH column whose source, or linguistic source,
 * column is importable yields one SourceTargetPair. Its source is a correlated subquery on the
 * forward table, wrapped in the database's search-denorm function for linguistic columns and
 * mapped from typecode to typelist ID for typekey columns. All other stage hooks keep the
 * base-class defaults.
 */
package com.elnovio.pl.system.database.staging;

import com.google.common.collect.Lists;
import com.elnovio.commons.metadata.DenormColumnType;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.checker.StagingCheckerSQLBuilder;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerContext;
import com.elnovio.pl.system.database.datamodel.SourceTargetPair;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.entity.IEntityType;

import java.util.ArrayList;

public class SearchDenormFieldLoaderCallback extends LoaderCallbackBase {

  @Override
  public String getName() {
    return "SearchDenormFieldLoaderCallback";
  }

  @Override
  public String getDescription() {
    return "Updates the search denorm columns on the specified table";
  }

  @Override
  public SourceTargetPair[] getSourceTargetPairs(
    LoaderIntegrityCheckContainerContext container,
    TableMetadata tableMetadata) {
    ArrayList<SourceTargetPair> pairs = Lists.newArrayList();
    for (DBColumnMetadata column : tableMetadata.getColumns()) {
      // Columns of any other denorm type, or with none, produce no pair.
      if (!DenormColumnType.SEARCH.equals(column.getDenormColumnType())) {
        continue;
      }

      String denormSourceColumnName = column.getSourceColumnName();
      // The source object column is this table's foreign key, and its link gives the entity whose
      // table holds the denormalized value.
      DBColumnMetadata foreignKeyColumn = tableMetadata.getColumnByName(column.getSourceObjectColumnName());
      IEntityType forwardEntity = foreignKeyColumn.asLink().getForeignEntity();
      TableMetadata forwardTableMetadata = DatabaseDependencies.getTableMetadataFactory().getTableMetadata(forwardEntity);
      DBColumnMetadata denormSourceColumn = forwardTableMetadata.getColumnByName(denormSourceColumnName);
      DBColumnMetadata linguisticSourceColumn = null;
      // For a linguistic scalar the forward source column is itself derived, so its own source
      // column is fetched as well.
      if (column.isScalar() && column.asScalar().requiresLinguisticTransform()) {
        linguisticSourceColumn = forwardTableMetadata.getColumnByName(denormSourceColumn.getSourceColumnName());
      }
      // Skips the column only when neither the forward source nor its linguistic source is
      // importable; either one being importable keeps it.
      if (!denormSourceColumn.isImportable() && (linguisticSourceColumn == null || !linguisticSourceColumn.isImportable())) continue;

      String source;
      String sqlDenormSource;
      if (column.isScalar() && column.asScalar().requiresLinguisticTransform()) {
        
        //The corresponding denorm source should itself be a denorm field of type LINGUISTIC
        assert DenormColumnType.LINGUISTIC.equals(denormSourceColumn.getDenormColumnType());
        // The function wraps the column the linguistic denorm is built from, not the denorm column
        // itself.
        sqlDenormSource = this.getDBSupport().wrapWithSearchDenormFunction(denormSourceColumn.getSourceColumnName());
      } else {
        sqlDenormSource = column.getSourceColumnName();   
      }
      String forwardTableName = StagingCheckerSQLBuilder.INSTANCE.transformTableName(forwardTableMetadata.getTableName());
      String forwardTableIDName = StagingCheckerSQLBuilder.INSTANCE.getIDFieldName();
      String thisColumnTableName = StagingCheckerSQLBuilder.INSTANCE.transformTableName(tableMetadata.getTableName());
      String thisColumnTableForeignKey = column.getSourceObjectColumnName();
      // For a SEARCH column on table A whose foreign key B_ID links to the entity stored in table
      // B, with source column Name, this gives (SELECT Name FROM <B transformed> WHERE <ID field>
      // = <A transformed>.B_ID).
      StringBuilder sbSubquery = new StringBuilder()
          .append("(SELECT ").append(sqlDenormSource).append(" ")
          .append("FROM ").append(forwardTableName).append(" ")
          .append("WHERE ").append(forwardTableIDName).append(" = ").append(thisColumnTableName ).append(".").append(thisColumnTableForeignKey)
          .append(")");
      // A typekey column stores the typelist row ID, so the subquery's value is matched against
      // the typelist's typecode column to find that ID.
      if (column.isTypekey()) {
        String typeListTableColumnName = TypeListTableMetadata.getInstance().getIdColumn().getName();
        String typeListTableName = SchemaConstants.getConstants().getTypeListTableName(column.asTypekey().getTypeList());
        String typeListTableCodeColumnName = TypeListTableMetadata.getInstance().getTypecodeColumn().getName();
        source = new StringBuilder()
          .append( "(SELECT ").append(typeListTableColumnName).append(" FROM ").append(typeListTableName).append(" WHERE ").append(typeListTableCodeColumnName).append(" = ").append(sbSubquery).append( ")" ).toString();
      } else {
        source = sbSubquery.toString();
      }
      // Pairs the source expression with this column's own name as the target.
      pairs.add(new SourceTargetPair(source, column.getColumnName()));  
    }
    // Yields a zero-length array when no column qualifies.
    return pairs.toArray(new SourceTargetPair[pairs.size()]);
  }

  private DBSupport getDBSupport() {
    return DatabaseDependencies.getDatabase().getDBSupport();
  }
}
