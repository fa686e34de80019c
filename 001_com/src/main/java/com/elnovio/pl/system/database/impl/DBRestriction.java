/*
 * Builds the filter conditions for one table of a query and can nest further conditions inside
 * itself. Each compare method first turns the given property into the column actually searched:
 * the current-locale column, a denormalized column for an associative property, or a linguistic
 * column for case-insensitive matching. It then either appends a predicate to _predicates, or
 * sends the comparison to another table object reached by a reverse join or by an IN or EXISTS
 * subquery. OR and AND children are further DBRestrictions that share this restriction's table
 * object and alias provider. Alias names for subquery tables are built from the current predicate
 * count, so they depend on the order in which predicates are added.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.ArrayAssociationPropertyInfo;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.predicate.AbstractColumnPredicate;
import com.elnovio.pl.system.database.impl.predicate.BetweenPredicate;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.InListComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.LikePredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectExistsSubqueryPredicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectINSubqueryPredicate;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.gosu.entity.tl.StringCriterionMode;
import com.elnovio.util.Assert;

import gw.api.database.DBFunction;
import gw.api.database.Range;
import gw.api.database.ValueRange;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryColumn;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Serializable restriction tree node: its own predicates plus lists of child OR and AND
 * restrictions, all built against the same table object _to.
 */
public class DBRestriction implements Restriction, Serializable
{
  /**
   * Predicates added by the compare and join methods, in call order; its size is also used as a
   * distinguishing suffix when subquery aliases are made.
   */
  public List<Predicate> _predicates = new ArrayList<Predicate>();
  IEntityType _beanType;
  /**
   * Supplies the table alias given to every DBColumnData made here; deepClone replaces it with the
   * new parent table object.
   */
  private TableAliasProvider _exposedTableNameSuffix;
  /**
   * False for a restriction built by the public constructor; children made by createOrRestriction
   * and createAndRestriction are switched to true.
   */
  public boolean _findRetiredBeans = false;
  public boolean _findTemporaryBranches = false;
  /**
   * Starts as the shared immutable empty list; createOrRestriction detects it by identity and
   * swaps in an ArrayList before the first add, so nothing is ever added to the shared list.
   */
  public List<DBRestriction> _orRestrictions = Collections.emptyList();
  public List<DBRestriction> _andRestrictions = Collections.emptyList();
  private TableObjectImpl _to;
  /**
   * Every DBColumnData created by makeColumnData on this instance, including those made for
   * predicates held by other restrictions; addReferencedColumns collects these lists across the
   * tree.
   */
  private List<DBColumnData> _referencedColumns = new ArrayList<DBColumnData>(5);

  public DBRestriction(TableObjectImpl to, IEntityType beanType, TableAliasProvider exposedTableNameSuffix)
  {
    _beanType = beanType;
    _exposedTableNameSuffix = exposedTableNameSuffix;
    _to = to;
  }

  /**
   * Compares our column with a column of a parent table; the parent's column data is built by the
   * parent's own restriction, so it carries the parent alias and is recorded in the parent's
   * referenced columns.
   */
  public void compareColumns(IEntityPropertyInfo ourColumn, Relop relop, IEntityPropertyInfo parentColumn, TableObject parentTable)
  {
    DBColumnData parentColumnData = ((DBRestriction)parentTable.getRestriction()).makeColumnData( parentColumn);
    _predicates.add(new ComparisonPredicate( makeColumnData( ourColumn), relop, parentColumnData, false));
  }

  /**
   * Uses an already built column directly, casting it to DBColumnData; no bean-type or value-type
   * checks are done on this path.
   */
  public void compare(TableObjectColumn column, Relop relop, Object value, boolean isPreparedParameter)
  {
    DBColumnData dbColum = (DBColumnData) column;
    _predicates.add(new ComparisonPredicate( dbColum, relop, value, isPreparedParameter));
  }

  public void compareEquals(IQueryColumn columnName, Object value, boolean falseIfConstant)
  {
    compare(columnName, Relop.EQ_RELOP, value, falseIfConstant);
  }

