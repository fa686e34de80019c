/*
 * Lists the edition-restricted features that the current database persists, read from
 * sys.dm_db_persisted_sku_features.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class EnterpriseOnlyFeaturesReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback>  implements MicrosoftCatalogReader
{
    private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
    static {
        COLUMNS.addColumn("feature_name");
        COLUMNS.addColumn("feature_id");
    }

    public EnterpriseOnlyFeaturesReader()
    {
        super(COLUMNS);
    }

    /**
     * Takes no variables and no filter. An empty result means the view reported no such features
     * in use.
     */
    @Override
    protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables)
    {
        StringBuilder query = new StringBuilder("SELECT");
        COLUMNS.appendSelectList(query);
        query.append(" FROM sys.dm_db_persisted_sku_features");
        return query.toString();
    }
}
