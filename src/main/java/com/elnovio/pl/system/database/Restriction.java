package com.elnovio.pl.system.database;

import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.util.Relop;

import gw.api.database.Range;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryColumn;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import typekey.StringCriterionMode;
import typekey.UnitOfDistance;

/**
 * Object representing a selection criterion in a query. Entity.find(gw.entity.IQueryable) and IQuery objects
 * will provide IRestrictions that use this interface for clients to apply queries and sub-queries against the database
 * underlying the tables.  For more information on finder methods, see {@link gw.entity.IQuery}.
 */
public interface Restriction {

  /** 
   * Compares two columns in the query.
   *
   * @param column0  The primary column to compare
   * @param relop    The left type of the comparison.  Note that this ordered, meaning that "column0 relop column1" is
   *                 different than "column1 relop column0"
   * @param column1  The secondary column in the comparison
   */
  void compareColumns(IEntityPropertyInfo column0, Relop relop, IEntityPropertyInfo column1, TableObject table1);

  /**
   * Compares two columns in the query for equality.
   *
   * @param column0           The primary column to compare
   * @param value             An instance of the type of column0 OR another column
   * @param isEqualComparison True returns all rows in which the column and the value are equal, false
   *                          returns all rows in which the column differs from the value
   */
  void compareEquals(IQueryColumn column0, Object value, boolean isEqualComparison);

  /**
   * Compares two columns in the query for equality. 
   *
   * @param propertyInfoReference The primary column to compare
   * @param value                 An instance of the type of the column OR another column
   * @param equals                True returns all rows in which the column and the value are equal, false
   *                              returns all rows in which the column differs from the value
   */
  void compareEquals(DynamicEntityPropertyInfoReference propertyInfoReference, Object value, boolean equals);

  /**
   * Performs a relational comparisons between the column and value
   *
   * @param column0  The primary column to compare
   * @param relop    The type of the comparison
   * @param value    An instance of the type of column0 OR another column
   * @param allowStringsInValue  If true and if value is a string, then don't check if value is a keyable
   */
  void compare(TableObjectColumn column0, Relop relop, Object value, boolean allowStringsInValue);

  /**
   * Same contract as the TableObjectColumn overload above, with the column given as an
   * IQueryColumn. With a Relop such as less-than, "column0 relop value" is not the same test as
   * "value relop column0", so the column must stay on the left.
   */
  void compare(IQueryColumn column0, Relop relop, Object value, boolean allowStringsInValue);

  /**
   * Form of compare whose column is named through a DynamicEntityPropertyInfoReference. Relop,
   * value and allowStringsInValue follow the same rules as the overloads above.
   */
  void compare(DynamicEntityPropertyInfoReference propertyInfoReference, Relop relop, Object value, boolean allowStringsInValue);

  /**
   * Performs a relational comparisons between the column and value
   *
   * @param column0  The primary column to compare
   * @param relop    The type of the comparison
   * @param value    An instance of the type of column0 OR another column
   * @param allowStringsInValue  If true and if value is a string, then don't check if value is a keyable
   */
  void compareIgnoreCase(TableObjectColumn column0, Relop relop, Object value, boolean allowStringsInValue);

  /**
   * IQueryColumn form of compareIgnoreCase, with the same parameter rules as the TableObjectColumn
   * overload above.
   */
  void compareIgnoreCase(IQueryColumn column0, Relop relop, Object value, boolean allowStringsInValue);


  /**
   * Between test on a query column. rhs1 is the lower bound and rhs2 the upper bound, as in the
   * dynamic-reference overload below. Passing them swapped describes a different interval.
   */
  void compareBetween(IQueryColumn lhs, Object rhs1, Object rhs2, boolean isEqualComparison);

  /**
   * Performs a comparison to see if the given column is or is not between the low and high values.
   *
   * @param propertyInfoReference for the column to compare
   * @param rhs1 The lower bounds
   * @param rhs2 The upper bounds
   * @param isEqualComparison boolean
   */
  void compareBetween(DynamicEntityPropertyInfoReference propertyInfoReference, Object rhs1, Object rhs2, boolean isEqualComparison);