  /**
   * Main comparison entry: validates the property and value, normalizes the property, then,
   * depending on its kind (edge link, one-to-one link, associative property, plain column or SQL
   * function), adds a predicate here or forwards the comparison to a joined or subquery table.
   */
  public void compare(IQueryColumn prop, Relop relop, Object value, boolean falseIfConstant)
  {
    // A Key with a value of zero or below, compared for equality, only trips a Java assert, so it
    // fails only when assertions are enabled; any other relop lets it through.
    if (value instanceof Key) {
      Key key = (Key) value;
      if (key.getValue() <= 0 && relop.equals(Relop.EQ_RELOP)) {
        assert false: "Illegal value for key, bean class = " + key.getType().getName() + ", id = " + key.getValue();
      }
    }

    if(prop instanceof IQueryablePropertyInfo) {
      IQueryablePropertyInfo property = (IQueryablePropertyInfo)prop;
      assertBeanType(property);
      assertValueType(property, value);

      // Normalization happens after the type checks, so those checks run against the property as
      // passed in, not against the locale or denormalized replacement.
      if (property.isColumn()) {
        property = ((IColumnPropInfoInternal) property).getPropertyForCurrentLocale();
      }
      else if(property.isAssociativeProperty()) {
        property = ((ArrayAssociationPropertyInfo) property).maybeGetDenormalizedColumn();
      }
      // A null value bypasses the queryable check, so comparing a non-queryable column with null
      // is allowed.
      if (value != null && !property.isQueryable()) {
        throw new IllegalArgumentException("Cannot search on column " + property + ".  " +
                                           "Is it a CLOB or a BLOB?");
      }

      // Edge links hold no column on this table: null with EQ becomes a NOT EXISTS/NOT IN on the
      // owning link, null with NE an IN subquery, and a non-null value is compared against the
      // foreign entity link on a reverse-joined table.
      if (property.isLink() && ((ILinkPropertyInfo)property).isEdgeLink()) {
        if(value == null) {
          if (relop == Relop.EQ_RELOP) {
            antiReverseJoinThroughSubquery(((IEdgeLinkPropertyInfo) property).getOwnerLinkProperty());
          } else if (relop == Relop.NE_RELOP) {
            reverseJoinThroughSubquery(((IEdgeLinkPropertyInfo) property).getOwnerLinkProperty());
          } else {
            throw new IllegalArgumentException("Cannot compare an edge fk with null using the " + relop + " relop");
          }
        } else {
          _to.reverseJoin(((IEdgeLinkPropertyInfo) property).getOwnerLinkProperty()).getRestriction().
                  compare(((IEdgeLinkPropertyInfo)property).getForeignEntityLinkProperty(), relop, value, falseIfConstant);
        }
      }
      else if (property.isLink() && ((ILinkPropertyInfo)property).isOneToOneLink()) {
        if(value == null) {
          if(relop == Relop.EQ_RELOP) {
            antiReverseJoinThroughSubquery(((IOneToOnePropInfoInternal)property).getArrayProperty().getAssociatedProperty());
          }
          else if (relop == Relop.NE_RELOP) {
            reverseJoinThroughSubquery(((IOneToOnePropInfoInternal)property).getArrayProperty().getAssociatedProperty());
          }
          else {
            throw new IllegalArgumentException("Cannot compare a one-to-one fk with null using the " + relop + " relop");
          }
        }
        else {
          _to.reverseJoin(((IOneToOnePropInfoInternal)property).getArrayProperty().getAssociatedProperty()).
              getRestriction().compare(Keyable.ID_DYNPROP.get(property.getFeatureType()), relop, value, falseIfConstant);
        }
      }
      else if(property.isAssociativeProperty()) {
        ArrayAssociationPropertyInfo assProp = (ArrayAssociationPropertyInfo) property;
        TableObject localizationTO = joinToAssociativeArrayTable((ArrayAssociationPropertyInfo) property);
        QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();
        localizationTO.getRestriction().compare(valueSortPath.getQueryableProperty(), relop, value, falseIfConstant);
      }
      else {
        _predicates.add(new ComparisonPredicate(makeColumnData(property), relop, value, falseIfConstant));
      }
    }
    else {
      IEntityPropertyInfo column = ((SQLFunction)prop).getMainProperty();
      assertBeanType(column);
      _predicates.add(new ComparisonPredicate(makeColumnData(prop), relop, value, falseIfConstant));
    }
  }

  /**
   * Adds an IN subquery from our ID to the parent array's table, and inside it an equality of the
   * association field with its matching value; later comparisons on the returned table therefore
   * apply only to that array row.
   */
  private TableObject joinToAssociativeArrayTable(ArrayAssociationPropertyInfo assProp) {
    IArrayPropertyInfo localizationArray = assProp.getParentArray();
    TableObject localizationTO = reverseJoinThroughSubquery(localizationArray.getAssociatedProperty());
    localizationTO.getRestriction().compareEquals(assProp.getField(), assProp.getMatchingValue(), true);
    return localizationTO;
  }

  /**
   * Passes for a null column; otherwise the column's owner type must be the bean type or a
   * supertype of it, else DBException.
   */
  private void assertBeanType(IQueryColumn column)
  {
    if (column != null && !column.getOwnersType().isAssignableFrom(getBeanType()))
    {
      throw new DBException("Column '" + column.getName() +
              "' is on bean type " + column.getOwnersType().getName() +
              ".  It should be on bean type " + getBeanType().getName() +
              ".  If this is a view bean, the query columns must be of the primary entity type.");
    }
  }

  /**
   * Throws IllegalArgumentException naming the value, its runtime type when non-null, and the
   * property with its feature type.
   */
  private void assertValueType(IQueryColumn column, Object value)
  {
    if (!isValueCompatible(column, value))
    {
      throw new IllegalArgumentException("Value " + value +
              (value == null ? "" : " (type " + TypeSystem.getFromObject(value) + ") ") +
              " is not compatible with property " + column.getOwnersType() + "." + column.getName() +
              " (" + column.getFeatureType() + ")");
    }
  }

