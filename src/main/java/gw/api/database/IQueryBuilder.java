package gw.api.database;

import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

/**
 * A representation of a query.
 * This interface extends the ISimpleQueryBuilder with the ability to join to other tables.
 */
@PublishInGosu
public interface IQueryBuilder<T extends Bean>
    extends ISimpleQueryBuilder<T>
{
  /**
   * Join to the linked table using a link property info.
   */
  Table<T> join(ILinkPropertyInfo link);

  /**
   * Join on two properties from the base table (this entity) and the joined entity.
   */
  Table<T> join(IEntityPropertyInfo leftProperty, IEntityPropertyInfo rightProperty);

  /**
   * Performs an outer join to the linked table using a link property info.
   */
  Table<T> outerJoin(ILinkPropertyInfo link);

  /**
   * Joins to the linked table again.
   */
  @Deprecated
  Table<T> joinAgain(ILinkPropertyInfo link);

  /**
   * Joins the given key property to a column of an inline view built from another query.
   */
  Table<T> inlineView(final IEntityPropertyInfo keyProperty, final Query inlineQuery, final IEntityPropertyInfo inlineQueryColumn);

  /**
   * Sets whether a distinct clause is added to the main select list.
   */
  Query<T> withDistinct(boolean distinct);

  /**
   * Adds a hint that gets attached to the query when executing on the database.
   */
  IQueryBuilder<T> addHint(QueryHint hint);
}
