package com.elnovio.pl.system.database;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.pl.persistence.core.Bean;

/**
 * Bean query result that can also return rows of selected path values. That select form is hidden
 * from Gosu.
 */
public interface DBQueryProcessor<T extends Bean> extends IQueryBeanResult<T> {
   /**
    * Returns results as rows containing selected fields' path expressions instead of objects
    * @param paths paths to load in result rows
    * @return list of result rows containing objects short-circuited by given paths
    */
   @Scriptable(ScriptabilityModifier.HIDDEN)
   IQueryResult<T, QueryRow> select(QueryColumnBeanPath... paths);

   /**
    * Sets how many rows are fetched at a time.
    */
   void setChunkingProcessor(ChunkingProcessor chunkingProcessor);
}