  /**
   * Null values, IEntityPropertyInfo and DBColumnData values always pass. For other values: the
   * value's type assignable to the column type passes; a Key passes if its entity type is
   * assignable; a value whose type's ID property is this column passes if the column's owner type
   * accepts it. Anything else fails.
   */
  private boolean isValueCompatible(IQueryColumn column, Object value)
  {
    boolean result;
    if (value == null)
    {
      result = true;
    }
    else if (value instanceof IEntityPropertyInfo)  // structure to column
    {
      result = true;
    }
    else if (value instanceof DBColumnData)
    {
      result = true;
    }
    else
    {
      IType valueType = TypeSystem.getFromObject(value);
      if (column.getFeatureType().isAssignableFrom(valueType))
      {
        result = true;
      }
      else if (value instanceof Key)
      {
        result = column.getFeatureType().isAssignableFrom(((Key) value).getType());
      }
      else if (column.equals(Keyable.ID_DYNPROP.get(valueType)))
      {
        result = column.getOwnersType().isAssignableFrom(valueType);
      }
      else
      {
        result = false;
      }
    }
    return result;
  }

  /**
   * Both bounds are checked separately, so a null bound is accepted by the type check.
   */
  public void compareBetween(IQueryColumn column, Object value1, Object value2, boolean falseIfConstant)
  {
    assertBeanType(column);
    assertValueType(column, value1);
    assertValueType(column, value2);
    _predicates.add(new BetweenPredicate(makeColumnData(column), value1, value2, falseIfConstant));
  }

  /**
   * Assert.check gets a message only when the range is unbounded on both sides. A two-sided range
   * becomes BETWEEN, a lower-bounded one GE first, and otherwise LE last; for a range with only a
   * last value of 10 this adds column <= 10.
   */
  public void compareRange(IQueryColumn column, Range range, boolean falseIfConstant) {
    assertBeanType(column);
    Assert.check((range.isAll()) ? "Must specify at least one value in range to search on" : null);
    if (range.isRange()) {
      compareBetween(column, range.getFirst(), range.getLast(), falseIfConstant);
    } else if (range.isLowerBounded()) {
      compare(column, Relop.GE_RELOP, range.getFirst(), falseIfConstant);
    } else {
      compare(column, Relop.LE_RELOP, range.getLast(), falseIfConstant);
    }
  }

  /**
   * Adds a LIKE predicate with its contains flag false. For an associative property with no
   * denormalized column, it recurses on the array table's identity leaf property.
   */
  public void compareStartsWith( IQueryablePropertyInfo property, String value, boolean ignoreCase, boolean falseIfConstant)
  {
    assertBeanType(property);

    if( property.isColumn()) {
      property = ((IColumnPropInfoInternal) property).getPropertyForCurrentLocale();
    }
    else if(property.isAssociativeProperty()) {
      property = ((ArrayAssociationPropertyInfo) property).maybeGetDenormalizedColumn();
    }

    // The linguistic swap is checked after locale or denormalized normalization, so it applies to
    // the column actually searched; case-sensitive searches keep the original column.
    if (ignoreCase && property.isColumn() && ((IColumnPropInfoInternal)property).isSupportsLinguisticSearch()) {
      property = ((IColumnPropInfoInternal) property).getLinguisticDenormColumn();
    }

    if(property.isAssociativeProperty()) {
      ArrayAssociationPropertyInfo assProp = (ArrayAssociationPropertyInfo) property;
      TableObject localizationTO = joinToAssociativeArrayTable((ArrayAssociationPropertyInfo) property);
      QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();
      localizationTO.getRestriction().compareStartsWith((IEntityPropertyInfo) valueSortPath.getLeafProperty(),
          value, ignoreCase, falseIfConstant);
    }
    else {
      _predicates.add(new LikePredicate(makeColumnData(property), value, ignoreCase, false, falseIfConstant));
    }
  }

  /**
   * Same normalization steps as compareStartsWith; the only difference is the true contains flag
   * passed to LikePredicate.
   */
  public void compareContains( IQueryablePropertyInfo property, String value, boolean ignoreCase, boolean falseIfConstant)
  {
    assertBeanType(property);

    if( property.isColumn()) {
      property = ((IColumnPropInfoInternal) property).getPropertyForCurrentLocale();
    }
    else if(property.isAssociativeProperty()) {
      property = ((ArrayAssociationPropertyInfo) property).maybeGetDenormalizedColumn();
    }

    if (ignoreCase && property.isColumn() && ((IColumnPropInfoInternal)property).isSupportsLinguisticSearch()) {
      property = ((IColumnPropInfoInternal) property).getLinguisticDenormColumn();
    }

    if(property.isAssociativeProperty()) {
      ArrayAssociationPropertyInfo assProp = (ArrayAssociationPropertyInfo) property;
      TableObject localizationTO = joinToAssociativeArrayTable((ArrayAssociationPropertyInfo) property);
      QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();
      localizationTO.getRestriction().compareContains((IEntityPropertyInfo) valueSortPath.getLeafProperty(),
          value, ignoreCase, falseIfConstant);
    }
    else {
      _predicates.add(new LikePredicate(makeColumnData(property), value, ignoreCase, true, falseIfConstant));
    }
  }

