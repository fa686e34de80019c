/*
 * Describes the synthetic row-number column of a staging table. The column has no source column,
 * is typed as an integer and is never nullable. Whether it is an identity column, whether column
 * indexes are built and what default it gets all depend on whether the database supports sequences
 * or identity columns. It is not meant to produce an insert-select expression.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.util.Assert;

/**
 * Column representing the row number unique identifier for a staging table.
 */
public class RowNumberStagingColumn extends AbstractStagingColumn {

    RowNumberStagingColumn( DBStagingTable stagingTable ) {
      // Passes a null source column, since the row number is not copied from any source table.
      super( stagingTable, null, true );
      setDataType( PLDataTypes.integer() );
    }

    public String getName() {
      return "RowNumber";
    }

    public boolean isIdentity() {
      // Identity generation is used only when the catalog cannot supply row numbers from a
      // sequence.
      return ! getDb().getDBCatalogSupport().supportsSequences();
    }

    boolean buildColumnIndexes() {
      return getDb().getDBSupport().supportsIdentity();
    }

    public String getInsertSelectString(LoaderIntegrityCheckContainerContext lvcc, String tableAlias) {
      // Fails an assertion, so callers must skip this column when they build insert-select
      // statements.
      Assert.check( "Method should not be called on RowNumberStagingColumn" );
      return null;
    }

    public boolean integrityCheckContents() {
      return false;
    }

    String getColumnIndexPrefix() {
      return "rn";
    }

    public Object getDefaultValue() {
      // without identity support the column needs an explicit non-null default
      return getDb().getDBSupport().supportsIdentity() ?
              null : StaticInt.get( 1 );
    }

    public boolean isNullableInDatabase() {
      return false;
    }

}
