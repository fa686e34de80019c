/*
 * Lists the key columns of clustered and nonclustered indexes on user tables as table name, index
 * ID and lowercase column name. The callback can restrict the list to certain table names.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class IndexColumnsReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback>  implements MicrosoftCatalogReader
{
    private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
    static {
        COLUMNS.addColumn("OBJECT_NAME(i.object_id)", "TableName");
        COLUMNS.addColumn("i.index_id", "index_id");
        COLUMNS.addColumn("LOWER(c.name)", "ColumnName");
    }

    public IndexColumnsReader() {
        super(COLUMNS);
    }

    @Override
    protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables)
    {
        StringBuilder query = new StringBuilder("SELECT");
        COLUMNS.appendSelectList(query);

        query.append(" FROM sys.index_columns i, sys.columns c");
        query.append(" WHERE i.object_id = c.object_id");
        query.append(" AND i.column_id = c.column_id");
        // Keeps only columns of user tables, leaving out system objects.
        query.append(" AND objectproperty(i.object_id, 'IsUserTable') = 1");
        // clustered and non clustered indexes (heap is not returned)
        query.append(" AND i.index_id > 0");

        // In sys.index_columns, included columns have key_ordinal 0, so only key columns remain.
        query.append(" AND key_ordinal > 0");

        // The callback receives the SQL expression to compare against. A null result means no
        // table restriction, and a non-null builder is appended right after " AND", so it needs
        // its own leading space.
        StringBuilder tablesByName = clientCallback.getFilterForRestrictingTablesByName("OBJECT_NAME(i.object_id)");
        if (tablesByName != null) {
            query.append(" AND").append(tablesByName);
        }

        // Sorting is only by key position, so rows from different indexes interleave; within one
        // index, the columns come in key order.
        query.append(" ORDER BY key_ordinal");

        return query.toString();
    }
}
