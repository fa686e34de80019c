/*
 * Supplies a fresh, unread row object for each result row.
 */
package com.elnovio.pl.system.database.directaccess;

public interface DictionaryQueryRowMaker<R extends DictionaryQueryRow> {
  R make();
}
