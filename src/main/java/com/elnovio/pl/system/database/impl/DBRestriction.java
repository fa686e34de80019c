/*
 * Builds the WHERE-clause conditions for one table object of a query. Each compare, LIKE, range,
 * IN-list, subquery and spatial call checks the column and value against the bean type. It then
 * resolves localized, linguistic, edge-link, one-to-one and associative-array properties to the
 * column actually searched, and appends a Predicate to _predicates. Child groups from
 * createAndRestriction and createOrRestriction share the same table object and bean type.
 * Conditions whose foreign key sits on the other entity are pushed into reverse-joined table
 * objects or IN / EXISTS subqueries. Columns built by makeColumnData are recorded so
 * addReferencedColumns can gather them across the tree, and deepClone rebinds the whole tree to a
 * new table object.
 */
package com.elnovio.pl.system.database.impl;

import com.google.common.base.Preconditions;
import com.elnovio.commons.entity.type2.IArrayAssociationPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoInternal;
import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.commons.typelist.SubtypeKeyUtil;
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
import com.elnovio.pl.system.database.impl.predicate.PolygonSearchPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.impl.predicate.ProximitySearchPredicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectExistsSubqueryPredicate;
import com.elnovio.pl.system.database.impl.predicate.TableObjectINSubqueryPredicate;
import com.elnovio.pl.system.database.query.impl.DBFunctionImpl;
import com.elnovio.pl.system.database.spatial.PolygonSearchData;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;

import entity.KeyableBean;

import gw.api.database.QueryHint;
import gw.api.database.Range;
import gw.api.database.ValueRange;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.util.TypeUtil;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IMonetaryAmountPropertyInfo;
import gw.entity.IOneToOnePropertyInfo;
import gw.entity.IQueryColumn;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.currency.MonetaryAmount;
import gw.pl.persistence.core.Key;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import typekey.StringCriterionMode;
import typekey.UnitOfDistance;

import static com.elnovio.pl.system.internal.InternalMethods.asIArrayPropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIColumnPropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIEdgeLinkPropertyInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIEntityPropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIEntityTypeInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asILinkPropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIMonetaryAmountPropertyInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIOneToOnePropInfoInternal;
import static com.elnovio.pl.system.internal.InternalMethods.asIQueryablePropertyInfoInternal;

/**
 * This class represents the restriction for a query.  This is a set of conditions on the query that the server has to validate or
 * invalidate.
 */
public class DBRestriction implements Restriction {

  /**
   * Shared comparator that orders IN-list values by their long form from toLong. It holds no
   * state, so a single instance serves every sort.
   */
  public static final InListValuesComparator IN_LIST_VALUES_COMPARATOR_INSTANCE = new InListValuesComparator();
  /**
   * Set by restrictToSubtype and also present in _predicates. It is kept separately so deepClone
   * can map it to its clone by identity, and so getSubtypePredicate can hand it out.
   */
  private Predicate _subtypePredicate = null;

  /**
   * Conditions added directly at this level, in call order. Child groups live in _orRestrictions
   * and _andRestrictions instead.
   */
  public List<Predicate> _predicates = new ArrayList<Predicate>();
  IEntityType _beanType;
  /**
   * False on a restriction made by the public constructor. Children made by createOrRestriction
   * and createAndRestriction set both flags to true, which isEmpty uses.
   */
  public boolean _findRetiredBeans = false;
  public boolean _findTemporaryBranches = false;

  /**
   * Starts as the shared immutable empty list. createOrRestriction and createAndRestriction swap
   * in an ArrayList on first use, by an identity check against Collections.EMPTY_LIST, which is
   * the constant Collections.emptyList returns.
   */
  public List<DBRestriction> _orRestrictions = Collections.emptyList();
  public List<DBRestriction> _andRestrictions = Collections.emptyList();
  /**
   * Number of distinct values above which compareValueListWithInClause tries to rewrite a sortable
   * IN list as ranges of consecutive values.
   */
  public static final int IN_LIST_LIMIT = 500;

  /**
   * Table object whose columns this restriction targets. It is passed unchanged to every child
   * restriction and replaced only by deepClone.
   */
  private TableObjectImpl _to;
  /**
   * Every DBColumnData made by makeColumnData, appended in order and never deduplicated.
   * addReferencedColumns copies it out.
   */
  private List<DBColumnData> _referencedColumns = new ArrayList<DBColumnData>(5);
  /**
   * Query hints for the select. deepClone copies this list, holding the same hint objects.
   */
  private List<QueryHint> _hints = new ArrayList<QueryHint>();
  private List<QueryHint> _updateHints = new ArrayList<QueryHint>();
  private List<QueryHint> _deleteHints = new ArrayList<QueryHint>();

  /**
   * The table object and bean type are stored as given and not checked. The bean type drives
   * assertBeanType and the monetary property lookups.
   */
  public DBRestriction(TableObjectImpl to, IEntityType beanType) {
    _beanType = beanType;
    _to = to;
  }

