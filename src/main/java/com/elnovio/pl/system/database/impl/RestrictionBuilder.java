/*
 * Converts a DBRestriction tree into SQL boolean expressions. getBooleanExpressions first adds
 * implicit filters to the restriction itself: rows must be non-retired and not temporary branches
 * unless the restriction opts out. It then turns each predicate into an expression through the
 * PredicateSQLBuilder for its class and recurses into the nested OR and AND restriction lists.
 * Each child's expressions become one compound condition in that group. getSQLClauses wraps the
 * resulting list in a where clause and renders SQL data.
 */
package com.elnovio.pl.system.database.impl;

import com.google.common.collect.Lists;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.persistence.core.impl.RetireableInternalMethods;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.impl.predicate.PredicateSQLBuilder;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.builder.BooleanExpressions;
import com.elnovio.pl.system.database.sql.impl.AND;
import com.elnovio.pl.system.database.sql.impl.OR;
import com.elnovio.pl.system.database.sql.impl.WhereClauseImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDatedBranch;
import entity.Retireable;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

public class RestrictionBuilder {
  /**
   * The builder is chosen by the exact runtime class of the predicate.
   */
  private static PredicateSQLBuilder getPredicateBuilder(Predicate predicate) {
    return PredicateSQLBuilder.getBuilder(predicate.getClass());
  }

  public static SQLDataHolder getSQLClauses(DBQuerySupport dbSupport, DBRestriction restriction) {
    List<BooleanExpression> restrictionExpression = getBooleanExpressions(restriction);
    return QueryExpressionToSQLData.getSQLData(dbSupport, new WhereClauseImpl(restrictionExpression));
  }

  public static List<BooleanExpression> getBooleanExpressions(DBRestriction restriction) {
    // Runs first because it may add predicates that predicatesToGenerate and the subtype check
    // then read; the recursion below preps every nested restriction as well.
    prepRestriction(restriction);

    List<Predicate> predicates = predicatesToGenerate(restriction);
    List<BooleanExpression> queryCondition = new ArrayList<BooleanExpression>();

    for (Predicate predicate : predicates) {
      BooleanExpression booleanExpression = getPredicateBuilder(predicate).getBooleanExpression(predicate);
      queryCondition.add(booleanExpression);
    }

    // Each non-empty child restriction contributes one compound condition to the OR; if every
    // child is empty, the OR is still added with no members.
    if (!restriction.isOrsEmpty()) {
      OR queryOrCondition = new OR();
      List<DBRestriction> orRestrictions = restriction._orRestrictions;
      for (DBRestriction dbRestriction : orRestrictions) {
        if (!dbRestriction.isEmpty()) {
          queryOrCondition.addBooleanExpression(
              BooleanExpressions.createCompoundSearchCondition(getBooleanExpressions(dbRestriction)));
        }
      }
      queryCondition.add(queryOrCondition);
    }

    // Same pattern as the OR group, combining the children with AND.
    if (!restriction.isAndsEmpty()) {
      AND queryAndCondition = new AND();
      List<DBRestriction> andRestrictions = restriction._andRestrictions;
      for (DBRestriction dbRestriction : andRestrictions) {
        if (!dbRestriction.isEmpty()) {
          queryAndCondition.addBooleanExpression(
              BooleanExpressions.createCompoundSearchCondition(getBooleanExpressions(dbRestriction)));
        }
      }
      queryCondition.add(queryAndCondition);
    }
    return queryCondition;
  }

  private static void prepRestriction(DBRestriction restriction) {
    IEntityType beanType = restriction.getBeanType();

    filterOutRetiredIfNecessary(restriction, beanType);
    filterOutTemporaryBranchIfNecessary(restriction, beanType);
  }