  /**
   * Dispatches on the mode. An ignore-case EQUALS goes to compareEqualsIgnoreCase, which casts the
   * column to IEntityPropertyInfo, so it must be an entity property. Any other mode value throws.
   */
  public void compareStrings(IQueryablePropertyInfo columnName, String value, StringCriterionMode mode, boolean ignoreCase, boolean falseIfConstant) {
    if (StringCriterionMode.TC_EQUALS.get().equals(mode)) {
      if (ignoreCase) {
        compareEqualsIgnoreCase((IEntityPropertyInfo) columnName, value, falseIfConstant);
      } else {
        compareEquals(columnName, value, falseIfConstant);
      }
    } else if (StringCriterionMode.TC_STARTSWITH.get().equals(mode)) {
      compareStartsWith(columnName, value, ignoreCase, falseIfConstant);
    } else if (StringCriterionMode.TC_CONTAINS.get().equals(mode)) {
      compareContains(columnName, value, ignoreCase, falseIfConstant);
    } else {
      throw new IllegalArgumentException("StringCriterionMode " + mode + " not supported");
    }
  }


  /**
   * Case-insensitive equality is only available through the linguistic denormalized column; other
   * columns throw, with no fallback to a plain comparison.
   */
  public void compareEqualsIgnoreCase(IEntityPropertyInfo column, String value, boolean isPreparedParameter) {
    assertBeanType(column);

    if (column.isColumn() && column.asColumn().isSupportsLinguisticSearch()) {
      compareEquals(column.asColumn().getLinguisticDenormColumn(), value, isPreparedParameter);
    } else {
      throw new IllegalArgumentException("compareEqualsIgnoreCase is only supported for columns that support case insensitive search");
    }
  }

  /**
   * A single value goes through compareEquals with all its checks. Otherwise the property is
   * normalized and links or associations are forwarded, and the values list ends as an IN list or
   * as OR'ed ranges. An empty array reaches the IN-list branch with no values.
   */
  public void compareValueListWithInClause( IQueryablePropertyInfo property, Object[] values)
  {
    if (values.length == 1) {
      compareEquals(property, values[0], true);
      return;
    }

    if( property.isColumn()) {
      property = ((IColumnPropInfoInternal) property).getPropertyForCurrentLocale();
    }
    else if(property.isAssociativeProperty()) {
      property = ((ArrayAssociationPropertyInfo) property).maybeGetDenormalizedColumn();
    }

    // These forwarding branches mirror compare, except that no null-specific handling is done
    // here.
    if (property.isLink() && ((ILinkPropertyInfo)property).isEdgeLink()) {
      _to.reverseJoin(((IEdgeLinkPropertyInfo) property).getOwnerLinkProperty()).getRestriction().
          compareValueListWithInClause(((IEdgeLinkPropertyInfo)property).getForeignEntityLinkProperty(), values);
    }
    else if (property.isLink() && ((ILinkPropertyInfo)property).isOneToOneLink()) {
      _to.reverseJoin(((IOneToOnePropInfoInternal)property).getArrayProperty().getAssociatedProperty()).
          getRestriction().compareValueListWithInClause(Keyable.ID_DYNPROP.get(property.getFeatureType()), values);
    }
    else if(property.isAssociativeProperty()) {
      ArrayAssociationPropertyInfo assProp = (ArrayAssociationPropertyInfo) property;
      TableObject localizationTO = joinToAssociativeArrayTable((ArrayAssociationPropertyInfo) property);
      QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();
      localizationTO.getRestriction().compareValueListWithInClause((IEntityPropertyInfo) valueSortPath.getLeafProperty(), values);
    }
    else {
      //we removed null values because we try to optimize here if all values are a sequence
      ArrayList<?> potentiallySortedValues = removeDupsLookForNullsAndSortValues(values);

      // Chunking is tried only for more than IN_LIST_LIMIT values (a trailing null counts) whose
      // first value is sortable. Each chunk becomes its own OR child via compareRange, so for 600
      // consecutive IDs 1..600 one BETWEEN 1 AND 600 replaces a 600-entry IN list.
      @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection"})
      Collection<Range<?>> betweenChunks = shouldAttemptToMakeChunks(potentiallySortedValues) ? makeBetweenChunks(potentiallySortedValues) : null;
      
      if (betweenChunks != null) {
        for (Range<?> range : betweenChunks) {
          createOrRestriction().compareRange(property, range, true);
        }
      } else {
        // The IN list keeps the deduplicated order, including one trailing null when the input had
        // any.
        _predicates.add(new InListComparisonPredicate(makeColumnData(property), potentiallySortedValues.toArray(new Object[potentiallySortedValues.size()]), false));
      }
    }
  }

  /**
   * Walks the sorted values, starting a new range whenever a value is not exactly one above the
   * previous one. For [1,2,3,7,8] the result is ranges 1..3 and 7..8. The trailing null is
   * skipped. More than 100 ranges returns null, and the caller then uses an IN list.
   */
  private static Collection<Range<?>> makeBetweenChunks(ArrayList<?> lValues) {
    Collection<Range<?>> betweenChunks = new ArrayList<Range<?>>();
    Iterator<?> iter = lValues.iterator();
    Object lowerValue = iter.next();
    Object currentValue = lowerValue;

    while (iter.hasNext()) {
      Object intValue = iter.next();

      if (intValue != null) {
        if (toInt(intValue) != toInt(currentValue) + 1) {
          // Ranges hold the original objects (Integer, Key, bean or TypeKey), not their int
          // values, so compareRange compares column and value types as given.
          betweenChunks.add(new ValueRange<Object>(lowerValue, currentValue));
          lowerValue = intValue;
          currentValue = lowerValue;
        } else {
          currentValue = intValue;
        }
      }
    }
    betweenChunks.add(new ValueRange<Object>(lowerValue, currentValue));

    if (betweenChunks.size() > 100) {
      return null;
    } else {
      return betweenChunks;
    }
  }