  /**
   * Range form of the between test. Both bounds come from one Range value instead of the two
   * separate arguments that compareBetween takes.
   */
  void compareRange(IQueryColumn column, Range value, boolean isEqualComparison);

  /**
   * Performs a comparison to see if the given dynamic column is is in a specified range.
   *
   * @param propertyInfoReference for the column to compare
   * @param rangeValue The range
   * @param isEqualComparison boolean
   */
  void compareRange(DynamicEntityPropertyInfoReference propertyInfoReference, Range rangeValue, boolean isEqualComparison);

  /**
   * Prefix match against a literal String. allowMultibyteChars states whether the value may hold
   * multibyte characters.
   */
  void compareStartsWith(IQueryablePropertyInfo column0, String value, boolean allowMultibyteChars, boolean isEqualComparison);

  /**
   * Same as the String overload, but the prefix is supplied as a ConstantFunction instead of a
   * literal.
   */
  void compareStartsWith(IQueryablePropertyInfo column0, ConstantFunction value, boolean allowMultibyteChars, boolean isEqualComparison);

  /**
   * Compares the beginning of a column to the given prefix string
   *
   * @param propertyInfoReference for the primary column to compare
   * @param value                 The prefix
   * @param allowMultibyteChars   Does the value consider multibyte characters
   */
  void compareStartsWith(DynamicEntityPropertyInfoReference propertyInfoReference, String value, boolean allowMultibyteChars, boolean isEqualComparison);

  /**
   * Case-insensitive equality on an entity property. Unlike compareIgnoreCase it takes a String
   * and no Relop, so only equality can be expressed.
   */
  void compareEqualsIgnoreCase(IEntityPropertyInfo column0, String value, boolean allowMultibyteChars);
  
  /**
   * Compares a dynamic property to a value ignoring case.
   *
   * @param propertyInfoReference The property to compare
   * @param value                 The value to compare it to
   * @param allowMultibyteChars   Does this value take multi-byte characters
   */
  void compareEqualsIgnoreCase(DynamicEntityPropertyInfoReference propertyInfoReference, String value, boolean allowMultibyteChars);

  /**
   * The property matches if it contains the value anywhere, not only at the start as in
   * compareStartsWith.
   */
  void compareContains(IQueryablePropertyInfo column0, String value, boolean allowMultibyteChars, boolean isEqualComparison);

  /**
   * Same as the String overload, but the searched-for value is supplied as a ConstantFunction.
   */
  void compareContains(IQueryablePropertyInfo column0, ConstantFunction value, boolean allowMultibyteChars, boolean isEqualComparison);
  
  /**
   * Compares a dynamic property to a String. The property fits the comparison if it contains the String anywhere.
   *
   * @param propertyInfoReference The property to compare
   * @param value                 The value to compare it to
   * @param allowMultibyteChars   Does this value take multi-byte characters
   */
  void compareContains(DynamicEntityPropertyInfoReference propertyInfoReference, String value, boolean allowMultibyteChars, boolean isEqualComparison);

  /**
   * Single entry point for string matching. The kind of match is picked by the StringCriterionMode
   * value instead of by calling a specific compareStartsWith or compareContains method.
   */
  void compareStrings(IQueryablePropertyInfo column0, String value, StringCriterionMode mode, boolean allowMultibyteChars, boolean isEqualComparison);

  /**
   * Dynamic-reference form of compareStrings, with the same mode, multibyte and isEqualComparison
   * parameters.
   */
  void compareStrings(DynamicEntityPropertyInfoReference propertyInfoReference, String value, StringCriterionMode mode, boolean allowMultibyteChars, boolean isEqualComparison);

  /**
   * Performs comparison on a column using a list of values, using the SQL keyword 'in'.
   *
   * @param lhs    The column to check the list against
   * @param values The array with list of values
   */
  void compareValueListWithInClause(IQueryColumn lhs, Object[] values);

