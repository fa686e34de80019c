/*
 * Serves as the base for readers that select every column of one aliased query-store view. They
 * run only when the callback asks for query-store rows, and they share a helper that limits rows
 * to a range of runtime statistics intervals.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

abstract class FetchAllColumnsFromQueryStoreViewBase extends CatalogTableReaderBase<MicrosoftDMVClientCallback>
{
    private final String _mainTableAlias;

    protected FetchAllColumnsFromQueryStoreViewBase(String mainTableAlias)
    {
        // The select list is just alias.*, so the subclass query must define this alias in its
        // FROM clause.
        super(new ColumnDefinitions().addColumn(mainTableAlias + ".*"));
        _mainTableAlias = mainTableAlias;
    }

    @Override
    protected boolean shouldExecute(MicrosoftDMVClientCallback clientCallback)
    {
        return clientCallback.isFetchQueryStoreRows();
    }

    protected String getMainTableAlias()
    {
        return _mainTableAlias;
    }

    /**
     * Appends a condition with a leading space and no connective, so the caller supplies any AND
     * or WHERE. For example, begin 5 and end 6 gives a delta of 1, so the condition is "= ?" with
     * 6. Begin 5 and end 9 gives "> ? AND <= ?" with 5 and 9, which treats begin as exclusive and
     * end as inclusive. Values are added in placeholder order.
     */
    protected void addIntervalRestriction(StringBuilder query, String qsrsiAlias, MicrosoftDMVClientCallback clientCallback, List<Object> variables)
    {
        final long delta = clientCallback.getEndIntervalID() - clientCallback.getBeginIntervalID();
        if (delta == 1 || delta == 0) {
            query.append(" ").append(qsrsiAlias).append(".runtime_stats_interval_id ").append("= ?");
            variables.add(clientCallback.getEndIntervalID());
        } else {
            query.append(" ").append(qsrsiAlias).append(".runtime_stats_interval_id ").append("> ?").
                    append(" AND ").append(qsrsiAlias).append(".runtime_stats_interval_id").append(" <= ?");
            variables.add(clientCallback.getBeginIntervalID());
            variables.add(clientCallback.getEndIntervalID());
        }
    }
    
}
