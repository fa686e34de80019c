/*
 * Resolves entity properties and metadata to query tables and columns. QueryWhere uses it for
 * joins, and QueryTable implements it for a single table, where the remote-table fetch throws.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.EntityTypeTable;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityPropertyInfo;

interface QueryTableNameSpace {
  QueryTableColumn lookupColumn(IEntityPropertyInfo propertyInfo);

  QueryTable fetchTable(TableMetadata local);

  QueryTable fetchTable(EntityTypeTable remoteTable);


  QueryTableColumn fetchColumn(IEntityPropertyInfo column);

  QueryTableColumn fetchColumn(DBColumnMetadata column);

}