  private static void filterOutRetiredIfNecessary(DBRestriction restriction, IEntityType beanType) {
    // Nothing is added when the type is not retireable, the restriction asks for retired beans, or
    // its table object is an inline view.
    if (!beanType.isRetireable() || restriction._findRetiredBeans ||
        (restriction.getTableObject() != null && restriction.getTableObject().isInlineView())) {
      return;
    }

    boolean retiredFound = false;
    for (Predicate predicate : restriction._predicates) {
      if (predicate.restrictsOnRetiredField()) {
        retiredFound = true;
        break;
      }
    }

    if (!retiredFound) {
      // An explicit predicate on the retired field takes precedence; the non-retired filter is
      // added only when none exists.
      restriction.compareEquals(Retireable.RETIRED_DYNPROP.get(beanType), RetireableInternalMethods.NON_RETIRED, false);
    }
  }

  private static void filterOutTemporaryBranchIfNecessary(DBRestriction restriction, IEntityType beanType) {
    // Same rules as the retired filter, applied to effective-dated branch types and the
    // temporary-branch flag.
    if (!InternalMethods.asIEntityTypeInternal(beanType).isEffDatedBranch() ||
        restriction._findTemporaryBranches ||
        (restriction.getTableObject() != null && restriction.getTableObject().isInlineView())) {
      return;
    }

    boolean tempBranchPredicateFound = false;
    for (Predicate predicate : restriction._predicates) {
      if (predicate.restrictsOnTemporaryBranchField()) {
        tempBranchPredicateFound = true;
        break;
      }
    }

    if (!tempBranchPredicateFound) {
      // Restricts results to non-temporary branches by requiring the flag to equal false.
      restriction.compareEquals(EffDatedBranch.TEMPORARY_BRANCH_DYNPROP.get(beanType), Boolean.FALSE, false);
    }
  }

  private static List<Predicate> predicatesToGenerate(DBRestriction restriction) {
    List<Predicate> predicates = restriction._predicates;

    // The subtype predicate is dropped only when there are no nested ORs or ANDs. The list is
    // copied first so the restriction's own predicates stay unchanged.
    if (containsOnlyPredicates(restriction)) {
      Predicate subtypePredicate = restriction.getSubtypePredicate();
      if (subtypePredicate != null && subtypeIsImpliedByOtherPredicates(restriction)) {
        predicates = Lists.newArrayList(predicates);
        predicates.remove(subtypePredicate);
      }
    }

    return predicates;
  }

  private static boolean containsOnlyPredicates(DBRestriction restriction) {
    return restriction.isOrsEmpty() && restriction.isAndsEmpty();
  }

  /**
   * True when some equality comparison on a property owned by exactly this bean type has a literal
   * value, its column is not shared among subtypes, and the property does not allow an initial
   * value for upgrade.
   */
  private static boolean subtypeIsImpliedByOtherPredicates(DBRestriction restriction) {
    IEntityType type = restriction.getBeanType();

    for (Predicate predicate : restriction._predicates) {
      if (predicate instanceof ComparisonPredicate) {
        ComparisonPredicate comparisonPredicate = (ComparisonPredicate)predicate;
        IEntityPropertyInfo property = comparisonPredicate.getColumn().getProperty();
        if (property.getOwnersType_Entity().equals(type) && comparisonPredicate.getRelop().equals(Relop.EQ_RELOP)) {
          if (hasNonNullValue(comparisonPredicate)
              && !DBColumnMetadata.getColumn(property).isSharedSubtypeColumn()
              && !InternalMethods.asIEntityPropInfoInternal(property).allowInitialValueForUpgrade()) {
            return true;
          }
        }
      }
    }

    return false;
  }

  private static boolean hasNonNullValue(ComparisonPredicate comparisonPredicate) {
    final Object value = comparisonPredicate.getValue();
    // A value counts only if it is a literal; a property or column data means a column-to-column
    // comparison.
    return value != null &&
        !(value instanceof IEntityPropertyInfo) &&
        !(value instanceof DBColumnData);
  }
}
