/*
 * Gives select columns the aliases col0, col1 and so on. Explicitly selected columns are numbered
 * first, in list order, and every other column follows in the map's iteration order. A column that
 * already has an alias keeps it.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.impl.SelectColumn;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectColumnAliasGenerator {
  public static void generate(Map<QueryColumnBeanPath, SelectColumn> selectColumnList,
                              List<QueryColumnBeanPath> explicitSelectColumns)
    {
        SelectColumn column;
        int colNumber = 0;
        Map<QueryColumnBeanPath, SelectColumn> map = new LinkedHashMap<QueryColumnBeanPath, SelectColumn>(selectColumnList);
        for (QueryColumnBeanPath pathMetadata : explicitSelectColumns) {
            // Removing a column from the copy marks it as numbered. A path listed twice is not
            // found the second time, so it is fetched from the original map and still uses up a
            // number: explicit [a, a] with map {a, c} gives a=col0 and c=col2.
            column = map.remove(pathMetadata);
            if (column == null) {
                column = selectColumnList.get(pathMetadata);
                assert column != null : "Column " + pathMetadata.getFullPath() + " not found in select list " + map;
            } else if (column.getAlias() != null) {
                assert (column.getAlias().equals("col" + colNumber)) : "wrong alias: " + column.getAlias() + "; expected: " + "col" + colNumber;
            } else {
                column.setAlias("col" + colNumber);
            }
            colNumber++;
        }
        for (Map.Entry<QueryColumnBeanPath, SelectColumn> entry : map.entrySet()) {
            column = entry.getValue();
            if (column.getAlias() == null) column.setAlias("col" + colNumber);
            colNumber++;
        }
    }
}
