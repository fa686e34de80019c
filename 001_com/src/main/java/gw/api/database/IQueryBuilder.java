/*
 * Extends IQuery with the calls that build a query. These are comparisons, ranges, IN lists, text
 * matching, subselects, boolean combination, joins, casts and flags. Predicate calls return a
 * Restriction, while joins, subselects and flag settings return a Table. Overloads that take raw
 * property infos are hidden from Gosu. Their DBFunction or ColumnRef counterparts stay scriptable,
 * so Gosu scripts name columns through those.
 */
package gw.api.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.TableObject;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public interface IQueryBuilder<T extends KeyableBean> extends IQuery<T> {

  /**
   * Same comparison as the scriptable DBFunction and ColumnRef forms below, but keyed by property
   * metadata and therefore only reachable from Java.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Restriction<T> compare(IQueryablePropertyInfo property, Relop operation, Object value);

  @Scriptable
  public Restriction<T> compare(DBFunction function, Relop operation, Object value);

  @Scriptable
  public Restriction<T> compare(ColumnRef column, Relop operation, Object value);

  /**
   * The Range forms take both bounds in one object, while between takes them as two separate
   * values.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Restriction<T> compare(IQueryablePropertyInfo property, Range range);

  @Scriptable
  public Restriction<T> compare(DBFunction function, Range range);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Restriction<T> between(IQueryablePropertyInfo property, Object value1, Object value2);

  @Scriptable
  public Restriction<T> between(DBFunction function, Object value1, Object value2);

  /**
   * The varargs and List forms accept the same values in different shapes. Each pairs with a NotIn
   * form that negates the membership test.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Restriction<T> compareIn(IQueryablePropertyInfo property, Object... value);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Restriction<T> compareIn(IQueryablePropertyInfo property, List<?> value);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Restriction<T> compareNotIn(IQueryablePropertyInfo property, Object... value);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Restriction<T> compareNotIn(IQueryablePropertyInfo property, List<?> value);

  /**
   * caseSensitive chooses whether letter case must match for the prefix or substring test.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Restriction<T> startsWith(IQueryablePropertyInfo property, String value, boolean caseSensitive);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Restriction<T> contains(IQueryablePropertyInfo property, String value, boolean caseSensitive);

  /**
   * The three-argument forms take no subquery argument. The four-argument forms below take an
   * explicit IQuery to draw subColumn from. InOperation picks inclusion or exclusion.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Table<T> subselect(IEntityPropertyInfo column, InOperation operation, IEntityPropertyInfo subColumn);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Table<T> subselect(DBFunction column, InOperation operation, IEntityPropertyInfo subColumn);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Table<T> subselect(IEntityPropertyInfo column, InOperation operation, DBFunction subColumn);

  @Scriptable
  public Table<T> subselect(DBFunction column, InOperation operation, DBFunction subColumn);

  /**
   * Of the four subquery forms, only the all-DBFunction one is visible to Gosu.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Table<T> subselect(IEntityPropertyInfo column, InOperation operation, IQuery subQuery, IEntityPropertyInfo subColumn);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Table<T> subselect(DBFunction column, InOperation operation, IQuery subQuery, IEntityPropertyInfo subColumn);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Table<T> subselect(IEntityPropertyInfo column, InOperation operation, IQuery subQuery, DBFunction subColumn);

  @Scriptable
  public Table<T> subselect(DBFunction column, InOperation operation, IQuery subQuery, DBFunction subColumn);

  /**
   * and and or take any BooleanExpression over the same entity type T, so restrictions on another
   * type cannot be mixed in.
   */
  @Scriptable
  public Restriction<T> and(BooleanExpression<T> expression);

  @Scriptable
  public Restriction<T> or(BooleanExpression<T> expression);

  /**
   * These flags return a Table, so further builder calls can follow them.
   */
  @Scriptable
  public Table<T> withFindRetired(boolean findRetired);

  @Scriptable
  public Table<T> withFindTemporaryBranches(boolean findTemporaryBranches);

  /**
   * Returns a Restriction to hold conditions on grouped results.
   */
  @Scriptable
  public Restriction<T> having();

  /**
   * join and outerJoin follow a link property and are hidden from Gosu.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Table<T> join(ILinkPropertyInfo link);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Table<T> outerJoin(ILinkPropertyInfo link);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Table<T> inlineView(IEntityPropertyInfo link, Query subQuery, IEntityPropertyInfo columnToMatch);

  /**
   * Returns a Table viewed as the given entity type.
   */
  @Scriptable
  public Table<T> cast(IEntityType type);

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public ColumnRef getColumnRef(IEntityPropertyInfo column);

  @Scriptable
  public ColumnRef getColumnRef(DBFunction column);

  /**
   * Exposes the builder's TableObject to Java callers only.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public TableObject getOldTableObjectObject();

  /**
   * Narrows the return to Query, where GroupingQuery's version of this call returns GroupingQuery.
   */
  @Scriptable
  public Query<T> withLogSQL(boolean logSQL);

  @Scriptable
  public Query<T> withDistinct(boolean distinct);
}