  /**
   * Dynamic-reference form of the 'in' comparison. Each element of values is one member of the
   * list.
   */
  void compareValueListWithInClause(DynamicEntityPropertyInfoReference lhs, Object[] values);

  /**
   * Performs comparison on a column using a list of values, using the SQL keyword 'not in'.
   *
   * @param lhs    The column to check the list against
   * @param values The array with list of values
   */
  void compareValueListWithNotInClause(IQueryColumn lhs, Object[] values);

  /**
   * Dynamic-reference form of the 'not in' comparison. Each element of values is one member of the
   * excluded list.
   */
  void compareValueListWithNotInClause(DynamicEntityPropertyInfoReference lhs, Object[] values);

  /**
   * Create a restriction that is declared to queries using a logical or operator
   */
  Restriction createOrRestriction();

  /**
   * Create a restriction that is declared to queries using a logical and operator
   */
  Restriction createAndRestriction();

  /**
   * Read side of the FindRetiredBeans flag held by this restriction.
   */
  boolean getFindRetiredBeans();

  /**
   * Write side of the FindRetiredBeans flag. getFindRetiredBeans reports the value set here.
   */
  void setFindRetiredBeans(boolean value);

  /**
   * Read side of the FindTemporaryBranches flag held by this restriction.
   */
  boolean getFindTemporaryBranches();

  /**
   * Write side of the FindTemporaryBranches flag. getFindTemporaryBranches reports the value set
   * here.
   */
  void setFindTemporaryBranches(boolean value);

  /**
   * Creates a join clause using an existing query, with a given column being compared to the result of the query
   * using an "in" or "not in" operator. Thus, the join clause will generate a constraint in the join table on the
   * column whose primary key in the generated query is in or not in the result of the sub-query.
   * <br><code>joinColumn</code> must be a foreign key column in this table. The sub-query's table's
   * primary key columns and the unique column are not used--<code>thisTableColumn</code> will be
   * compared against the first column in the result set returned by the sub-query.
   *
   * @param column the column to compare in outer query
   * @param subQuery the query to join with using a sub-select clause
   */
  void joinQueryAsSubselect(IEntityPropertyInfo column, Query subQuery);

  /**
   * Creates a join clause using an existing subQuery, with a given column being compared to the result of the subQuery
   * using an "in" or "not in" operator. Thus, the join clause will generate a constraint in the join table on the
   * <code>column</code> in the outer query being compared to <code>subQueryColumn</code> in the inner query.
   *
   * @param column the column to compare in the outer query
   * @param subQueryColumn the column to compare in the subquery
   * @param subQuery the query to join with using a sub-select clause
   */
  void joinQueryAsSubselect(IQueryColumn column, IQueryColumn subQueryColumn, Query subQuery);

  /**
   * Counterpart of joinQueryAsSubselect that ties column to subQuery through a not-exists
   * sub-select instead of an "in" or "not in" list.
   */
  void joinQueryAsNotExistsSubselect(IEntityPropertyInfo column, Query subQuery);

  /**
   * Two-column form of the not-exists join. Here the outer column is paired with an explicit
   * subQueryColumn of the inner query.
   */
  void joinQueryAsNotExistsSubselect(IQueryColumn column, IQueryColumn subQueryColumn, Query subQuery);

  /**
   * Creates a reverse join clause through a subquery, with the immediate parent TableObject. A reverse join
   * clause has the semantics of "all table rows on this table join with the parent TableObject if and only if the unique
   * columns of the parent TableObject are in the results of the subquery."
   *
   * @param thisTableColumn        the column of the subquery to compare
   */
  TableObject reverseJoinThroughSubquery(IEntityPropertyInfo thisTableColumn);

  /**
   * Two-column form of reverseJoinThroughSubquery. It pairs thisTableColumn with an explicit
   * subQueryColumn of the inner query.
   */
  TableObject reverseJoinThroughSubquery(IQueryColumn thisTableColumn, IQueryColumn subQueryColumn);

