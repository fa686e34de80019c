/*
 * Lists the ID and name of every database on the server from sys.databases.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class DatabasesReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader
{
    private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
    static {
        COLUMNS.addColumn("database_id");
        COLUMNS.addColumn("name");
    }
    
    public DatabasesReader() {
        super(COLUMNS);
    }

    /**
     * No filter and no bind variables, so the callback is not consulted; the result covers all
     * databases, not only the current one.
     */
    @Override
    protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables)
    {
        StringBuilder query = new StringBuilder();
        query.append("SELECT");
        COLUMNS.appendSelectList(query);
        query.append(" FROM sys.databases");

        return query.toString();
    }
      
}