  /**
   * Adds a column-to-column comparison against a column of another table object, whose restriction
   * must be a DBRestriction. A monetary column may only be compared with another monetary column
   * and is split into amount and currency parts. Any other column becomes one ComparisonPredicate
   * with case kept and no prepared parameter.
   */
  @Override
  public void compareColumns(IEntityPropertyInfo ourColumn, Relop relop, IEntityPropertyInfo parentColumn, TableObject parentTable) {
    if (ourColumn instanceof IMonetaryAmountPropertyInfo) {
      if (!(parentColumn instanceof IMonetaryAmountPropertyInfo)) {
        throw new IllegalArgumentException("MonetaryAmountColumns can only be compared to other MonetaryAmountColumns");
      }
      compareMonetaryAmountColumns(asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo) ourColumn), relop,
          asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo) parentColumn), parentTable);
    } else {
      // The parent column is built through the parent's own restriction, so it is bound to the
      // parent table object and recorded in that restriction's referenced columns, not in this
      // one's.
      DBColumnData parentColumnData =((DBRestriction) parentTable.getRestriction()).makeColumnData(parentColumn);
      _predicates.add(new ComparisonPredicate(makeColumnData(ourColumn), relop, parentColumnData, false, false));
    }
  }

  /**
   * Turns one monetary comparison into two conditions, each in its own AND child. The amount parts
   * are compared with the caller's relop and the currency parts with equality. Example: our.total
   * GT parent.total becomes amount GT amount plus currency EQ currency.
   */
  private void compareMonetaryAmountColumns(IMonetaryAmountPropertyInfoInternal ourColumn, Relop relop, IMonetaryAmountPropertyInfoInternal parentColumn, TableObject parentTable) {
    // The amount and currency sub-properties are looked up by name on each column's owning entity
    // type, so both sides may belong to different entity types.
    IEntityPropertyInfo lhsAmountProp = (IEntityPropertyInfo) ((IQueryablePropertyInfoDataInternal) ourColumn).getOwnersType_Entity().getTypeInfo_Entity().getProperty(ourColumn.getAmountPropertyName());
    IEntityPropertyInfo lhsCurProp = (IEntityPropertyInfo) ((IQueryablePropertyInfoDataInternal) ourColumn).getOwnersType_Entity().getTypeInfo_Entity().getProperty(ourColumn.getCurrencyPropertyName());
    IEntityPropertyInfo rhsAmountProp = (IEntityPropertyInfo) ((IQueryablePropertyInfoDataInternal) parentColumn).getOwnersType_Entity().getTypeInfo_Entity().getProperty(parentColumn.getAmountPropertyName());
    IEntityPropertyInfo rhsCurProp = (IEntityPropertyInfo) ((IQueryablePropertyInfoDataInternal) parentColumn).getOwnersType_Entity().getTypeInfo_Entity().getProperty(parentColumn.getCurrencyPropertyName());
    // The second createAndRestriction call adds a further child, so amount and currency end up in
    // separate groups under _andRestrictions.
    Restriction res = this.createAndRestriction();
    res.compareColumns(lhsAmountProp, relop, rhsAmountProp, parentTable);
    res = this.createAndRestriction();
    res.compareColumns(lhsCurProp, Relop.EQ_RELOP, rhsCurProp, parentTable);
  }

  @Override
  public void compare(TableObjectColumn column, Relop relop, Object value, boolean isPreparedParameter) {
    // The column must be a DBColumnData built by a table object; any other TableObjectColumn fails
    // with a ClassCastException. No bean-type or value checks run on this path.
    DBColumnData dbColum = (DBColumnData) column;
    _predicates.add(new ComparisonPredicate(dbColum, relop, value, false, isPreparedParameter));
  }

  /**
   * Compare this column, ignoring case.
   */
  @Override
  public void compareIgnoreCase(TableObjectColumn column, Relop relop, Object value, boolean isPreparedParameter) {
    DBColumnData dbColum = (DBColumnData) column;
    // The character-based check is done only on the column here; the value itself is not inspected
    // on this overload.
    if (!dbColum.getDataType().asPersistentDataType().isCharacterBased()) {
      throw new IllegalArgumentException("Illegal datatype for column = " + ((DBColumnData) column).getColumnName() + ".  Datatype must be character based.");
    }
    _predicates.add(new ComparisonPredicate(dbColum, relop, value, true, isPreparedParameter));
  }

  /**
   * Compare this column, ignoring case.
   */
  @Override
  public void compareIgnoreCase(IQueryColumn columnName, Relop relop, Object value, boolean isPreparedParameter) {
    // Only plain column properties are accepted. Associative arrays, links and SQL functions are
    // rejected before reaching the shared comparison, which also runs assertIgnoreCaseAllowed.
    if (!(columnName instanceof IColumnPropertyInfo)) {
      throw new IllegalArgumentException("First argument to compareIgnoreCase must be a column.  " + columnName.getName() + " is not.");
    }
    compare(columnName, relop, value, true, isPreparedParameter);
  }

  /**
   * Compare this column for an exact value.
   */
  @Override
  public void compareEquals(IQueryColumn columnName, Object value, boolean isPreparedParameter) {
    // Equality with case kept, routed through the same dispatch as every IQueryColumn comparison.
    compare(columnName, Relop.EQ_RELOP, value, false, isPreparedParameter);
  }

  /**
   * Central dispatch for IQueryColumn comparisons. Monetary properties are split into amount and
   * currency. Other properties are validated, swapped for the localized or linguistic column, and
   * then handled as an edge link, a one-to-one link, an associative array or a plain column.
   * Columns that are not IQueryablePropertyInfo are treated as SQL functions.
   */
  private void compare(IQueryColumn prop, Relop relop, Object value, boolean ignoreCase, boolean isPreparedParameter) {
    if (prop instanceof IMonetaryAmountPropertyInfo) {
      compareMonetaryAmounts(prop, relop, value, ignoreCase, isPreparedParameter);
    } else {
      // A Key with an id of zero or below is rejected only for equality. For example, a Key of 0
      // with GT passes through and is compared normally.
      if (value instanceof Key) {
        Key key = (Key) value;
        if (key.getValue() <= 0 && relop.equals(Relop.EQ_RELOP))
          throw new IllegalArgumentException("Illegal value for key, bean class = " + key.getType().getName() + ", id = " + key.getValue());
      }

      if (prop instanceof IQueryablePropertyInfo) {
        IQueryablePropertyInfoInternal property = asIQueryablePropertyInfoInternal((IQueryablePropertyInfo) prop);

        // Validation runs against the property the caller passed, before it is replaced by its
        // localized, denormalized or linguistic variant.
        assertBeanType(property);
        assertValueType(property, value);
        assertIgnoreCaseAllowed(property, value, ignoreCase);

        // Column properties are searched through the column for the current language. For
        // associative arrays, whatever maybeGetDenormalizedColumn returns is used; if that is
        // still associative, the matchable-array branch below handles it.
        if (property.isColumn()) {  //for localization
          property = asIColumnPropInfoInternal((IColumnPropertyInfo) property).getPropertyForCurrentLanguage();
        } else if (property.isAssociativeProperty()) {
          property = asIQueryablePropertyInfoInternal(((IArrayAssociationPropertyInfoInternal) property).maybeGetDenormalizedColumn());
        }

        // The linguistic denormalized column is used only for case-insensitive searches on columns
        // that report linguistic-search support.
        if (ignoreCase && property.isColumn() && asIColumnPropInfoInternal((IColumnPropertyInfo) property).isSupportsLinguisticSearch()) {
          //for linguistic text
          property = asIColumnPropInfoInternal((IColumnPropertyInfo) property).getLinguisticDenormColumn();
        }

        // A null value may be compared against a non-queryable column, so null checks on such
        // columns still work; any other value is refused.
        if (value != null && !property.isQueryable()) {
          throw new IllegalArgumentException("Cannot search on column " + property + ".  Is it a CLOB or a BLOB?");
        }
        // For an edge link the foreign key is on the other entity. Comparing with null turns into
        // a NOT-EXISTS anti-join for EQ or an IN subquery for NE; other relops are refused. A
        // non-null value reverse-joins and compares the foreign entity's link property instead.
        if (property.isLink() && asILinkPropInfoInternal((ILinkPropertyInfo) property).isEdgeLink()) {   //we've got a foreign key on the foreign entity
          if (value == null) {
            if (relop == Relop.EQ_RELOP) {  //entity fk = null ==> no reverse join
              antiReverseJoinThroughSubquery(asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) property).getOwnerLinkProperty());
            } else if (relop == Relop.NE_RELOP) {  //entity fk != null ==> has reverse join
              reverseJoinThroughSubquery(asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) property).getOwnerLinkProperty());
            } else {
              throw new IllegalArgumentException("Cannot compare an edge fk with null using the " + relop + " relop");
            }
          } else {
            // The reverse join adds a child table object to _to, and the comparison is placed on
            // that child's restriction, not on this one.
            _to.reverseJoin(asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) property).getOwnerLinkProperty()).getRestriction().compare(asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) property).getForeignEntityLinkProperty(), relop, value, isPreparedParameter);
          }
        } else if (property.isLink() && asILinkPropInfoInternal((ILinkPropertyInfo) property).isOneToOneLink()) {   //we've got a foreign key on the foreign entity
          if (value == null) {
            if (relop == Relop.EQ_RELOP) {  //entity fk = null ==> no reverse join
              antiReverseJoinThroughSubquery(asIArrayPropInfoInternal(asIOneToOnePropInfoInternal((IOneToOnePropertyInfo) property).getArrayProperty()).getAssociatedProperty());
            } else if (relop == Relop.NE_RELOP) {  //entity fk != null ==> has reverse join
              reverseJoinThroughSubquery(asIArrayPropInfoInternal(asIOneToOnePropInfoInternal((IOneToOnePropertyInfo) property).getArrayProperty()).getAssociatedProperty());
            } else {
              throw new IllegalArgumentException("Cannot compare a one-to-one fk with null using the " + relop + " relop");
            }
          } else {
            // On the joined entity the value is compared with its ID property, so the value must
            // identify the row that points back here.
            _to.reverseJoin(asIArrayPropInfoInternal(asIOneToOnePropInfoInternal((IOneToOnePropertyInfo) property).getArrayProperty()).getAssociatedProperty()).getRestriction().compare(KeyableBean.ID_DYNPROP.get(property.getFeatureType()), relop, value, isPreparedParameter);
          }
        } else if (asIQueryablePropertyInfoInternal(property).isAssociativeProperty()) { //matchable arrays
          IArrayAssociationPropertyInfoInternal assProp = (IArrayAssociationPropertyInfoInternal) property;

          TableObject localizationTO = joinToAssociativeArrayTable((IArrayAssociationPropertyInfoInternal) property);

          QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();
          localizationTO.getRestriction().compare(valueSortPath.getQueryableProperty(), relop, value, isPreparedParameter);
        } else {  //just a regular column
          // Plain column: one ComparisonPredicate carrying ignoreCase and the prepared-parameter
          // flag.
          DBColumnData dbColumnData = makeColumnData(property);
          _predicates.add(new ComparisonPredicate(dbColumnData, relop, value, ignoreCase, isPreparedParameter));
          // An equality with null also adds a query comment of the form "ISNULL:" + table + "." +
          // column + ":". The table name comes from the table metadata of the column's owning
          // entity.
          if (value == null && relop.equals(Relop.EQ_RELOP)) {
            String tableName = DatabaseDependencies.getTableMetadataFactory().getTableMetadata(dbColumnData.getProperty().getOwnersType_Entity()).getTableName();
            _to.getQuery().addComment("ISNULL:" + tableName + "." + asIEntityPropInfoInternal(dbColumnData.getProperty()).getColumnName() + ":");
          }
        }

      } else {  //using SUM, COUNT, MIN, MAX, etc...
        // The prop must be an SQLFunction here, or the cast fails. Its bean type is checked
        // through the main property path only when it is tied to a persisted path; otherwise null
        // is passed and assertBeanType skips the check.
        IQueryablePropertyInfo column = ((SQLFunction) prop).isAssociatedWithPersistedPath() ? ((SQLFunction) prop).getMainPropertyBeanPath().getQueryableProperty() : null;
        assertBeanType(column);
        _predicates.add(new ComparisonPredicate(makeColumnData(prop), relop, value, ignoreCase, isPreparedParameter));
      }
    }
  }

  /**
   * Accepts null, a MonetaryAmount, or another monetary property as the value, and splits the
   * comparison like compareMonetaryAmountColumns. Example: total GE 100 USD becomes an AND child
   * with amount GE 100 and another with currency EQ USD. A null value compares only the amount
   * with null.
   */
  private void compareMonetaryAmounts(IQueryColumn prop, Relop relop, Object value, boolean ignoreCase, boolean preparedParameter) {
    IMonetaryAmountPropertyInfoInternal maProp = asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo) prop);
    assertBeanType(maProp);
    assertValueType(maProp, value);
    Object currencyValue, amountValue;
    if (value == null) {
      currencyValue = null;
      amountValue = null;
    } else if (value instanceof MonetaryAmount) {
      MonetaryAmount ma = (MonetaryAmount) value;
      amountValue = ma.getAmount();
      currencyValue = ma.getCurrency();
    } else if (value instanceof IMonetaryAmountPropertyInfo) {
      IMonetaryAmountPropertyInfoInternal maValueProp = asIMonetaryAmountPropertyInfoInternal((IMonetaryAmountPropertyInfo) value);
      IEntityType entityType = ((IQueryablePropertyInfoDataInternal) maValueProp).getOwnersType_Entity();
      // For a property value, the amount and currency sub-properties of that property's owning
      // type become the comparison values, giving column-to-column comparisons.
      amountValue = entityType.getTypeInfo_Entity().getProperty(maValueProp.getAmountPropertyName());
      currencyValue = entityType.getTypeInfo_Entity().getProperty(maValueProp.getCurrencyPropertyName());
    } else {
      throw new IllegalArgumentException("MonetaryAmounts can only be compared to MonetaryAmount instances or properties");
    }

    // The amount and currency properties on our side are looked up on _beanType, not on maProp's
    // owning type.
    IQueryablePropertyInfo amountProp = _beanType.getTypeInfo_Entity().getProperty(maProp.getAmountPropertyName());
    Restriction amountRestriction = this.createAndRestriction();
    amountRestriction.compare(amountProp, relop, amountValue, preparedParameter);
    // Skipped for null values, so a null comparison adds no currency condition.
    if (currencyValue != null) {
      IQueryablePropertyInfo currencyProp = _beanType.getTypeInfo_Entity().getProperty(maProp.getCurrencyPropertyName());
      Restriction currencyRestriction = this.createAndRestriction();
      currencyRestriction.compare(currencyProp, Relop.EQ_RELOP, currencyValue, preparedParameter);
    }
  }

  @Override
  public void compare(IQueryColumn prop, Relop relop, Object value, boolean isPreparedParameter) {
    compare(prop, relop, value, false, isPreparedParameter);
  }

  /**
   * Adds an IN subquery on the parent array's associated property and restricts it to rows whose
   * field equals the property's matching value, as a prepared parameter. Callers then add their
   * own condition to the returned table object.
   */
  private TableObject joinToAssociativeArrayTable(IArrayAssociationPropertyInfoInternal assProp) {
    //now join to the table that has the localizations for this text
    IArrayPropertyInfo localizationArray = assProp.getParentArray();
    TableObject localizationTO = reverseJoinThroughSubquery(asIArrayPropInfoInternal(localizationArray).getAssociatedProperty());
    localizationTO.getRestriction().compareEquals(assProp.getField(), assProp.getMatchingValue(), true);
    return localizationTO;
  }

  /**
   * Rejects a column whose owning entity type is not assignable to this restriction's bean type. A
   * null column or a column with no owning entity passes unchecked.
   */
  private void assertBeanType(IQueryColumn column) {
    if (column != null && column.getOwnersType_Entity() != null && !TypeUtil.isNominallyOrStructurallyAssignable(column.getOwnersType_Entity(), getBeanType())) {
      throw new DBException("Column '" + column.getName() + "' is on bean type " + column.getOwnersType_Entity().getName() + ".  It should be on bean type " + getBeanType().getName() + ".  If this is a view bean, the query columns must be of the primary entity type.");
    }
  }

  private void assertValueType(IQueryColumn column, Object value) {
    if (!isValueCompatible(column, value)) {
      throw new IllegalArgumentException("Value " + value + (value == null ? "" : " (type " + TypeSystem.getFromObject(value) + ") ") + " is not compatible with property " + column.getOwnersType_Entity() + "." + column.getName() + " (" + column.getFeatureType() + ")");
    }
  }

  /**
   * Null values, entity properties and column data always pass. Constant functions are checked by
   * their datatype's value type, or by exact class when they have none, so an Integer fails
   * against a Long constant. A Key passes when its entity type fits the column's type. An entity
   * passes against its own ID column.
   */
  private boolean isValueCompatible(IQueryColumn column, Object value) {
    boolean result;
    if (value == null) {
      result = true;
    } else if (value instanceof IEntityPropertyInfo || value instanceof DBColumnData) {
      result = true;
    } else {
      IType valueType = TypeSystem.getFromObject(value);
      if (column instanceof ConstantFunction) {
        ConstantFunction constantFunction = (ConstantFunction) column;
        if (constantFunction.getDataTypeForColumn() != null) {
          result = TypeUtil.isNominallyOrStructurallyAssignable(constantFunction.getDataTypeForColumn().getValueType(), valueType);
        } else {
          result = constantFunction.getRawValue().getClass().equals(value.getClass());
        }
      } else if (TypeUtil.isNominallyOrStructurallyAssignable(column.getFeatureType(), valueType)) {
        result = true;
      } else if (value instanceof Key) {
        result = TypeUtil.isNominallyOrStructurallyAssignable(column.getFeatureType(), ((Key) value).getType());
      } else if (valueType instanceof IEntityType && column.equals(KeyableBean.ID_DYNPROP.get(valueType))) {
        result = TypeUtil.isNominallyOrStructurallyAssignable(column.getOwnersType_Entity(), valueType);
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * Applies only when ignoreCase is set. Both the value and the column must be character based;
   * null values count as allowed.
   */
  private void assertIgnoreCaseAllowed(IQueryColumn column, Object value, boolean ignoreCase) {
    if (!ignoreCase) {
      return;
    }
    if (!isValueAllowedForIgnoreCase(value)) {
      throw new IllegalArgumentException("IgnoreCase was specified for non-null and non-character based value.");
    }
    if (!isColumnAllowedForIgnoreCase(column)) {
      throw new IllegalArgumentException("IgnoreCase was specified for non-character based column.");
    }
  }

  /**
   * Allowed values: null, any String, column data with a character-based datatype, or a column
   * property whose datatype is character based. Numbers, keys and other objects return false.
   */
  private boolean isValueAllowedForIgnoreCase(Object value) {
    if (value == null) {
      return true;
    } else if (value instanceof DBColumnData) {
      IDataType dataType = ((DBColumnData) value).getDataType();
      return dataType != null && dataType.asPersistentDataType().isCharacterBased();
    } else if (value instanceof String) {
      return true;
    } else if (value instanceof IEntityPropertyInfo && asIQueryablePropertyInfoInternal((IEntityPropertyInfo) value).isColumn()) {
      IDataType iDataType = DataTypes.get(asIEntityPropInfoInternal((IEntityPropertyInfo) value).asColumn());
      return iDataType != null && iDataType.asPersistentDataType().isCharacterBased();
    } else {
      return false;
    }
  }

  /**
   * Only constant functions with a character-based datatype and column properties with a
   * character-based datatype qualify. Constants without a datatype and every other column kind,
   * SQL functions included, return false.
   */
  private boolean isColumnAllowedForIgnoreCase(IQueryColumn column) {
    if (column instanceof ConstantFunction) {
      ConstantFunction constantFunction = (ConstantFunction) column;
      IDataType dataTypeForColumn = constantFunction.getDataTypeForColumn();
      if (dataTypeForColumn != null) {
        return dataTypeForColumn.asPersistentDataType().isCharacterBased();
      }
    } else if (column instanceof IColumnPropertyInfo) {
      IDataType iDataType = DataTypes.get((IColumnPropertyInfo) column);
      return iDataType != null && iDataType.asPersistentDataType().isCharacterBased();
    }
    return false;
  }

  /**
   * Both bounds are type-checked first. Equal bounds become an equality. Monetary columns get GE
   * and LE comparisons inside one AND child, each of which is split again into amount and
   * currency. Other columns get a BetweenPredicate. With one bound null, an inclusive half-open
   * comparison is added. Example: (null, 10) becomes LE 10.
   */
  @Override
  public void compareBetween(IQueryColumn column, Object value1, Object value2, boolean isPreparedParameter) {
    assertBeanType(column);
    assertValueType(column, value1);
    assertValueType(column, value2);
    if (value1 != null && value2 != null) {
      if (value1.equals(value2)) {
        compare(column, Relop.EQ_RELOP, value1, isPreparedParameter);
      } else if (column instanceof IMonetaryAmountPropertyInfo) {
        Restriction restriction = createAndRestriction();
        restriction.compare(column, Relop.GE_RELOP, value1, isPreparedParameter);
        restriction.compare(column, Relop.LE_RELOP, value2, isPreparedParameter);
      } else {
        _predicates.add(new BetweenPredicate(makeColumnData(column), value1, value2, isPreparedParameter));
      }
    } else {
      if (value1 != null) {
        compare(column, Relop.GE_RELOP, value1, isPreparedParameter);
      } else if (value2 != null) {
        compare(column, Relop.LE_RELOP, value2, isPreparedParameter);
      } else {
        throw new IllegalArgumentException("Range does not have any bounds");
      }
    }

  }

  /**
   * Restricts the column to a range.  The Range can be lower bounded, upper bounded, lower and upper bounded, or All.
   * <p/>
   * If the range is All, an IllegalArgumentException is thrown.
   * <p/>
   * If the range is simply only lower bounded, a GT or GTE comparison is added.
   * <p/>
   * If the range is simply only upper bounded, a LT or LTE comparison is added.
   * <p/>
   * If the range is both lower and upper bounded, an equality, a between or a pair of comparisons is added.
   */

  @Override
  public void compareRange(IQueryColumn column, Range range, boolean isPreparedParameter) {
    // Example: a range from 1 exclusive to 5 inclusive adds GT 1 and LE 5. A 1..5 range inclusive
    // at both ends becomes one BETWEEN. A 3..3 range becomes an equality.
    assertBeanType(column);

    Preconditions.checkArgument(!range.isAll(), "Must specify at least one value in range to search on");
    if (range.isRange()) {
      // The range's own comment is copied onto the query only when it is non-empty, and only for
      // ranges bounded on both sides.
      String comment = range.getCommentForQuery();
      if (comment.length() > 0) {
        _to.getQuery().addComment(comment);
      }

      // Equal bounds are detected with equals, so bounds that are equal but differ in
      // inclusiveness still produce an equality.
      if (range.getFirst().equals(range.getLast())) {
        compareEquals(column, range.getFirst(), true);
      } else if (range.isLowerBoundInclusive() && range.isUpperBoundInclusive()) {
        compareBetween(column, range.getFirst(), range.getLast(), isPreparedParameter);
      } else {
        compare(column, range.isLowerBoundInclusive() ? Relop.GE_RELOP : Relop.GT_RELOP, range.getFirst(), isPreparedParameter);
        compare(column, range.isUpperBoundInclusive() ? Relop.LE_RELOP : Relop.LT_RELOP, range.getLast(), isPreparedParameter);
      }
    } else if (range.isLowerBounded()) {
      // Here the range is bounded on one side only. Since isAll was already rejected, the
      // remaining case is upper-bounded.
      compare(column, range.isLowerBoundInclusive() ? Relop.GE_RELOP : Relop.GT_RELOP, range.getFirst(), isPreparedParameter);
    } else {
      compare(column, range.isUpperBoundInclusive() ? Relop.LE_RELOP : Relop.LT_RELOP, range.getLast(), isPreparedParameter);
    }
  }

  @Override
  public void compareStartsWith(IQueryablePropertyInfo property, String value, boolean ignoreCase, boolean isPreparedParameter) {
    compareStartsWithOrContainsWithObject(property, value, ignoreCase, isPreparedParameter, false);
  }

  @Override
  public void compareStartsWith(IQueryablePropertyInfo property, ConstantFunction value, boolean ignoreCase, boolean isPreparedParameter) {
    compareStartsWithOrContainsWithObject(property, value, ignoreCase, isPreparedParameter, false);
  }

  @Override
  public void compareContains(IQueryablePropertyInfo property, String value, boolean ignoreCase, boolean isPreparedParameter) {
    compareStartsWithOrContainsWithObject(property, value, ignoreCase, isPreparedParameter, true);
  }

  @Override
  public void compareContains(IQueryablePropertyInfo property, ConstantFunction value, boolean ignoreCase, boolean isPreparedParameter) {
    compareStartsWithOrContainsWithObject(property, value, ignoreCase, isPreparedParameter, true);
  }

  /**
   * Shared body of the startsWith and contains overloads. containsSearch picks the LIKE form. A
   * null value is refused. Localized, denormalized and linguistic columns are resolved as in the
   * comparison dispatch. Matchable arrays recurse into the joined array table with the same mode
   * and value.
   */
  private void compareStartsWithOrContainsWithObject(IQueryablePropertyInfo property, Object value,
                                                     boolean ignoreCase, boolean isPreparedParameter, boolean containsSearch) {
    assertBeanType(property);

    if (value == null) {
      throw new IllegalArgumentException("Null not allowed as a value for a LIKE clause");
    }

    // The property is reassigned here, so the later checks and the LIKE predicate see the resolved
    // column, not the one passed in.
    if (asIQueryablePropertyInfoInternal(property).isColumn()) {  //for localization of STRINGS
      property = asIColumnPropInfoInternal((IColumnPropertyInfo) property).getPropertyForCurrentLanguage();
    } else if (asIQueryablePropertyInfoInternal(property).isAssociativeProperty()) { //for localization of TEXT
      property = ((IArrayAssociationPropertyInfoInternal) property).maybeGetDenormalizedColumn();
    }

    if (ignoreCase && asIQueryablePropertyInfoInternal(property).isColumn() && asIColumnPropInfoInternal((IColumnPropertyInfo) property).isSupportsLinguisticSearch()) {
      property = asIColumnPropInfoInternal((IColumnPropertyInfo) property).getLinguisticDenormColumn();  //use the linguistic column for linguistic text
    }

    if (asIQueryablePropertyInfoInternal(property).isAssociativeProperty()) { //matchable arrays
      IArrayAssociationPropertyInfoInternal assProp = (IArrayAssociationPropertyInfoInternal) property;
      TableObject localizationTO = joinToAssociativeArrayTable((IArrayAssociationPropertyInfoInternal) property);

      QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();

      // The value's type picks the matching public overload on the joined table's restriction. Any
      // value that is not a ConstantFunction is cast to String, which holds for the four public
      // entry points.
      if (value instanceof ConstantFunction) {
        if (containsSearch) {
          localizationTO.getRestriction().compareContains(valueSortPath.getQueryableProperty(), (ConstantFunction) value, ignoreCase, isPreparedParameter);
        } else {
          localizationTO.getRestriction().compareStartsWith(valueSortPath.getQueryableProperty(), (ConstantFunction) value, ignoreCase, isPreparedParameter);
        }
      } else {
        if (containsSearch) {
          localizationTO.getRestriction().compareContains(valueSortPath.getQueryableProperty(), (String) value, ignoreCase, isPreparedParameter);
        } else {
          localizationTO.getRestriction().compareStartsWith(valueSortPath.getQueryableProperty(), (String) value, ignoreCase, isPreparedParameter);
        }
      }
    } else {
      DBColumnData dbColumnData = makeColumnData(property);
      // Contains searches also tag the query with a comment naming the column, before the
      // LikePredicate is added.
      if (containsSearch) {
        _to.getQuery().addComment("ContainsSearch:  Column: " + dbColumnData.getColumnName());
      }
      _predicates.add(new LikePredicate(dbColumnData, value, ignoreCase, containsSearch, isPreparedParameter));
    }
  }

  @Override
  public void compareStrings(IQueryablePropertyInfo columnName, String value, StringCriterionMode mode, boolean ignoreCase, boolean isPreparedParameter) {
    // The modes are matched against the typekeys TC_EQUALS, TC_STARTSWITH and TC_CONTAINS; any
    // other mode, including null, throws. A case-insensitive equality requires the property to be
    // an IEntityPropertyInfo, or the cast fails.
    if (StringCriterionMode.TC_EQUALS.get().equals(mode)) {
      if (ignoreCase) {
        compareEqualsIgnoreCase((IEntityPropertyInfo) columnName, value, isPreparedParameter);
      } else {
        compareEquals(columnName, value, isPreparedParameter);
      }
    } else if (StringCriterionMode.TC_STARTSWITH.get().equals(mode)) {
      compareStartsWith(columnName, value, ignoreCase, isPreparedParameter);
    } else if (StringCriterionMode.TC_CONTAINS.get().equals(mode)) {
      compareContains(columnName, value, ignoreCase, isPreparedParameter);
    } else {
      throw new IllegalArgumentException("StringCriterionMode " + mode + " not supported");
    }
  }

  @Override
  public void compareEqualsIgnoreCase(IEntityPropertyInfo column, String value, boolean isPreparedParameter) {
    // Bean type is checked here and again inside the dispatch. The character-based checks happen
    // in assertIgnoreCaseAllowed.
    assertBeanType(column);
    compare(column, Relop.EQ_RELOP, value, true, isPreparedParameter);
  }

  @Override
  public void compareValueListWithInClause(IQueryColumn queryColumn, Object[] values) {
    // A null array is refused by ArgCheck. An empty array gets past every branch and reaches
    // InListComparisonPredicate with no values.
    ArgCheck.nonNull(values, "values");

    // A single value becomes a prepared equality, and it skips the IN-list null check, so a lone
    // null gives an equality with null.
    if (values.length == 1) { //simple optimization
      compareEquals(queryColumn, values[0], true);
      return;
    }

    // The resolved property only decides which branch runs. The plain branch below still builds
    // its column from queryColumn.
    IQueryablePropertyInfoInternal property = null;
    if (queryColumn instanceof IQueryablePropertyInfo) {
      property = asIQueryablePropertyInfoInternal((IQueryablePropertyInfo) queryColumn);
      if (property.isColumn()) {  //for localization
        property = asIColumnPropInfoInternal((IColumnPropertyInfo) property).getPropertyForCurrentLanguage();
      } else if (property.isAssociativeProperty()) {
        property = asIQueryablePropertyInfoInternal(((IArrayAssociationPropertyInfoInternal) property).maybeGetDenormalizedColumn());
      }
    }

    // The link and matchable-array cases push the whole list into the joined or subquery table
    // object, mirroring the single-value comparison dispatch.
    if (property != null && property.isLink() && asILinkPropInfoInternal((ILinkPropertyInfo) property).isEdgeLink()) {   //we've got a foreign key on the foreign entity
      _to.reverseJoin(asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) property).getOwnerLinkProperty()).getRestriction().compareValueListWithInClause(asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) property).getForeignEntityLinkProperty(), values);
    } else if (property != null && property.isLink() && asILinkPropInfoInternal((ILinkPropertyInfo) property).isOneToOneLink()) {  //we've got a foreign key on the foreign entity
      _to.reverseJoin(asIArrayPropInfoInternal(asIOneToOnePropInfoInternal((IOneToOnePropertyInfo) property).getArrayProperty()).getAssociatedProperty()).getRestriction().compareValueListWithInClause(KeyableBean.ID_DYNPROP.get(property.getFeatureType()), values);
    } else if (property != null && property.isAssociativeProperty()) { //matchable arrays
      IArrayAssociationPropertyInfoInternal assProp = (IArrayAssociationPropertyInfoInternal) property;
      TableObject localizationTO = joinToAssociativeArrayTable((IArrayAssociationPropertyInfoInternal) property);
      QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();
      localizationTO.getRestriction().compareValueListWithInClause(valueSortPath.getQueryableProperty(), values);
    } else {
      // Duplicates are removed and nulls throw. The list is sorted by long value only when every
      // value is a number, Key, KeyableBean or TypeKey.
      ArrayList<?> potentiallySortedValues = removeDupsLookForNullsAndSortValues(values);

      Collection<Range<?>> betweenChunks;
      // Example: 600 distinct values 1..600 plus the value 1000 give 601 sorted values, over the
      // 500 limit. makeBetweenChunks yields [1,600] and [1000,1000], so two ranges are added
      // instead of one IN list.
      if (shouldAttemptToMakeChunks(potentiallySortedValues)) {
        //Will be null if more than 100 ranges would be needed
        betweenChunks = makeBetweenChunks(potentiallySortedValues);
      } else {
        betweenChunks = null;
      }
      if (betweenChunks != null) {
        for (Range<?> range : betweenChunks) {
          // Each range goes into its own child from createOrRestriction and is added through
          // compareRange as a prepared parameter. A single-value range there becomes an equality.
          createOrRestriction().compareRange(queryColumn, range, true);
        }
      } else {
        // Otherwise one IN predicate holds the distinct values, sorted when all are sortable, with
        // the flag that selects IN rather than NOT IN.
        _predicates.add(new InListComparisonPredicate(makeColumnData(queryColumn), potentiallySortedValues.toArray(new Object[potentiallySortedValues.size()]), false));
      }
    }
  }


  /**
   * @param values Ensure that no values in this list are null!
   * @return A list of ranges of consecutive values. Will return null if it would require
   *         more than 100 ranges.
   */
  private static Collection<Range<?>> makeBetweenChunks(ArrayList<?> lValues) {
    // Needs at least one element, since the first iter.next() is unguarded; the sole caller passes
    // more than 500. The walk extends the current run while each value's long form is exactly one
    // more than the previous. Example: [3,4,5,9,10] gives [3,5] and [9,10].
    Collection<Range<?>> betweenChunks = new ArrayList<Range<?>>();

    Iterator<?> iter = lValues.iterator();

    Object lowerValue = iter.next();
    Object currentValue = lowerValue;
    while (iter.hasNext()) {
      Object intValue = iter.next();
      // Null entries after the first are skipped rather than ending a run, which leaves the run
      // open to the next non-null value.
      if (intValue != null) {
        if (toLong(intValue) != (toLong(currentValue) + 1)) {
          betweenChunks.add(new ValueRange<Object>(lowerValue, currentValue));
          currentValue = lowerValue = intValue;
        } else {
          currentValue = intValue;
        }
      }
    }
    // The last run is closed after the loop, since the loop only closes a run when a gap is found.
    betweenChunks.add(new ValueRange<Object>(lowerValue, currentValue));
    // Over 100 ranges returns null, and the caller then falls back to one IN list.
    if (betweenChunks.size() > 100) //if we need more than 100 BETWEENs, then we'll do more harm than good so do 1 IN list
    {
      return null;
    }
    return betweenChunks;
  }


  /**
   * Removes duplicates and rejects nulls.  The values are sorted if all of them can be sorted.
   */
  private static ArrayList<?> removeDupsLookForNullsAndSortValues(Object[] values) {
    // Deduplication uses HashSet equality and keeps the first occurrence. Example: [5, 2, 5, 3]
    // gives [2, 3, 5]. Integer 5 and Long 5 are unequal, so both are kept. If any value is not
    // sortable, the deduplicated list comes back in input order, unsorted.
    HashSet<Object> existingValues = new HashSet<Object>();
    ArrayList<Comparable> sortedValues = new ArrayList<Comparable>();
    ArrayList<Object> objectList = new ArrayList<Object>();
    boolean hasNonComparableValue = false;
    for (Object value : values) {
      if (value == null) {
        throw new IllegalArgumentException("IN list cannot contain null");
      }
      // Only values not already seen are appended, so both output lists hold each distinct value
      // once.
      if (existingValues.add(value)) {
        objectList.add(value);

        if (shouldValueBeSorted(value)) {
          sortedValues.add((Comparable) value);
        } else {
          hasNonComparableValue = true;
        }
      }
    }

    if (hasNonComparableValue) {
      return objectList;
    }
    Collections.sort(sortedValues, IN_LIST_VALUES_COMPARATOR_INSTANCE);
    return sortedValues;
  }

  /**
   * Checks only the size and the first value. For example, 501 distinct Longs qualify, while 500
   * do not.
   */
  private static boolean shouldAttemptToMakeChunks(ArrayList<?> values) {
    //find out how many values we have and determine that if we have a lot that *might* be consecutive
    //that we optimize out the IN list
    return (values.size() > IN_LIST_LIMIT && shouldValueBeSorted(values.get(0)));
  }

  /**
   * @param value
   * @return True if the given object is a Number, a Key, a KeyableBean or a TypeKey, i.e. something that
   *         can be converted to a long value.
   */
  public static boolean shouldValueBeSorted(Object value) {
    // Exactly the four kinds toLong can convert. Any other value disables sorting and chunking for
    // the whole list.
    return value instanceof Number || value instanceof Key || value instanceof KeyableBean || value instanceof TypeKey;
  }

  /**
   * Restricts the subtype column to the given subtype and all of its descendants: an equality for
   * a single key, an IN list for several. The entity must have a supertype. The predicate is also
   * kept in _subtypePredicate; a second call overwrites that field while both predicates stay in
   * _predicates.
   */
  void restrictToSubtype(IEntityType subtype) {
    if (subtype.getSupertype_Entity() == null) {
      throw new IllegalArgumentException("Should only be used for subtypes, not " + subtype);
    }
    DBColumnData subtypeColumn = makeColumnData(Subtype.SUBTYPE_DYNPROP.get(subtype));
    List<TypeKey> subtypeKeys = getSubtypeKeys(subtype);
    Predicate predicate;
    if (subtypeKeys.size() == 1) {
      predicate = new ComparisonPredicate(subtypeColumn, Relop.EQ_RELOP, subtypeKeys.get(0), false, false);
    } else {
      predicate = new InListComparisonPredicate(subtypeColumn, subtypeKeys.toArray(), false);
    }
    _subtypePredicate = predicate;
    _predicates.add(predicate);
  }

  /**
   * Collects the subtype key of the type and of each descendant. With more than one key, they are
   * deduplicated and sorted by typekey id through the same routine used for IN lists.
   */
  private List<TypeKey> getSubtypeKeys(IEntityType subtype) {
    List<TypeKey> subtypeKeys = new ArrayList<TypeKey>();
    TypeKey subtypeTypeKey = SubtypeKeyUtil.getSubtypeKeyForSubType(subtype);
    subtypeKeys.add(subtypeTypeKey);
    for (IEntityType type : subtype.getAllSubtypes()) {
      subtypeKeys.add(SubtypeKeyUtil.getSubtypeKeyForSubType(type));
    }
    if (subtypeKeys.size() > 1) {
      subtypeKeys = (List<TypeKey>) removeDupsLookForNullsAndSortValues(subtypeKeys.toArray());
    }
    return subtypeKeys;
  }

  public Predicate getSubtypePredicate() {
    return _subtypePredicate;
  }

  private static final class InListValuesComparator implements Comparator<Comparable> {
    @Override
    public int compare(Comparable o1, Comparable o2) {
      // The long difference is reduced to -1, 0 or +1, rather than cast to int, which would drop
      // the high bits and could give the wrong sign.
      long diff = toLong(o1) - toLong(o2);
      return (diff < 0 ? -1 : diff == 0 ? 0 : +1);
    }
  }

  /**
   * Maps a number, key or bean to its long id. A TypeKey is mapped to its numeric id from the
   * typekey id resolver. Anything else, including null, throws.
   */
  private static long toLong(Object o) {
    long result;
    if (o instanceof Number) {
      result = ((Number) o).longValue();
    } else if (o instanceof Key) {
      result = ((Key) o).getValue();
    } else if (o instanceof KeyableBean) {
      result = ((KeyableBean) o).getID().getValue();
    } else if (o instanceof TypeKey) {
      result = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID((TypeKey) o).intValue();
    } else {
      throw new IllegalArgumentException("Object " + o + " must either be an integer, a Key, a KeyableBean or a TypeKey. Got "
          + (o == null ? null : o.getClass().getName()));
    }
    return result;
  }

  /**
   * Mirrors compareValueListWithInClause with NOT IN. A single value becomes a prepared NE
   * comparison. The same link and matchable-array routing applies. The plain branch rejects nulls
   * but neither deduplicates, sorts nor chunks, and passes the caller's array as given.
   */
  @Override
  public void compareValueListWithNotInClause(IQueryColumn queryColumn, Object[] values) {
    if (values.length == 1) {
      compare(queryColumn, Relop.NE_RELOP, values[0], true);
      return;
    }

    IQueryablePropertyInfoInternal property = null;
    if (queryColumn instanceof IQueryablePropertyInfo) {
      property = asIQueryablePropertyInfoInternal((IQueryablePropertyInfo) queryColumn);
      if (property.isColumn()) {  //for localization
        property = asIColumnPropInfoInternal((IColumnPropertyInfo) property).getPropertyForCurrentLanguage();
      } else if (property.isAssociativeProperty()) {
        property = asIQueryablePropertyInfoInternal(((IArrayAssociationPropertyInfoInternal) property).maybeGetDenormalizedColumn());
      }
    }
    if (property != null && property.isLink() && asILinkPropInfoInternal((ILinkPropertyInfo) property).isEdgeLink()) {   //we've got a foreign key on the foreign entity
      _to.reverseJoin(asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) property).getOwnerLinkProperty()).getRestriction().compareValueListWithNotInClause(asIEdgeLinkPropertyInfoInternal((IEdgeLinkPropertyInfo) property).getForeignEntityLinkProperty(), values);
    } else if (property != null && property.isLink() && asILinkPropInfoInternal((ILinkPropertyInfo) property).isOneToOneLink()) {   //we've got a foreign key on the foreign entity
      _to.reverseJoin(asIArrayPropInfoInternal(asIOneToOnePropInfoInternal((IOneToOnePropertyInfo) property).getArrayProperty()).getAssociatedProperty()).getRestriction().compareValueListWithNotInClause(KeyableBean.ID_DYNPROP.get(property.getFeatureType()), values);
    } else if (property != null && property.isAssociativeProperty()) { //matchable arrays
      IArrayAssociationPropertyInfoInternal assProp = (IArrayAssociationPropertyInfoInternal) property;
      TableObject localizationTO = joinToAssociativeArrayTable((IArrayAssociationPropertyInfoInternal) property);
      QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();
      localizationTO.getRestriction().compareValueListWithNotInClause(valueSortPath.getQueryableProperty(), values);
    } else {
      for (Object value : values) {
        if (value == null) {
          throw new IllegalArgumentException("IN list cannot contain null");
        }
      }
      _predicates.add(new InListComparisonPredicate(makeColumnData(queryColumn), values, true));
    }
  }

  /**
   * Same as createAndRestriction, typed as DBRestriction for callers inside this package.
   */
  public DBRestriction addRestrictionGroup() {
    return (DBRestriction) createAndRestriction();
  }

  /**
   * The child shares this restriction's table object and bean type, and is appended to
   * _orRestrictions in creation order. Its retired and temporary-branch flags are set true, so its
   * isEmpty depends only on its own predicates and children.
   */
  @Override
  public Restriction createOrRestriction() {
    DBRestriction res = new DBRestriction(_to, _beanType);
    if (_orRestrictions == Collections.EMPTY_LIST) {
      _orRestrictions = new ArrayList<DBRestriction>();
    }
    _orRestrictions.add(res);
    // set the retired flag to true, as by default we'll search for them
    res.setFindRetiredBeans(true);
    res.setFindTemporaryBranches(true);
    return res;
  }

  @Override
  public Restriction createAndRestriction() {
    // Same as createOrRestriction but appends the child to _andRestrictions.
    DBRestriction res = new DBRestriction(_to, _beanType);
    if (_andRestrictions == Collections.EMPTY_LIST) {
      _andRestrictions = new ArrayList<DBRestriction>();
    }
    _andRestrictions.add(res);
    // set the retired flag to true, as by default we'll search for them
    res.setFindRetiredBeans(true);
    res.setFindTemporaryBranches(true);
    return res;
  }

  /**
   * Walks from _to up the _parent chain and refuses any subquery when any table object on that
   * path is an outer join.
   */
  private void checkForOuterJoinParent() {
    for (TableObjectImpl current = _to; current != null; current = current._parent) {
      if (current.isOuterJoin()) {
        throw new IllegalStateException("Cannot add a subquery statement to a table that it or its parent is an outer join");
      }
    }
  }

  /**
   * Builds both columns and delegates. The reverse-join column is made through the subquery
   * table's own restriction, so it belongs to that table object.
   */
  void addINSubqueryRestriction(IQueryColumn column, IQueryColumn reverseJoinColumn, TableObject to, boolean in,
                                boolean convertToNotExists) {
    addINSubqueryRestriction(makeColumnData(column),
        ((DBRestriction) to.getRestriction()).makeColumnData(reverseJoinColumn), to, in, convertToNotExists);
  }

  /**
   * Adds an IN or NOT IN subquery predicate linking our column to the inner table's column. With
   * convertToNotExists, the inner restriction gets an equality of its column with our column, so
   * the subquery is correlated per outer row.
   */
  private void addINSubqueryRestriction(DBColumnData column, DBColumnData reverseJoinColumn, TableObject to, boolean in,
                                        boolean convertToNotExists) {
    assertBeanType(column.getProperty());
    checkForOuterJoinParent();
    TableObjectImpl innerTO = (TableObjectImpl) to;
    _predicates.add(new TableObjectINSubqueryPredicate(getTableObject(), column, reverseJoinColumn, innerTO, in,
        convertToNotExists));
    if (convertToNotExists) // NOT EXISTS needs the subquery correlated to the outer column
    {
      innerTO.getRestriction().compareEquals(reverseJoinColumn.getProperty(), getTableObject().getColumn(column.getProperty()), true);
    }
  }

  /**
   * Joins from this bean's ID property, for a foreign key on the other entity that points back
   * here.
   */
  @Override
  public TableObject reverseJoinThroughSubquery(IEntityPropertyInfo reverseJoinColumn) {
    return reverseJoinThroughSubquery(asIEntityTypeInternal(getBeanType()).getIDProperty(), reverseJoinColumn);
  }

  @Override
  public TableObject reverseJoinThroughSubquery(IQueryColumn ourColumn, IQueryColumn reverseJoinColumn) {
    // The new table object has no parent and belongs to the same query. Callers add conditions to
    // the returned object to filter the subquery.
    TableObjectImpl to = new TableObjectImpl(_to.getQuery(), null, reverseJoinColumn.getOwnersType_Entity());
    addINSubqueryRestriction(makeColumnData(ourColumn), ((DBRestriction) to.getRestriction()).makeColumnData(reverseJoinColumn), to, true, false);
    return to;
  }

  @Override
  public TableObject antiReverseJoinThroughSubquery(IEntityPropertyInfo reverseJoinColumn) {
    // Same defaulting to our ID property as reverseJoinThroughSubquery.
    return antiReverseJoinThroughSubquery(asIEntityTypeInternal(getBeanType()).getIDProperty(), reverseJoinColumn);
  }

  /**
   * Uses NOT EXISTS, or NOT IN when the reverse join column is an aggregate.
   */
  @Override
  public TableObject antiReverseJoinThroughSubquery(IQueryColumn ourColumn, IQueryColumn reverseJoinColumn) {
    // Aggregate reverse columns get a NOT IN subquery. Otherwise a NOT EXISTS predicate is added
    // and the inner restriction is correlated by equating its column with our column data. The
    // outer-join check is repeated here because the NOT EXISTS path does not go through
    // addINSubqueryRestriction.
    TableObjectImpl to = new TableObjectImpl(_to.getQuery(), null, reverseJoinColumn.getOwnersType_Entity());
    checkForOuterJoinParent();
    if (isAggregateColumn(reverseJoinColumn)) {
      addINSubqueryRestriction(ourColumn, reverseJoinColumn, to, false, false);
    } else {
      _predicates.add(new TableObjectExistsSubqueryPredicate(ourColumn, to, reverseJoinColumn, true));
      to.getRestriction().compareEquals(reverseJoinColumn, makeColumnData(ourColumn), false);
    }
    return to;
  }

  /**
   * Entity properties become table columns of _to; anything else must be an SQLFunction or the
   * cast fails. Each result is appended to _referencedColumns, so calling twice for one column
   * records it twice.
   */
  public DBColumnData makeColumnData(IQueryColumn column) {
    DBColumnData data;
    if (column instanceof IEntityPropertyInfo) {
      data = _to.createDBColumnDataForTable((IEntityPropertyInfo) column);
    } else {
      data = _to.createSQLFunctionColumnForTable((SQLFunction) column);
    }
    _referencedColumns.add(data);
    return data;
  }


  @Override
  public boolean getFindRetiredBeans() {
    return _findRetiredBeans;
  }

  @Override
  public void setFindRetiredBeans(boolean findRetiredBeans) {
    _findRetiredBeans = findRetiredBeans;
  }

  @Override
  public boolean getFindTemporaryBranches() {
    return _findTemporaryBranches;
  }

  @Override
  public void setFindTemporaryBranches(boolean findTemporaryBranches) {
    _findTemporaryBranches = findTemporaryBranches;
  }

  /**
   * Adds a subselect to the where clause for the primary query.   <p/>
   * It results in a query like <br>
   * select * from myTable where SOMECOLUMN IN (subselect Id from subquery) <br>
   * in this case, the param to this method will be a query that returns a single column.
   */
  @Override
  public void joinQueryAsSubselect(IEntityPropertyInfo joinColumn, Query q) {
    // this is the same as a reverse join through
    // subquery on the id column of the subquery.
    addINSubqueryRestriction(joinColumn,
        asIEntityTypeInternal(q.getPrimaryTableObject().getPrimaryObjectType()).getIDProperty(),
        q.getPrimaryTableObject(), true, false);
  }

  /**
   * Adds joinColumn IN (select queryColumn from q's primary table), with no correlation.
   */
  @Override
  public void joinQueryAsSubselect(IQueryColumn joinColumn, IQueryColumn queryColumn, Query q) {
    addINSubqueryRestriction(joinColumn, queryColumn, q.getPrimaryTableObject(), true, false);
  }

  /**
   * Adds a NOT EXISTS subselect to the where clause for the primary query.  <p/>
   * It results in a query like <br>
   * select * from myTable where NOT EXISTS (subselect Id from subquery where Id = SOMECOLUMN) <br>
   * in this case, the param to this method will be a query that returns a single column.
   */
  @Override
  public void joinQueryAsNotExistsSubselect(IEntityPropertyInfo joinColumn, Query q) {
    // this is the same as an anti reverse join through
    // subquery on the id column of the subquery.
    addINSubqueryRestriction(joinColumn,
        asIEntityTypeInternal(q.getPrimaryTableObject().getPrimaryObjectType()).getIDProperty(),
        q.getPrimaryTableObject(), false, true);
  }

  @Override
  public void joinQueryAsNotExistsSubselect(IQueryColumn joinColumn, IQueryColumn queryColumn, Query q) {
    // Non-aggregate columns become a correlated NOT EXISTS; aggregates keep the uncorrelated NOT
    // IN form.
    boolean isAggregate = isAggregateColumn(queryColumn);
    // aggregates stay a NOT IN subselect
    addINSubqueryRestriction(joinColumn, queryColumn, q.getPrimaryTableObject(), false, !isAggregate);
  }

  /**
   * True for an aggregate function given directly, or for a DBFunctionImpl wrapping one.
   */
  private boolean isAggregateColumn(IQueryColumn queryColumn) {
    return queryColumn instanceof AggregateFunction || (queryColumn instanceof DBFunctionImpl && ((DBFunctionImpl) queryColumn).getSQLFunction() instanceof AggregateFunction);
  }

  /**
   * Gathers the table names exposed by this level's predicates only; child restrictions are not
   * visited.
   */
  public Set<String> getExposedTableNames() {
    Set<String> exposedNameSet = new HashSet<String>();
    for (Predicate predicate : _predicates) {
      exposedNameSet.addAll(predicate.getExposedTableNamesFromThisQueryBlock());
    }
    return exposedNameSet;
  }


  /**
   * Compares flags, bean type, child lists and predicates. The table object, hints, referenced
   * columns and _subtypePredicate are left out, so restrictions on different table objects can be
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (!(o instanceof DBRestriction)) {
      return false;
    }
    DBRestriction dbRestriction = (DBRestriction) o;

    if (_findRetiredBeans != dbRestriction._findRetiredBeans) {
      return false;
    }
    if (_findTemporaryBranches != dbRestriction._findTemporaryBranches) {
      return false;
    }
    if (!_beanType.equals(dbRestriction._beanType)) {
      return false;
    }
    if (!_orRestrictions.equals(dbRestriction._orRestrictions)) {
      return false;
    }
    if (!_andRestrictions.equals(dbRestriction._andRestrictions)) {
      return false;
    }
    if (!_predicates.equals(dbRestriction._predicates)) {
      return false;
    }

    return true;
  }

  /**
   * Uses the same fields as equals, combined with the multiplier 29, so equal restrictions hash
   * alike.
   */
  @Override
  public int hashCode() {
    int result;
    result = _predicates.hashCode();
    result = 29 * result + _beanType.hashCode();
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
   * Used only by deepClone. Field initializers still run, so the lists start empty and the child
   * lists start as the shared empty list.
   */
  private DBRestriction() {
    //private min constructor for method below.
  }

  /**
   * Copies the tree onto parentTO. Children are cloned recursively onto the same parentTO, and
   * predicates are cloned against parentQuery. The referenced-columns list and the select hints
   * are new lists holding the same objects.
   */
  public DBRestriction deepClone(QueryImpl parentQuery, TableObjectImpl parentTO) {
    DBRestriction retVal = new DBRestriction();
    retVal._beanType = _beanType;
    retVal._referencedColumns = new ArrayList<DBColumnData>(_referencedColumns);
    retVal._to = parentTO;
    retVal._findRetiredBeans = _findRetiredBeans;
    retVal._findTemporaryBranches = _findTemporaryBranches;
    // Empty child lists are not copied, so the clone keeps the shared empty list and the lazy swap
    // in createOrRestriction still works.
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
      Predicate clonedPredicate = predicate.deepClone(parentQuery);
      retVal._predicates.add(clonedPredicate);
      // Matched by identity, so the clone's _subtypePredicate points at the cloned predicate, not
      // at the original.
      if (predicate == _subtypePredicate) {
        retVal._subtypePredicate = clonedPredicate;
      }
    }
    retVal._hints = new ArrayList<QueryHint>(_hints);

    return retVal;
  }

  /**
   * A restriction counts as empty only when it has no predicates and all children are empty. For a
   * retireable bean type, it also needs a predicate on the retired field or _findRetiredBeans set.
   * Example: a root restriction on a retireable type with no predicates and the flag false returns
   * false.
   */
  boolean isEmpty() {
    boolean retiredFound;
    retiredFound = !getBeanType().isRetireable();
    if (!retiredFound) {
      for (Predicate predicate : _predicates) {
        // |= keeps the flag true once any predicate restricts on the retired field.
        retiredFound |= predicate.restrictsOnRetiredField();
      }
    }

    if (retiredFound || _findRetiredBeans) {
      return _predicates.isEmpty() && isAndsEmpty() && isOrsEmpty();
    }
    return false;
  }

  /**
   * Recursive over AND children. No children gives true.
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
   * Recursive over OR children, by the same rule as isAndsEmpty.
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
   * Considers only this level's column predicates and matches them by property equality.
   * Predicates in child restrictions and non-column predicates are ignored.
   */
  public List<Predicate> getPredicatesForColumn(IEntityPropertyInfo field) {
    List<Predicate> results = new ArrayList<Predicate>();
    for (Predicate predicate : _predicates) {
      if (predicate instanceof AbstractColumnPredicate && ((AbstractColumnPredicate) predicate).getColumn().getProperty().equals(field)) {
        results.add(predicate);
      }
    }
    return results;
  }

  /**
   * Depth-first: own columns, then each OR child, then each AND child. Duplicates are appended to
   * the caller's list as they are.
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

  @Override
  public void withinDistance(IQueryColumn column, SpatialPoint center, Number radius, UnitOfDistance unitOfDistance) {
    // The default bean path is the primary type's relative name, a dot, and the column name.
    withinDistance(column, _to.getPrimaryObjectType().getRelativeName() + "." + column.getName(), center, radius, unitOfDistance);
  }

  @Override
  public void withinDistance(IQueryColumn column, String beanPathToSpatialColumn, SpatialPoint center,
                             Number radius, UnitOfDistance unitOfDistance) {
    withinDistanceImpl(makeColumnData(column), beanPathToSpatialColumn, center, radius, unitOfDistance);
  }

  @Override
  public void withinDistance(TableObjectColumn column, String beanPathToSpatialColumn, SpatialPoint center,
                             Number radius, UnitOfDistance unitOfDistance) {
    withinDistanceImpl((DBColumnData) column, beanPathToSpatialColumn, center, radius, unitOfDistance);
  }

  /**
   * The column's type must be exactly SpatialPoint. Only one spatial search may be set on _to. The
   * search data is stored on the table object and also wrapped in a predicate here.
   */
  private void withinDistanceImpl(DBColumnData column, String beanPathToSpatialColumn, SpatialPoint center,
                                  Number radius, UnitOfDistance unitOfDistance) {
    verifySpatialSearchColumnAndQuery(column, TypeSystem.get(SpatialPoint.class),
        new DisplayKey("Java.Database.Spatial.MustBeSpatialPointColumn"));
    ProximitySearchData proximitySearchData = new ProximitySearchData(
        column, beanPathToSpatialColumn, center, radius, unitOfDistance);
    _to.setSpatialSearchData(proximitySearchData);
    _predicates.add(new ProximitySearchPredicate(proximitySearchData));
  }

  @Override
  public void withinPolygon(IQueryColumn column, boolean findIn, SpatialPolygon polygon) {
    withinPolygon(column, _to.getPrimaryObjectType().getRelativeName() + "." + column.getName(), findIn, polygon);
  }

  @Override
  public void withinPolygon(IQueryColumn column, String beanPathToSpatialColumn, boolean findIn,
                            SpatialPolygon polygon) {
    withinPolygonImpl(makeColumnData(column), beanPathToSpatialColumn, findIn, null, polygon);
  }

  @Override
  public void withinPolygon(TableObjectColumn column, String beanPathToSpatialColumn, boolean findIn,
                            SpatialPolygon polygon) {
    withinPolygonImpl((DBColumnData) column, beanPathToSpatialColumn, findIn, null, polygon);
  }

  @Override
  public void withinPolygon(IQueryColumn column, boolean findIn, SpatialPoint point) {
    withinPolygon(column, _to.getPrimaryObjectType().getRelativeName() + "." + column.getName(), findIn, point);
  }

  @Override
  public void withinPolygon(IQueryColumn column, String beanPathToSpatialColumn, boolean findIn, SpatialPoint point) {
    withinPolygonImpl(makeColumnData(column), beanPathToSpatialColumn, findIn, point, null);
  }

  @Override
  public void withinPolygon(TableObjectColumn column, String beanPathToSpatialColumn, boolean findIn,
                            SpatialPoint point) {
    withinPolygonImpl((DBColumnData) column, beanPathToSpatialColumn, findIn, point, null);
  }

  private void withinPolygonImpl(DBColumnData column, String beanPathToSpatialColumn,
                                 boolean findIn, SpatialPoint point, SpatialPolygon polygon) {
    // Exactly one of point and polygon must be given, though the assert only runs with assertions
    // enabled. A polygon search needs a point column; a point search needs a polygon column.
    assert (point != null || polygon != null) && (point == null || polygon == null) : "Cannot provide both point and polygon";
    if (polygon != null) {
      verifySpatialSearchColumnAndQuery(column, TypeSystem.get(SpatialPoint.class),
          new DisplayKey("Java.Database.Spatial.MustBeSpatialPointColumn"));
    } else {
      verifySpatialSearchColumnAndQuery(column, TypeSystem.get(SpatialPolygon.class),
          new DisplayKey("Java.Database.Spatial.MustBeSpatialPolygonColumn"));
    }
    PolygonSearchData polygonSearchData = new PolygonSearchData(
        column, beanPathToSpatialColumn, findIn, point, polygon);
    _to.setSpatialSearchData(polygonSearchData);
    _predicates.add(new PolygonSearchPredicate(polygonSearchData));
  }

  @Override
  public void withinPolygonBuffer(IQueryablePropertyInfo column, boolean findIn, SpatialPolygon polygon,
                                  Number distance, UnitOfDistance unitOfDistance) {
    withinPolygonBuffer(column, _to.getPrimaryObjectType().getRelativeName() + "." + column.getName(),
        findIn, polygon, distance, unitOfDistance);
  }

  @Override
  public void withinPolygonBuffer(IQueryablePropertyInfo column, String beanPathToSpatialColumn, boolean findIn,
                                  SpatialPolygon polygon, Number distance, UnitOfDistance unitOfDistance) {
    withinPolygonBufferImpl(makeColumnData(column), beanPathToSpatialColumn,
        findIn, polygon, distance, unitOfDistance);
  }

  @Override
  public void withinPolygonBuffer(TableObjectColumn column, String beanPathToSpatialColumn, boolean findIn,
                                  SpatialPolygon polygon, Number distance, UnitOfDistance unitOfDistance) {
    withinPolygonBufferImpl((DBColumnData) column,
        beanPathToSpatialColumn, findIn, polygon, distance, unitOfDistance);
  }

  /**
   * Polygon buffer searches need a point column, and they carry the distance and unit into the
   * search data with no point.
   */
  private void withinPolygonBufferImpl(DBColumnData column, String beanPathToSpatialColumn, boolean findIn,
                                       SpatialPolygon polygon, Number distance, UnitOfDistance unitOfDistance) {
    verifySpatialSearchColumnAndQuery(column, TypeSystem.get(SpatialPoint.class),
        new DisplayKey("Java.Database.Spatial.MustBeSpatialPointColumn"));
    PolygonSearchData polygonSearchData = new PolygonSearchData(
        column, beanPathToSpatialColumn, findIn, null, polygon, distance, unitOfDistance);
    _to.setSpatialSearchData(polygonSearchData);
    _predicates.add(new PolygonSearchPredicate(polygonSearchData));
  }

  /**
   * The feature type must equal the expected type, not merely be assignable to it. Messages come
   * from display keys, with the column name filled in.
   */
  private void verifySpatialSearchColumnAndQuery(DBColumnData column, IType expectedType,
                                                 DisplayKey errorMessageDisplayKey) {
    if (!column.getProperty().getFeatureType().equals(expectedType)) {
      throw new IllegalArgumentException(gw.api.locale.DisplayKey.get(errorMessageDisplayKey.getTag(), new Object[]{column.getColumnName()}));
    }
    if (_to.hasSpatialSearch()) {
      throw new IllegalStateException(gw.api.locale.DisplayKey.get("Java.Database.Spatial.UpToOneSpatialSearchAllowedPerQuery"));
    }
  }

  /**
   * The hint getters return the live lists, so callers' changes show up here.
   */
  public void addHint(QueryHint hint) {
    _hints.add(hint);
  }

  public List<QueryHint> getHints() {
    return _hints;
  }


  public void addUpdateHint(QueryHint hint) {
    _updateHints.add(hint);
  }

  public List<QueryHint> getUpdateHints() {
    return _updateHints;
  }

  public void addDeleteHint(QueryHint hint) {
    _deleteHints.add(hint);
  }

  public List<QueryHint> getDeleteHints() {
    return _deleteHints;
  }

  /**
   * Each overload taking a DynamicEntityPropertyInfoReference throws
   * UnsupportedOperationException, so these references cannot be used with this restriction.
   */
  @Override
  public void compareEquals(DynamicEntityPropertyInfoReference columnName, Object value, boolean falseIfConstant) {
    throw new UnsupportedOperationException("Not supported on DBRestrictions");
  }

  @Override
  public void compare(DynamicEntityPropertyInfoReference columnName, Relop relop, Object value, boolean falseIfConstant) {
    throw new UnsupportedOperationException("Not supported on DBRestrictions");
  }

  @Override
  public void compareRange(DynamicEntityPropertyInfoReference columnName, Range range, boolean falseIfConstant) {
    throw new UnsupportedOperationException("Not supported on DBRestrictions");
  }

  @Override
  public void compareBetween(DynamicEntityPropertyInfoReference column, Object value1, Object value2, boolean falseIfConstant) {
    throw new UnsupportedOperationException("Not supported on DBRestrictions");
  }

  @Override
  public void compareStartsWith(DynamicEntityPropertyInfoReference columnName, String value, boolean ignoreCase, boolean falseIfConstant) {
    throw new UnsupportedOperationException("Not supported on DBRestrictions");
  }

  @Override
  public void compareEqualsIgnoreCase(DynamicEntityPropertyInfoReference column, String value, boolean isPreparedParameter) {
    throw new UnsupportedOperationException("Not supported on DBRestrictions");
  }

  @Override
  public void compareContains(DynamicEntityPropertyInfoReference columnName, String value, boolean ignoreCase, boolean falseIfConstant) {
    throw new UnsupportedOperationException("Not supported on DBRestrictions");
  }

  @Override
  public void compareStrings(DynamicEntityPropertyInfoReference columnName, String value, StringCriterionMode mode, boolean ignoreCase, boolean falseIfConstant) {
    throw new UnsupportedOperationException("Not supported on DBRestrictions");
  }

  @Override
  public void compareValueListWithInClause(DynamicEntityPropertyInfoReference queryColumn, Object[] values) {
    throw new UnsupportedOperationException("Not supported on DBRestrictions");
  }

  @Override
  public void compareValueListWithNotInClause(DynamicEntityPropertyInfoReference queryColumn, Object[] values) {
    throw new UnsupportedOperationException("Not supported on DBRestrictions");
  }
}