  /**
   * Creates a reverse join clause through a subquery, with the immediate parent TableObject. A reverse join
   * join clause has the semantics of "all table rows on this table join with the parent TableObject if
   * and only if the unique columns of the parent TableObject are not in the results of the subquery."
   *
   * @param thisTableColumn        the column in the inner query to compare
   */
  TableObject antiReverseJoinThroughSubquery(IEntityPropertyInfo thisTableColumn);

  /**
   * Two-column form of antiReverseJoinThroughSubquery. It pairs thisTableColumn with an explicit
   * subQueryColumn, under the same "not in" semantics as the single-column form.
   */
  TableObject antiReverseJoinThroughSubquery(IQueryColumn thisTableColumn, IQueryColumn subQueryColumn);


  /**
   * Applies a distance search criterion to the TableObject that owns the given query column within this query. This search
   * criterion will be used in the initial restriction applied to the query. The values provided should obey the
   * units specified, and both the distance and longitude will be treated as if specified in degrees, while all lengths
   * will be treated as if specified in kilometers.
   * All algorithms used to determine distance are "good enough" but not necessarily exact. W.r.t latitude, the Earth will
   * be modeled as a sphere, but will not be modeled as a spheroid in the latitude dimension, meaning
   * degrees will not necessarily be constant in length in the latitude direction. Distances across a Euclidean coordinate
   * plane will mimic the latitude/longitude distances, meaning that distances across the Euclidean plane will not actually
   * be uniform in size. The system lacks an ability to take into account the curvature of the earth.
   *
   * @param longitudeColumn  The column containing the longitude or x coordinate
   * @param point            The min point; the x value defines minX, and the y value maxY
   * @param distance         The point plus/minus this distance define the bounds
   * @param units            The units that the point and the distance are provided in
   */
  void withinDistance(IQueryColumn longitudeColumn, SpatialPoint point, Number distance, UnitOfDistance units);

  /**
   * Same as the withinDistance overload above, except that the latitude column is named explicitly
   * by latitudeColumnName.
   */
  void withinDistance(IQueryColumn longitudeColumn, String latitudeColumnName, SpatialPoint point, Number distance, UnitOfDistance units);

  /**
   * Applies a distance search criterion to the TableObject that owns the given table column within this query. This search
   * criterion will be used in the initial restriction applied to the query. The values provided should obey the
   * units specified, and both the distance and longitude will be treated as if specified in degrees, while all lengths
   * will be treated as if specified in kilometers.
   * All algorithms used to determine distance are "good enough" but not necessarily exact. W.r.t latitude, the Earth will
   * be modeled as a sphere, but will not be modeled as a spheroid in the latitude dimension, meaning
   * degrees will not necessarily be constant in length in the latitude direction. Distances across a Euclidean coordinate
   * plane will mimic the latitude/longitude distances, meaning that distances across the Euclidean plane will not actually
   * be uniform in size. The system lacks an ability to take into account the curvature of the earth.
   *
   * @param longitudeTableColumn  The column containing the longitude or x coordinate
   * @param point            The min point; the x value defines minX, and the y value maxY
   * @param distance         The point plus/minus this distance define the bounds
   * @param units            The units that the point and the distance are provided in
   */
  void withinDistance(TableObjectColumn longitudeTableColumn, String latitudeColumnName, SpatialPoint point, Number distance, UnitOfDistance units);

  /**
   * Applies a bounding box to the TableObject that owns the given query column within this query. This bounding box
   * restriction will be used in the initial restriction applied to the query. The values provided are assumed to be
   * vertices of a rectangle that bounds some area of interest. The minimum value will be assumed to be (MinX, MinY),
   * although geopolitical convention would suggest these be interpreted as (MinLat, MinLong), and the max values assumed to
   * be (MaxX, MaxY). The query will find all TableObjects that live within the bounding box, but may, because
   * of latitude/longitude conversions, find TableObjects outside of the bounding box. If true is passed to the negate
   * parameter, the restriction will look for TableObjects outside of the bounding box, but may, because of
   * latitude/longitude conversions, restrict out some TableObjects within the bounding box.
   *
   * @param longitudeColumn  The column containing the longitude or x coordinate
   * @param negate           If provided true, the polygon will negate into precisely its opposite area
   * @param polygon          The polygon that defines the area of interest
   */
  void withinPolygon(IQueryColumn longitudeColumn, boolean negate, SpatialPolygon polygon);