  /**
   * Removes duplicates through a HashSet while keeping first-seen order. It sorts by toInt only
   * when every non-null value is sortable, and puts a single null last. For example [5, 3, null,
   * 5] becomes [3, 5, null]. If any value is not sortable, the unsorted list is returned.
   */
  private static ArrayList<?> removeDupsLookForNullsAndSortValues(Object[] values) {
    HashSet<Object> existingValues = new HashSet<Object>();
    ArrayList<Comparable> sortedValues = new ArrayList<Comparable>();
    ArrayList<Object> objectList = new ArrayList<Object>();

    boolean hasNullValue = false;
    boolean hasNonComparableValue = false;

    for (Object value : values) {
      if (value == null) {
        hasNullValue = true;
      } else if (existingValues.add(value)) {
        objectList.add(value);
        if (shouldValueBeSorted(value)) {
          sortedValues.add((Comparable) value);
        } else {
          hasNonComparableValue = true;
        }
      }
    }

    ArrayList<?> ret = hasNonComparableValue ? objectList : sortedValues;
    if (!hasNonComparableValue) {
      Collections.sort(sortedValues, IN_LIST_VALUES_COMPARATOR_INSTANCE);
    }
    if (hasNullValue) {
      // Appending after sorting keeps null out of the comparator, which would throw on it through
      // toInt.
      ret.add(null);
    }
    return ret;  
  }

  /**
   * Only the first value's type is checked here.
   */
  private static boolean shouldAttemptToMakeChunks(ArrayList<?> values) { return values.size() > IN_LIST_LIMIT && shouldValueBeSorted(values.get(0)); }

  private static boolean shouldValueBeSorted(Object value) {
    return value instanceof Integer || value instanceof Key
        || value instanceof KeyableBean || value instanceof TypeKey;
  }

  /**
   * Maps each sortable value to its int ID: an Integer itself, a Key's value, a bean's ID value,
   * or a TypeKey's ID from the resolver. Anything else, null included, throws.
   */
  private static int toInt(Object o) {
    if(o instanceof Integer) {
      return (Integer) o;
    } else if (o instanceof Key) {
      return ((Key)o).getValue();
    } else if (o instanceof KeyableBean) {
      return ((KeyableBean)o).getId().getValue();
    } else if (o instanceof TypeKey) {
      return DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(((TypeKey)o));
    } else {
      throw new IllegalArgumentException("Object " + o +" must either be an integer, a Key, a KeyableBean or a TypeKey. Got " + (o == null ? null : o.getClass().getName()));
    }
  }

  /**
   * Lists with more than this many entries are first tried as BETWEEN chunks.
   */
  private final static int IN_LIST_LIMIT = 500;

  /**
   * A single value becomes an NE comparison. Otherwise, after the same normalization and
   * forwarding as the IN variant, the raw array goes into a negated IN-list predicate with no
   * deduplication, sorting or chunking.
   */
  public void compareValueListWithNotInClause( IQueryablePropertyInfo property, Object[] values)
  {
    if (values.length == 1) {
      compare(property, Relop.NE_RELOP, values[0], true);
      return;
    }

    if( property.isColumn()) {
      property = ((IColumnPropInfoInternal) property).getPropertyForCurrentLocale();
    }
    else if(property.isAssociativeProperty()) {
      property = ((ArrayAssociationPropertyInfo) property).maybeGetDenormalizedColumn();
    }

    if (property.isLink() && ((ILinkPropertyInfo)property).isEdgeLink()) {
      _to.reverseJoin(((IEdgeLinkPropertyInfo) property).getOwnerLinkProperty()).getRestriction().
          compareValueListWithNotInClause(((IEdgeLinkPropertyInfo)property).getForeignEntityLinkProperty(), values);
    }
    else if (property.isLink() && ((ILinkPropertyInfo)property).isOneToOneLink()) {
      _to.reverseJoin(((IOneToOnePropInfoInternal)property).getArrayProperty().getAssociatedProperty()).
          getRestriction().compareValueListWithNotInClause(Keyable.ID_DYNPROP.get(property.getFeatureType()), values);
    }
    else if(property.isAssociativeProperty()) {
      ArrayAssociationPropertyInfo assProp = (ArrayAssociationPropertyInfo) property;
      TableObject localizationTO = joinToAssociativeArrayTable((ArrayAssociationPropertyInfo) property);
      QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();
      localizationTO.getRestriction().compareValueListWithNotInClause((IEntityPropertyInfo) valueSortPath.getLeafProperty(), values);
    }
    else {
      _predicates.add(new InListComparisonPredicate(makeColumnData(property), values, true));
    }
  }

