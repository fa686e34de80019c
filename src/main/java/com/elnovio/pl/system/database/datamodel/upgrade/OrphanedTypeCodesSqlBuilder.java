/*
 * Builds two SQL strings that find rows of one table whose typekey column points at given typelist
 * rows. One query selects each such row's identifying key, its typekey value and its typecode; the
 * other only counts those rows. The three with-methods set the table, the typekey column and the
 * typelist rows. All three must be called before either build method, because both build methods
 * only read these fields.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBKeyColumn;
import com.elnovio.pl.system.database.datamodel.DBTypeKeyColumn;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableRow;
import com.elnovio.pl.system.database.schema.UpgraderContext;

import entity.KeyableBean;

import gw.datatype.GWJdbcType;

import java.util.List;

class OrphanedTypeCodesSqlBuilder {
  // input
  private AbstractDBTable abstractDBTable;
  /**
   * Typekey column whose values are typelist row IDs; it names both the filter column and the
   * typelist table that gets joined.
   */
  private DBTypeKeyColumn typeKeyColumn;
  /**
   * Typelist rows to match. A single entry produces an equality test; any other count produces an
   * IN list.
   */
  private List<TypeListTableRow> orphanedTypecodes;

  public OrphanedTypeCodesSqlBuilder withTable(AbstractDBTable abstractDBTable) {
    this.abstractDBTable = abstractDBTable;
    return this;
  }

  public OrphanedTypeCodesSqlBuilder withTypeKeyColumn(DBTypeKeyColumn typeKeyColumn) {
    this.typeKeyColumn = typeKeyColumn;
    return this;
  }

  public OrphanedTypeCodesSqlBuilder withTableListTableRows(List<TypeListTableRow> orphanedTypecodes) {
    this.orphanedTypecodes = orphanedTypecodes;
    return this;
  }

  public String buildIDsOfReferencesToOrphanedTypeCodesSQL() {
    StringBuilder sb = new StringBuilder();
    // Select out the columns
    sb.append("SELECT ");
    // Rows are identified by the ID column when the table has a primary key. Otherwise every key
    // column of the first unique index is listed, comma separated, e.g. "t.A, t.B" for a
    // two-column index.
    if (abstractDBTable.getPrimaryKey() != null) {
      sb.append("t.").append(KeyableBean.ID_DYNPROP);
    } else {
      DBColumnBasedIndex uniqueIndex = abstractDBTable.getUniqueIndexes()[0];
      DBKeyColumn[] keyColumns = uniqueIndex.getKeyColumns();
      for (int ctr = 0; ctr < keyColumns.length; ctr++) {
        if (ctr > 0) sb.append(", ");
        sb.append("t.").append(keyColumns[ctr].getName());
      }
    }
    sb.append(", t.").append(typeKeyColumn.getName());
    sb.append(", tl.TYPECODE");
    // Select the table and the typelist table
    sb.append(" FROM ").append(abstractDBTable.getName()).append(" t, ").append(typeKeyColumn.getTypeListTable().getName()).append(" tl ");
    // Where match the tables
    sb.append("WHERE t.").append(typeKeyColumn.getName());
    sb.append(" = tl.ID AND tl.TYPECODE ");
    // Match up one of the orphaned typecodes
    if (orphanedTypecodes.size() == 1) {
      // Typecodes are rendered as SQL string literals by the database's own support, not appended
      // as raw text.
      sb.append("= ").append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(orphanedTypecodes.get(0).getTypeCode(), GWJdbcType.VARCHAR));
    } else {
      sb.append("IN (");
      boolean first = true;
      for (TypeListTableRow orphanedTypecode : orphanedTypecodes) {
        if (first) first = false;
        else sb.append(", ");

        sb.append(DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(orphanedTypecode.getTypeCode(), GWJdbcType.VARCHAR));
      }
      sb.append(")");
    }

    return sb.toString();
  }

  public String buildNumberOfReferencesToOrphanedTypeCodesSQL() {
    StringBuilder sb = new StringBuilder("SELECT");

    int degreeOfParallelism = UpgraderContext.getDegreeOfParallelism();
    if (degreeOfParallelism > 1) {
      sb.append(" /*+ PARALLEL(").append(degreeOfParallelism).append(") */");
    }

    // Select out the columns
    sb.append(" COUNT(*) FROM ").append(abstractDBTable.getName()).append(" t ");
    // Where match the tables
    sb.append("WHERE t.").append(typeKeyColumn.getName());
    sb.append(" ");
    // Match up one of the orphaned typecodes
    if (orphanedTypecodes.size() == 1) {
      // Unlike the ID query, this one needs no join. It compares the typekey column directly with
      // the numeric typelist row IDs, e.g. "WHERE t.col IN (3, 7)" for two rows.
      sb.append("= ").append(orphanedTypecodes.get(0).getId());
    } else {
      sb.append("IN (");
      boolean first = true;
      for (TypeListTableRow orphanedTypecode : orphanedTypecodes) {
        if (first) first = false;
        else sb.append(", ");

        sb.append(orphanedTypecode.getId());
      }
      sb.append(")");
    }

    return sb.toString();
  }
}
