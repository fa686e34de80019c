/*
 * Declares the restriction-building methods for a query over one table of bean type T. Comparison,
 * range, membership, text-match, spatial, and/or and having methods each return a Restriction<T>,
 * while subselect, option and cast methods return a Table<T>, so calls can be chained. The left
 * side can be a queryable property, a DBFunction expression or a ColumnRef, and many operations
 * have one overload for each kind of target.
 */
package gw.api.database;

import com.elnovio.pl.system.database.TableObject;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

import java.util.Collection;

import typekey.UnitOfDistance;

/**
 * Interface for querying against a single table (eg. a "simple query")
 */
@PublishInGosu
public interface ISimpleQueryBuilder<T extends Bean> {

  public IEntityType getEntityType();

  /**
   * The three compare overloads differ only in their left side: a property, a DBFunction or an
   * existing ColumnRef. The Relop sets the operator and value is the right side.
   */
  public Restriction<T> compare(IQueryablePropertyInfo column, Relop operator, Object value);

  public Restriction<T> compare(DBFunction column, Relop operator, Object value);

  public Restriction<T> compare(ColumnRef column, Relop operator, Object value);

  public Restriction<T> compareIgnoreCase(IQueryablePropertyInfo column, Relop operator, Object value);

  public Restriction<T> compareIgnoreCase(ColumnRef column, Relop operator, Object value);

  /**
   * The Range forms take one Range argument in place of a Relop and a value.
   */
  public Restriction<T> compare(IQueryablePropertyInfo column, Range operator);

  public Restriction<T> compare(DBFunction column, Range operator);

  public Restriction<T> between(IQueryablePropertyInfo column, Object value1, Object value2);

  public Restriction<T> between(DBFunction expr, Object value1, Object value2);

  /**
   * compareIn and compareNotIn test membership against a collection of values, with property and
   * DBFunction overloads.
   */
  public Restriction<T> compareIn(IQueryablePropertyInfo column, Collection<?> valuesCollection);

  public Restriction<T> compareNotIn(IQueryablePropertyInfo column, Collection<?> valuesCollection);

  public Restriction<T> compareIn(DBFunction expression, Collection<?> valuesCollection);

  public Restriction<T> compareNotIn(DBFunction expression, Collection<?> valuesCollection);

  /**
   * startsWith and contains take either a literal string or a DBFunction as the pattern, and
   * ignoreCase selects case-insensitive matching.
   */
  public Restriction<T> startsWith(IQueryablePropertyInfo column, String value, boolean ignoreCase);

  public Restriction<T> startsWith(IQueryablePropertyInfo column, DBFunction expr, boolean ignoreCase);

  public Restriction<T> contains(IQueryablePropertyInfo column, String value, boolean ignoreCase);

  public Restriction<T> contains(IQueryablePropertyInfo column, DBFunction expr, boolean ignoreCase);

  /**
   * Together the eight subselect overloads cover every pairing of a property or DBFunction on this
   * table's side with a property or DBFunction on the inner side. Each pairing exists both with
   * and without an explicit IQuery subquery.
   */
  public Table<T> subselect(IEntityPropertyInfo column, InOperation whereCondition, IEntityPropertyInfo subselectValueColumn);

  public Table<T> subselect(DBFunction expression, InOperation whereCondition, IEntityPropertyInfo subselectValueColumn);

  public Table<T> subselect(IEntityPropertyInfo column, InOperation whereCondition, DBFunction expression);

  public Table<T> subselect(DBFunction expression, InOperation whereCondition, DBFunction secondExpression);

  public Table<T> subselect(IEntityPropertyInfo column, InOperation whereCondition, IQuery subquery, IEntityPropertyInfo subselectValueColumn);

  public Table<T> subselect(DBFunction expression, InOperation whereCondition, IQuery subquery, IEntityPropertyInfo subselectValueColumn);

  public Table<T> subselect(IEntityPropertyInfo column, InOperation whereCondition, IQuery subquery, DBFunction expression);

  public Table<T> subselect(DBFunction expression, InOperation whereCondition, IQuery subquery, DBFunction subselectValueExpression);

  /**
   * and and or fold a BooleanExpression into this builder's restrictions and return the
   * Restriction for further chaining.
   */
  public Restriction<T> and(BooleanExpression<T> expr);

  public Restriction<T> or(BooleanExpression<T> expr);

  /**
   * withFindRetired and withFindTemporaryBranches set query options and return the Table so more
   * calls can follow.
   */
  public Table<T> withFindRetired(boolean value);

  public Table<T> withFindTemporaryBranches(boolean value);

  public Restriction<T> having();

  /**
   * cast narrows the table to the given subtype of getEntityType().
   */
  public Table<T> cast(IEntityType toSubtype);

  /**
   * getColumnRef wraps a property or DBFunction as a ColumnRef, the form accepted by the ColumnRef
   * overloads of compare, compareIgnoreCase, withinDistance and withinPolygon.
   */
  public ColumnRef getColumnRef(IEntityPropertyInfo column);

  public ColumnRef getColumnRef(DBFunction dbFunction);

  @Deprecated()
  public TableObject getOldTableObjectObject();

  /**
   * In the withinDistance, withinPolygon and withinPolygonBuffer families, the forms without
   * sridBuilder take only a property target, and every ColumnRef form needs a sridBuilder.
   */
  public Restriction<T> withinDistance(IQueryablePropertyInfo column, SpatialPoint source, Number distance, UnitOfDistance units);

  public Restriction<T> withinDistance(IQueryablePropertyInfo column, String sridBuilder, SpatialPoint source, Number distance, UnitOfDistance units);

  public Restriction<T> withinDistance(ColumnRef expression, String sridBuilder, SpatialPoint source, Number distance, UnitOfDistance units);

  /**
   * withinPolygon accepts either a SpatialPolygon or a SpatialPoint as its source, and closed is
   * passed with it.
   */
  public Restriction<T> withinPolygon(IQueryablePropertyInfo column, boolean closed, SpatialPolygon sourcePolygon);
  
  public Restriction<T> withinPolygon(IQueryablePropertyInfo column, String sridBuilder, boolean closed, SpatialPolygon sourcePolygon);
  
  public Restriction<T> withinPolygon(ColumnRef expression, String sridBuilder, boolean closed, SpatialPolygon sourcePolygon);

  public Restriction<T> withinPolygon(IQueryablePropertyInfo column, boolean closed, SpatialPoint sourcePoint);

  public Restriction<T> withinPolygon(IQueryablePropertyInfo column, String sridBuilder, boolean closed, SpatialPoint sourcePoint);

  public Restriction<T> withinPolygon(ColumnRef expression, String sridBuilder, boolean closed, SpatialPoint sourcePoint);

  /**
   * withinPolygonBuffer also takes a buffer distance, measured in the given units.
   */
  public Restriction<T> withinPolygonBuffer(IQueryablePropertyInfo column, boolean closed, SpatialPolygon sourcePolygon, Number buffer, UnitOfDistance units);

  public Restriction<T> withinPolygonBuffer(IQueryablePropertyInfo column, String sridBuilder, boolean closed, SpatialPolygon sourcePolygon, Number buffer, UnitOfDistance units);

  public Restriction<T> withinPolygonBuffer(ColumnRef expression, String sridBuilder, boolean closed, SpatialPolygon sourcePolygon, Number buffer, UnitOfDistance units);

}