  /**
   * Applies a bounding box to the TableObject that owns the given query column within this query. This bounding box
   * restriction will be used in the initial restriction applied to the query. The values provided are assumed to be
   * vertices of a rectangle that bounds some area of interest. The minimum value will be assumed to be (MinX, MinY),
   * although geopolitical convention would suggest these be interpreted as (MinLat, MinLong), and the max values assumed to
   * be (MaxX, MaxY). The query will find all TableObjects that live within the bounding box, but may, because
   * of latitude/longitude conversions, find TableObjects outside of the bounding box. If true is passed to the negate
   * parameter, the restriction will look for TableObjects outside of the bounding box, but may, because of
   * latitude/longitude conversions, restrict out some TableObjects within the bounding box.
   *
   * @param longitudeColumn  The column containing the longitude or x coordinate
   * @param latitudeColumnName    The latitude or y coordinate
   * @param negate           If provided true, the polygon will negate into precisely its opposite area
   * @param polygon          The polygon that defines the area of interest
   */
  void withinPolygon(IQueryColumn longitudeColumn, String latitudeColumnName, boolean negate, SpatialPolygon polygon);

  /**
   * Applies a bounding box to the TableObject that owns the given query column within this query. This bounding box
   * restriction will be used in the initial restriction applied to the query. The values provided are assumed to be
   * vertices of a rectangle that bounds some area of interest. The minimum value will be assumed to be (MinX, MinY),
   * although geopolitical convention would suggest these be interpreted as (MinLat, MinLong), and the max values assumed to
   * be (MaxX, MaxY). The query will find all TableObjects that live within the bounding box, but may, because
   * of latitude/longitude conversions, find TableObjects outside of the bounding box. If true is passed to the negate
   * parameter, the restriction will look for TableObjects outside of the bounding box, but may, because of
   * latitude/longitude conversions, restrict out some TableObjects within the bounding box.
   *
   * @param longitudeTableColumn  The column containing the longitude or x coordinate
   * @param latitudeColumnName    The latitude or y coordinate
   * @param negate           If provided true, the polygon will negate into precisely its opposite area
   * @param polygon          The polygon that defines the area of interest
   */
  void withinPolygon(TableObjectColumn longitudeTableColumn, String latitudeColumnName, boolean negate, SpatialPolygon polygon);

  /**
   * Applies a bounding box to the TableObject that owns the given query column within this query. This bounding box
   * restriction will be used in the initial restriction applied to the query. The values provided are assumed to be
   * vertices of a rectangle that bounds some area of interest. The minimum value will be assumed to be (MinX, MinY),
   * although geopolitical convention would suggest these be interpreted as (MinLat, MinLong), and the max values assumed to
   * be (MaxX, MaxY). The query will find all TableObjects that live within the bounding box, but may, because
   * of latitude/longitude conversions, find TableObjects outside of the bounding box. If true is passed to the negate
   * parameter, the restriction will look for TableObjects outside of the bounding box, but may, because of
   * latitude/longitude conversions, restrict out some TableObjects within the bounding box.
   *
   * @param longitudeColumn  The column containing the longitude or x coordinate
   * @param negate           If provided true, the polygon will negate into precisely its opposite area
   * @param point            The min point; the x value defines minX, and the y value maxY
   */
  void withinPolygon(IQueryColumn longitudeColumn, boolean negate, SpatialPoint point);
  /**
   * Applies a bounding box to the TableObject that owns the given query column within this query. This bounding box
   * restriction will be used in the initial restriction applied to the query. The values provided are assumed to be
   * vertices of a rectangle that bounds some area of interest. The minimum value will be assumed to be (MinX, MinY),
   * although geopolitical convention would suggest these be interpreted as (MinLat, MinLong), and the max values assumed to
   * be (MaxX, MaxY). The query will find all TableObjects that live within the bounding box, but may, because
   * of latitude/longitude conversions, find TableObjects outside of the bounding box. If true is passed to the negate
   * parameter, the restriction will look for TableObjects outside of the bounding box, but may, because of
   * latitude/longitude conversions, restrict out some TableObjects within the bounding box.
   *
   * @param longitudeColumn  the column containing the longitude or x coordinate
   * @param latitudeColumnName    The latitude or y coordinate
   * @param negate           If provided true, the polygon will negate into precisely its opposite area
   * @param point            The min point; the x value defines minX, and the y value maxY
   */
  void withinPolygon(IQueryColumn longitudeColumn, String latitudeColumnName, boolean negate, SpatialPoint point);