  /**
   * The child shares this restriction's table object and alias provider, so its predicates address
   * the same table; its retired and temporary-branch flags start true, unlike the false default of
   * the constructor.
   */
  public Restriction createOrRestriction()
  {
    DBRestriction res = new DBRestriction(_to, _beanType, _exposedTableNameSuffix);
    if (_orRestrictions == Collections.EMPTY_LIST)
    {
      _orRestrictions = new ArrayList<DBRestriction>();
    }
    _orRestrictions.add(res);

    // set default value to retired = true
    res.setFindRetiredBeans(true);
    res.setFindTemporaryBranches(true);

    return res;
  }

  /**
   * Same as createOrRestriction but the child goes into the AND list.
   */
  public Restriction createAndRestriction()
  {
    DBRestriction res = new DBRestriction(_to, _beanType, _exposedTableNameSuffix);
    if (_andRestrictions == Collections.EMPTY_LIST)
    {
      _andRestrictions = new ArrayList<DBRestriction>();
    }
    _andRestrictions.add(res);

    // set default value to retired = true
    res.setFindRetiredBeans(true);
    res.setFindTemporaryBranches(true);
    
    return res;
  }
  
  /**
   * Walks from _to up through each _parent link and throws if any table on the way is an outer
   * join; both subquery paths call this before adding their predicate.
   */
  private void checkForOuterJoinParent()
  {
    TableObjectImpl current = _to;
    while (current != null)
    {
      if (current.isOuterJoin())
      {
        throw new IllegalStateException("Cannot add a subquery statement to a table that it or its parent is an outer join");
      }
      current = (TableObjectImpl) current._parent;
    }
  }

  /**
   * Builds the outer column data here and the inner column data through the subquery table's own
   * restriction, so each column gets its own table's alias.
   */
  void addINSubqueryRestriction(IQueryColumn column, IQueryColumn reverseJoinColumn, TableObject to, boolean in, boolean convertToNotExists)
  {
    addINSubqueryRestriction(makeColumnData(column), ((DBRestriction)to.getRestriction()).makeColumnData(reverseJoinColumn), to, in, convertToNotExists);
  }

  /**
   * The override is computed before the predicate is added, so the suffix is the current predicate
   * count. With alias "q" and 3 predicates, an inner alias that prefixes "q" is renamed "q3".
   */
  private void addINSubqueryRestriction(DBColumnData column, DBColumnData reverseJoinColumn, TableObject to, boolean in, boolean convertToNotExists)
  {
    assertBeanType(column.getProperty());
    checkForOuterJoinParent();

    // make sure that the alias of the subquery isn't a prefix of this query
    TableObjectImpl innerTO = (TableObjectImpl) to;
    if (_exposedTableNameSuffix.getAlias().startsWith(innerTO.getAlias()))
    {
      ((TableObjectImpl) to).setTableAliasOverride(_exposedTableNameSuffix.getAlias() + _predicates.size()); // predicates.size is just an arbitrary value that needs to be different
    }
    _predicates.add(new TableObjectINSubqueryPredicate( getTableObject(), column, reverseJoinColumn, innerTO, in, convertToNotExists));
  }


  /**
   * Correlates on this bean's ID property.
   */
  public TableObject reverseJoinThroughSubquery(IEntityPropertyInfo reverseJoinColumn)
  {
    return reverseJoinThroughSubquery(getBeanType().getIDProperty(), reverseJoinColumn);
  }

  /**
   * Creates an unparented table for the reverse-join column's owner type, links it with ourColumn
   * IN (reverseJoinColumn from that table), and returns it so callers can add restrictions inside
   * the subquery. Both alias calls run before the predicate is added, so they give the same name,
   * e.g. "qs2" for alias "q" with 2 predicates.
   */
  public TableObject reverseJoinThroughSubquery(IQueryColumn ourColumn, IQueryColumn reverseJoinColumn)
  {
    TableObjectImpl to = new TableObjectImpl(_to.getQuery(), null, (IEntityType) reverseJoinColumn.getOwnersType(), getNewAliasNameForNewJoinTable());
    to.setTableAliasOverride(getNewAliasNameForNewJoinTable());
    addINSubqueryRestriction(makeColumnData(ourColumn), ((DBRestriction)to.getRestriction()).makeColumnData(reverseJoinColumn), to, true, false);
    return to;
  }

  /**
   * Anti-join version of reverseJoinThroughSubquery: keeps rows for which no matching row exists
   * in the reverse-join table.
   */
  public TableObject antiReverseJoinThroughSubquery(IEntityPropertyInfo reverseJoinColumn)
  {
    return antiReverseJoinThroughSubquery(getBeanType().getIDProperty(), reverseJoinColumn);
  }

  /**
   * Unlike reverseJoinThroughSubquery, this also sets a subquery alias prefix from the table
   * object and checks for outer-join parents before choosing between NOT IN and NOT EXISTS.
   */
  public TableObject antiReverseJoinThroughSubquery(IQueryColumn ourColumn, IQueryColumn reverseJoinColumn)
  {
    TableObjectImpl to = new TableObjectImpl(_to.getQuery(), null, (IEntityType) reverseJoinColumn.getOwnersType(), getNewAliasNameForNewJoinTable());
    to.setTableAliasOverride(getNewAliasNameForNewJoinTable());
    to.setSubQueryAliasPrefix(_to.getNewAliasNameForNewJoinTable());
    checkForOuterJoinParent();
    // if we are doing an exists against an aggregate, the subquery must be an IN, not an EXISTS, because an aggregate always returns a row
    if (isAggregateColumn(reverseJoinColumn)) {
      addINSubqueryRestriction(ourColumn, reverseJoinColumn, to, false, false);
    } else {
      _predicates.add(new TableObjectExistsSubqueryPredicate( ourColumn, to, reverseJoinColumn, true));
      // This equality inside the subquery ties it back to our column; without it the NOT EXISTS
      // would not depend on the outer row.
      to.getRestriction().compareEquals(reverseJoinColumn, makeColumnData(ourColumn), false);
    }
    return to;
  }

