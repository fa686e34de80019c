package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query.impl.predicate.PredicateSQLBuilder;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the WHERE text and bind values for a DBRestriction, recursing into its nested OR and AND
 * groups.
 */
public class RestrictionBuilder
{
  private static PredicateSQLBuilder getPredicateBuilder(Predicate predicate)
  {
    return PredicateSQLBuilder.getBuilder(predicate.getClass());
  }

  /**
   * Adds the default retired and temporary-branch filters to the restriction itself before
   * rendering, so the restriction passed in is changed. For predicates P1, P2, ORs R1, R2 and AND
   * A1 the text is "P1 AND P2 AND ((R1) OR (R2)) AND ((A1))". Values follow the same left-to-right
   * order as the text, which must match the placeholder order.
   */
  public static SQLDataHolder getSQLClauses(DBQuerySupport dbSupport, DBRestriction restriction)
  {
    final IEntityType beanType = restriction.getBeanType();

    // check whether we need to add the "not retired" field dyn prop. only add the predicate if
    // there's not already a predicate restricting it.
    boolean retiredFound = !beanType.isRetireable();

    if (!retiredFound)
    {
      for (Predicate predicate : restriction._predicates)
      {
        retiredFound |= predicate.restrictsOnRetiredField();
      }
    }

    // if this is not view entities then restrict results to non-retired entities
    if (!retiredFound && !restriction._findRetiredBeans && ((restriction.getTableObject() == null) || !restriction.getTableObject().isInlineView()))
    {
      restriction.compareEquals(EditableRetireable.RETIRED_DYNPROP.get(beanType), EditableRetireable.NON_RETIRED, false);
    }

    // check whether we need to add a "temporary branch" predicate (similar to retired predicate).
    boolean tempBranchPredicateFound = !beanType.isEffDatedBranch();

    if (!tempBranchPredicateFound)
    {
      for (Predicate predicate : restriction._predicates)
      {
        tempBranchPredicateFound |= predicate.restrictsOnTemporaryBranchField();
      }
    }

    // if this is not view entities then restrict results to non-temporary branches
    if (!tempBranchPredicateFound && !restriction._findTemporaryBranches && ((restriction.getTableObject() == null) || !restriction.getTableObject().isInlineView()))
    {
      restriction.compareEquals(EffDatedBranch.TEMPORARY_BRANCH_DYNPROP.get(beanType), Boolean.FALSE, false);
    }

    final StringBuffer sql = new StringBuffer();
    final List<ADTValuePair> values = new ArrayList<ADTValuePair>();
    boolean first = true;

    // add SQL for this and values
    for (Predicate predicate : restriction._predicates)
    {
      final SQLDataHolder predInfo = getPredicateBuilder(predicate).getSQLText(dbSupport, predicate);
      if (!first)
      {
        sql.append(" AND ");
      }
      else
      {
        first = false;
      }

      sql.append(predInfo.getSqlText());
      values.addAll(predInfo.getValues());
    }

    // add the ORs
    if (!restriction.isOrsEmpty())
    {
      // This is only skipped when there were no plain predicates.
      if (!first)
      {
        sql.append(" AND ");
      }

      first = false;

      // outer and we must group the ORs in parens to maintain AND precedence
      sql.append('(');

      final List<DBRestriction> orRestrictions = restriction._orRestrictions;
      boolean isFirstOr = true;
      for (DBRestriction dbRestriction : orRestrictions)
      {
        if (!dbRestriction.isEmpty())
        {
          // Empty nested restrictions are skipped so they add no empty "()" term.
          if (!isFirstOr)
          {
            sql.append(" OR ");
          }

          isFirstOr = false;
          sql.append('(');
          // Each nested restriction gets its own default filters through this recursive call.
          final SQLDataHolder orInfo = getSQLClauses(dbSupport, dbRestriction);
          sql.append(orInfo.getSqlText());
          sql.append(')');
          values.addAll(orInfo.getValues());
        }
      }

      sql.append(')');

    }

    // add the ANDs
    if (!restriction.isAndsEmpty())
    {
      if (!first)
      {
        sql.append(" AND ");
      }

      // outer and we must group the ANDs in parens to maintain AND precedence
      sql.append('(');

      final List<DBRestriction> andRestrictions = restriction._andRestrictions;
      boolean isFirstAnd = true;
      for (DBRestriction dbRestriction : andRestrictions)
      {
        if (!dbRestriction.isEmpty())
        {
          if (!isFirstAnd)
          {
            sql.append(" AND ");
          }

          isFirstAnd = false;
          sql.append('(');
          final SQLDataHolder orInfo = getSQLClauses(dbSupport, dbRestriction);
          sql.append(orInfo.getSqlText());
          sql.append(')');
          values.addAll(orInfo.getValues());
        }
      }

      sql.append(')');
    }

    final SQLDataHolder info = new SQLDataHolder(sql, values);
    return info;
  }
}