  /**
   * Applies a bounding box to the TableObject that owns the given query column within this query. This bounding box
   * restriction will be used in the initial restriction applied to the query. The values provided are assumed to be
   * vertices of a rectangle that bounds some area of interest. The minimum value will be assumed to be (MinX, MinY),
   * although geopolitical convention would suggest these be interpreted as (MinLat, MinLong), and the max values assumed to
   * be (MaxX, MaxY). The query will find all TableObjects that live within the bounding box, but may, because
   * of latitude/longitude conversions, find TableObjects outside of the bounding box. If true is passed to the negate
   * parameter, the restriction will look for TableObjects outside of the bounding box, but may, because of
   * latitude/longitude conversions, restrict out some TableObjects within the bounding box.
   *
   * @param longitudeTableColumn  The column containing the longitude or x coordinate
   * @param latitudeColumnName    The latitude or y coordinate
   * @param negate           If provided true, the polygon will negate into precisely its opposite area
   * @param point            The min point; the x value defines minX, and the y value maxY
   */
  void withinPolygon(TableObjectColumn longitudeTableColumn, String latitudeColumnName, boolean negate, SpatialPoint point);

  /**
   * Applies a spatial buffer around a polygon
   *
   * @param propertyInfo             the longitude column
   * @param negate                   if true any points inside the buffer will be omitted from the result set
   * @param lineString               the polygon to buffer around. In the db, the first and last points in the sequence are assumed connected
   * @param bufferRadius             the radius of the buffer
   * @param units                    the units for the buffer radius
   */
  void withinPolygonBuffer(IQueryablePropertyInfo propertyInfo, boolean negate, SpatialPolygon lineString,
                           Number bufferRadius, UnitOfDistance units);

  /**
   * Applies a spatial buffer around a polygon
   *
   * @param longitudeColumn  the longitude column
   * @param latitudeColumnName    The latitude or y coordinate
   * @param negate           If provided true, the polygon will negate into precisely its opposite area
   * @param polygon          The lineString to buffer around. In the db, the first and last point in the sequence are assumed connected
   * @param bufferRadius     The radius of the buffer
   * @param units            The units for the buffer radius
   */
  void withinPolygonBuffer(IQueryablePropertyInfo longitudeColumn, String latitudeColumnName, boolean negate,
                           SpatialPolygon polygon, Number bufferRadius, UnitOfDistance units);

  /**
   * Applies a spatial buffer around a polygon
   *
   * @param longitudeTableColumn the longitude column
   * @param latitudeColumnName   the latitude column
   * @param negate               if true any points inside the buffer will be omitted from the result set
   * @param polygon              the polygon to buffer around. In the db, the first and last points in the sequence are assumed connected
   * @param bufferRadius         the radius of the buffer
   * @param units                the units for the buffer radius
   */
  void withinPolygonBuffer(TableObjectColumn longitudeTableColumn, String latitudeColumnName, boolean negate,
                           SpatialPolygon polygon, Number bufferRadius, UnitOfDistance units);

}