  /**
   * Entity properties become DBColumnData and anything else is cast to SQLFunction. Each call
   * makes a new object bound to this restriction's alias and records it in _referencedColumns,
   * even for the same column.
   */
  public DBColumnData makeColumnData(IQueryColumn column)
  {
    DBColumnData data;
    if (column instanceof IEntityPropertyInfo)
    {
      data = new DBColumnData((IEntityPropertyInfo) column, _exposedTableNameSuffix);
    }
    else
    {
      data = new SQLFunctionColumn((SQLFunction) column, _exposedTableNameSuffix);
    }
    _referencedColumns.add(data);
    return data;
  }

  public boolean getFindRetiredBeans()
  {
    return _findRetiredBeans;
  }

  public void setFindRetiredBeans(boolean findRetiredBeans)
  {
    _findRetiredBeans = findRetiredBeans;
  }

  public boolean getFindTemporaryBranches()
  {
    return _findTemporaryBranches;
  }

  public void setFindTemporaryBranches(boolean findTemporaryBranches)
  {
    _findTemporaryBranches = findTemporaryBranches;
  }

  /**
   * Adds joinColumn IN (select ID of q's primary table), using that table object directly as the
   * subquery.
   */
  public void joinQueryAsSubselect(IEntityPropertyInfo joinColumn, Query q)
  {
    addINSubqueryRestriction(joinColumn, q.getPrimaryTableObject().getPrimaryObjectType().getIDProperty(), q.getPrimaryTableObject(), true, false);
  }

  public void joinQueryAsSubselect(IQueryColumn joinColumn, IQueryColumn queryColumn, Query q)
  {
    addINSubqueryRestriction(joinColumn, queryColumn, q.getPrimaryTableObject(), true, false);
  }

  /**
   * Passes in=false with convertToNotExists=true, asking the predicate for a NOT EXISTS form
   * matched on q's primary ID.
   */
  public void joinQueryAsNotExistsSubselect(IEntityPropertyInfo joinColumn, Query q)
  {
    addINSubqueryRestriction(joinColumn, q.getPrimaryTableObject().getPrimaryObjectType().getIDProperty(), q.getPrimaryTableObject(), false, true);
  }

  /**
   * Conversion to NOT EXISTS is skipped for aggregate columns, leaving a NOT IN, for the same
   * reason given in antiReverseJoinThroughSubquery.
   */
  public void joinQueryAsNotExistsSubselect(IQueryColumn joinColumn, IQueryColumn queryColumn, Query q)
  {
    boolean isAggregate = isAggregateColumn(queryColumn);
    addINSubqueryRestriction(joinColumn, queryColumn, q.getPrimaryTableObject(), false, !isAggregate);
  }

  /**
   * True for an aggregate function, or for a DBFunction that wraps one.
   */
  private boolean isAggregateColumn(IQueryColumn queryColumn) {
    return queryColumn instanceof AggregateFunction || queryColumn instanceof DBFunction && ((DBFunction)queryColumn).getSQLFunction() instanceof AggregateFunction;
  }

  /**
   * Collects only this restriction's own predicates; OR and AND children are not visited.
   */
  public Set<String> getExposedTableNames() {
    Set<String> exposedNameSet = new HashSet<String>();
    for (Predicate predicate : _predicates) {
      exposedNameSet.addAll(predicate.getExposedTableNamesFromThisQueryBlock());
    }
    return  exposedNameSet;
  }

  /**
   * Alias "q" with 4 predicates gives "qs4". A caller that makes a name, adds no predicate, and
   * asks again gets the same name.
   */
  private String getNewAliasNameForNewJoinTable() {
    return _exposedTableNameSuffix.getAlias() + "s" + _predicates.size() /* just an arbitrary value that needs to be different, and predicates.size() will never be equal */;
  }

