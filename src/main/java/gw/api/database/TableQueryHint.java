package gw.api.database;

import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

/**
 * A hint about one table of a query, bound to that table when the hint is added to the query or
 * to the table.
 */
@PublishInGosu
public interface TableQueryHint extends QueryHint {

  <T extends Bean> void setQuery(QueryImpl<T> query);

  <T extends Bean> void setTable(Table<T> table);
}
