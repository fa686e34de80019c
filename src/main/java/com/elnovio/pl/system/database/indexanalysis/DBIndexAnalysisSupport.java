package com.elnovio.pl.system.database.indexanalysis;

import com.google.common.collect.ArrayListMultimap;
import com.elnovio.pl.system.database.datamodel.DBTable;

/**
 * Interface to get analysis done on the effectiveness of indexes in the data model.
 *
 */
public interface DBIndexAnalysisSupport {
    /**
     * Return a multimap of indexes which back foreign keys and which are possibly redundant.
     * Only indexes starting with an fk column are considered, and a unique index whose
     * only column is the fk is never reported. An index is possibly redundant if
     * 1. In a non-retireable table, the fk is its only column
     * OR
     * 2. In a retireable table, it has exactly two columns, the fk and then a retired column.
     * AND
     * Other indexes start with the same fk column; these are given as candidate replacements.
     */    
    public ArrayListMultimap<DBTable, PossiblyRedundantBackingFKIndex> getPossiblyRedundantBackingFKIndexes();

    /**
     * Return a multimap of indexes where there are indexes with shared prefix columns
     */
    public ArrayListMultimap<DBTable, SharedPrefixIndexes> getIndexesWithSharedPrefixes();

    /**
     * Return a multimap of indexes where 2 or more indexes share the exact same key columns
     */
    public ArrayListMultimap<DBTable, SharedKeyColumnIndexes> getIndexesWithSharedKeyColumns();

    /**
     * Return a multimap of indexes which have no description
     */
    public ArrayListMultimap<DBTable, SharedIndexes> getIndexesWithoutDescriptions();

}