  /**
   * Compares flags, bean type, alias string, children and predicates; the table object and
   * referenced columns are ignored. hashCode uses the same fields.
   */
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof DBRestriction)) return false;
    
    final DBRestriction dbRestriction = (DBRestriction) o;

    if (_findRetiredBeans != dbRestriction._findRetiredBeans) return false;
    if (_findTemporaryBranches != dbRestriction._findTemporaryBranches) return false;

    if (!_beanType.equals(dbRestriction._beanType)) return false;
    if (!_exposedTableNameSuffix.getAlias().equals(dbRestriction._exposedTableNameSuffix.getAlias())) return false;
    if (!_orRestrictions.equals(dbRestriction._orRestrictions)) return false;
    if (!_andRestrictions.equals(dbRestriction._andRestrictions)) return false;
    if (!_predicates.equals(dbRestriction._predicates)) return false;

    return true;
  }

  public int hashCode()
  {
    int result;
    result = _predicates.hashCode();
    result = 29 * result + _beanType.hashCode();
    result = 29 * result + _exposedTableNameSuffix.getAlias().hashCode();
    result = 29 * result + (_findRetiredBeans ? 1 : 0);
    result = 29 * result + (_findTemporaryBranches ? 1 : 0);
    result = 29 * result + _orRestrictions.hashCode();
    result = 29 * result + _andRestrictions.hashCode();
    return result;
  }

  public IEntityType getBeanType() {
    return _beanType;
  }

  /**
   * Orders values by their toInt ID using subtraction, so sortable values of different kinds are
   * ordered together by ID.
   */
  private static final class InListValuesComparator implements Comparator<Comparable>
  {
    public int compare(Comparable o1, Comparable o2)
    {
      return toInt(o1) - toInt(o2);
    }
  }

  private static final InListValuesComparator IN_LIST_VALUES_COMPARATOR_INSTANCE = new InListValuesComparator();

  /**
   * Used only by deepClone; the fields keep their initializers until deepClone overwrites them.
   */
  private DBRestriction() {
  }

  /**
   * Copies the tree for a new parent query. Children get the same parentTO, which also becomes the
   * alias provider. Or and AND lists that are empty keep the shared empty list. The
   * referenced-columns list is new but holds the same DBColumnData objects, while predicates are
   * cloned through their own deepClone.
   */
  public DBRestriction deepClone(QueryImpl parentQuery, TableObjectImpl parentTO) {
    DBRestriction retVal = new DBRestriction();
    retVal._beanType = this._beanType;
    retVal._referencedColumns = new ArrayList<DBColumnData>(this._referencedColumns);
    retVal._to = parentTO;
    retVal._exposedTableNameSuffix = parentTO;
    retVal._findRetiredBeans = this._findRetiredBeans;
    retVal._findTemporaryBranches = this._findTemporaryBranches;

    if (_orRestrictions.size() > 0) {
      retVal._orRestrictions = new ArrayList<DBRestriction>();
      for (int i = 0; i < _orRestrictions.size(); i++) {
        DBRestriction dbRestriction = _orRestrictions.get(i);
        retVal._orRestrictions.add(dbRestriction.deepClone(parentQuery, parentTO));
      }
    }

    if (_andRestrictions.size() > 0) {
      retVal._andRestrictions = new ArrayList<DBRestriction>();
      for (int i = 0; i < _andRestrictions.size(); i++) {
        DBRestriction dbRestriction = _andRestrictions.get(i);
        retVal._andRestrictions.add(dbRestriction.deepClone(parentQuery, parentTO));
      }
    }

    retVal._predicates = new ArrayList<Predicate>();
    for (int i = 0; i < _predicates.size(); i++) {
      Predicate predicate = _predicates.get(i);
      retVal._predicates.add(predicate.deepClone(parentQuery));
    }
    return retVal;
  }

  /**
   * Empty means no predicates and no non-empty children, and also that retired rows are not an
   * issue: the bean is not retireable, a predicate restricts the retired field, or
   * _findRetiredBeans is true. A retireable bean with no predicates and the flag false is
   * therefore not empty.
   */
  boolean isEmpty() {
    boolean retiredFound = !getBeanType().isRetireable();
    if (!retiredFound) {
      for (Predicate predicate : _predicates) {
        retiredFound |= predicate.restrictsOnRetiredField();
      }
    }
    if (retiredFound || _findRetiredBeans) {
      return _predicates.isEmpty() && isAndsEmpty() && isOrsEmpty();
    } else {
      return false;
    }
  }

  /**
   * True when the AND list has no children or all of them are empty by isEmpty, which recurses
   * through their own children.
   */
  boolean isAndsEmpty() {
    for (DBRestriction andRestriction : _andRestrictions) {
      if (!andRestriction.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Same test as isAndsEmpty, applied to the OR children.
   */
  boolean isOrsEmpty() {
    for (DBRestriction orRestriction : _orRestrictions) {
      if (!orRestriction.isEmpty()) {
        return false;
      }
    }
    return true;
  }
  

  public TableObjectImpl getTableObject() {
    return _to;
  }

  /**
   * Matches only AbstractColumnPredicates whose column property equals the field, and only in this
   * restriction, not its children.
   */
  public List<Predicate> getPredicatesForColumn(IEntityPropertyInfo field) {
    List<Predicate> results = new ArrayList<Predicate>();
    for (Predicate predicate : _predicates) {
      if (predicate instanceof AbstractColumnPredicate && ((AbstractColumnPredicate)predicate).getColumn().getProperty().equals(field)) {
        results.add(predicate);
      }
    }
    return results;
  }

  /**
   * Appends depth-first (own columns, then each OR subtree, then each AND subtree) without
   * removing duplicates, since makeColumnData records a new object on every call.
   */
  public void addReferencedColumns(List<DBColumnData> columns) {
    columns.addAll(_referencedColumns);
    for (DBRestriction orRestriction : _orRestrictions) {
      orRestriction.addReferencedColumns(columns);
    }
    for (DBRestriction restriction : _andRestrictions) {
      restriction.addReferencedColumns(columns);
    }
  }
}
