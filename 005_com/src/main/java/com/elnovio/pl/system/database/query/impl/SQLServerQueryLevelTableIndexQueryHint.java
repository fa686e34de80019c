/*
 * Query-level hint that names one index for a table, found by its key columns and their sort
 * directions. The index is looked up in the data model only when the hint is written, so a missing
 * index fails at that point and not at construction.
 */
package com.elnovio.pl.system.database.query.impl;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.ISelectQueryBuilder;
import gw.api.locale.DisplayKey;

import java.io.IOException;
import java.util.Arrays;

public class SQLServerQueryLevelTableIndexQueryHint extends SQLServerQueryLevelQueryHintBase {
    private final TableObject _tableObject;
    private final String[] _indexColumns;
    private final boolean[] _ascending;

    /**
     * indexColumns must be non-null and the same length as ascending, with one direction per
     * column. A null ascending array fails on .length with a NullPointerException. Both arrays are
     * kept by reference.
     */
    public SQLServerQueryLevelTableIndexQueryHint(TableObject tableObject, String[] indexColumns, boolean[] ascending) {
        Preconditions.checkNotNull(indexColumns, "indexColumns");
        Preconditions.checkArgument(indexColumns.length == ascending.length);
        _tableObject = tableObject;
        _indexColumns = indexColumns;
        _ascending = ascending;
    }

    public SQLServerQueryLevelTableIndexQueryHint(ISelectQueryBuilder query, String[] indexColumns, boolean[] ascending) {
        this(InternalMethods.asISimpleQueryBuilderInternal(query).getOldTableObjectObject(), indexColumns, ascending);
    }

    @Override
    public void appendHintAfterQuery(Appendable sqlBuilder) {
        try {
            DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(_tableObject.getPrimaryObjectType());
            // Matches the index by its key columns and their directions together. If none matches,
            // writing fails with a localized IllegalArgumentException that names the type, the
            // columns and the directions.
            DBColumnBasedIndex index = dbTable.getColumnBasedIndexByKeys(_indexColumns, _ascending);
            if (index == null) {
                throw new IllegalArgumentException(DisplayKey.get("Java.Database.SQLServerHint.IndexNotFound", _tableObject.getPrimaryObjectType().getRelativeName(), Arrays.toString(_indexColumns), Arrays.toString(_ascending)));
            }
            // With alias t1 and index IX1 this writes "TABLE HINT(t1, INDEX(IX1))", which the
            // after-query operator then wraps in the OPTION clause.
            sqlBuilder.append("TABLE HINT(").append(_tableObject.getTableAliasStore().getAlias()).append(", INDEX(").append(index.getName()).append("))");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


}
