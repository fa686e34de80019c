package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityType;

/**
 * Builds queries over the branch table of the entity type named by the period key. Each branch row
 * carries a period id, a based-on id, a model number and locked and most-recent-model flags.
 */
class EffDatedQuery
{
  /**
   * Returns the query for branches of other periods that derive from the given period.
   *    The algorithm is:
   *    <ol>
   *    <li>The returned branches must be mostRecentModel or unlocked.</li>
   *    <li>Their period must contain a branch that is promoted or unlocked, belongs to a different period
   *        than the given one, and is based on a branch of the given period.</li>
   *    </ol>
   */
  @SuppressWarnings({"unchecked"})
  static Query<EffDatedBranchProxy> createQueryForFuturePeriods(Key periodId) {
    // Every query here runs against the entity type of the period key, so the same code serves any
    // effective-dated branch entity.
    IEntityType type = periodId.getType();
    Query<EffDatedBranchProxy> q = new QueryImpl<EffDatedBranchProxy>(type);
    Restriction r = q.getPrimaryTableObject().getRestriction();

    // Only consider branches that are the most recent model or unlocked.
    Restriction andRestriction = r.createAndRestriction();
    Restriction andRestrictionSegment = andRestriction.createOrRestriction();
    // This OR segment and the one below form a single group, so an outer row passes when it is the
    // most recent model or is not locked.
    andRestrictionSegment.compareEquals(EffDatedBranch.MOST_RECENT_MODEL_DYNPROP.get(type), true, false);
    andRestrictionSegment = andRestriction.createOrRestriction();
    andRestrictionSegment.compareEquals(EffDatedBranch.LOCKED_DYNPROP.get(type), false, false);
    // subQ1 selects the periods that hold at least one branch derived from the given period. Line
    // 52 ties the outer rows to those periods.
    Query subQ1 = new QueryImpl(type);
    Restriction subR2 = subQ1.getPrimaryTableObject().getRestriction();
    andRestriction = subR2.createAndRestriction();
    andRestrictionSegment = andRestriction.createOrRestriction();

    // The sub-selected branches must be promoted or unlocked
    andRestrictionSegment.compare(EffDatedBranch.MODELNUMBER_DYNPROP.get(type), Relop.NE_RELOP, null, false);
    andRestrictionSegment = andRestriction.createOrRestriction();
    andRestrictionSegment.compareEquals(EffDatedBranch.LOCKED_DYNPROP.get(type), false, false);
    // ...belong to another period and be based on a branch of the given period
    subR2.compare(EffDatedBranch.PERIODID_DYNPROP.get(type), Relop.NE_RELOP, periodId, true);
    // subQ2 lists the ids of every branch in the given period. Line 51 keeps only subQ1 branches
    // whose based-on id is one of them.
    Query subQ2 = new QueryImpl(type);
    Restriction subR3 = subQ2.getPrimaryTableObject().getRestriction();
    subR3.compareEquals(EffDatedBranch.PERIODID_DYNPROP.get(type), periodId, true);
    subR2.joinQueryAsSubselect(EffDatedBranch.BASEDONID_DYNPROP.get(type), EffDatedBranch.ID_DYNPROP.get(type), subQ2);
    // Every qualifying branch of such a period is returned, not only the derived branch itself.
    r.joinQueryAsSubselect(EffDatedBranch.PERIODID_DYNPROP.get(type), EffDatedBranch.PERIODID_DYNPROP.get(type), subQ1);
    return q;
  }

  /**
   * This method creates a query to find the most recently promoted branch in a period, i.e. the branch
   * of the period that is flagged as the most recent model.
   */
  static Query createQueryToFindMostRecentlyPromotedBranchInPeriod(Key periodId) {
    IEntityType type = periodId.getType();
    Query q = new QueryImpl(type);
    Restriction r = q.getPrimaryTableObject().getRestriction();
    r.compareEquals(EffDatedBranch.PERIODID_DYNPROP.get(type), periodId, true);
    r.compareEquals(EffDatedBranch.MOST_RECENT_MODEL_DYNPROP.get(type), true, false);
    return q;
  }

  /** This method creates a query that returns all promoted branches of the period with a model number greater than the given one.
   */
  static Query<EffDatedBranchProxy> createQueryToFindMoreRecentBranchesInPeriod(Key periodId, Integer modelNumber) {
    // find all promoted branches which have the same PolicyPeriod
    Query<EffDatedBranchProxy> q = createQueryToFindAllPromotedBranches(periodId);

    // find the more recent branches
    Restriction r = q.getPrimaryTableObject().getRestriction();
    // The comparison is strictly greater, so the branch that holds the given model number is
    // excluded.
    r.compare(EffDatedBranch.MODELNUMBER_DYNPROP.get(periodId.getType()), Relop.GT_RELOP, modelNumber, true);
    return q;
  }

  /** This method creates a query that returns all promoted branches for this period.
   */
  static Query<EffDatedBranchProxy> createQueryToFindAllPromotedBranches(Key periodId) {
    // get the EffDated type for this PolicyPeriod
    IEntityType type = periodId.getType();

    // find all branches which have the same PolicyPeriod
    Query<EffDatedBranchProxy> q = new QueryImpl<EffDatedBranchProxy>(type);
    Restriction r = q.getPrimaryTableObject().getRestriction();
    r.compareEquals(EffDatedBranch.PERIODID_DYNPROP.get(type), periodId, true);
    // ignore branches that have not been promoted
    r.compare(EffDatedBranch.MODELNUMBER_DYNPROP.get(type), Relop.NE_RELOP, null, false);
    return q;
  }

  /** This method creates a query that returns all branches of this period that have not been promoted.
   */
  static Query<EffDatedBranchProxy> createQueryToFindAllNonPromotedBranches(Key periodId) {
    // get the EffDated type for this PolicyPeriod
    IEntityType type = periodId.getType();

    // find all branches which have the same PolicyPeriod
    Query<EffDatedBranchProxy> q = new QueryImpl<EffDatedBranchProxy>(type);
    Restriction r = q.getPrimaryTableObject().getRestriction();
    r.compareEquals(EffDatedBranch.PERIODID_DYNPROP.get(type), periodId, true);
    // This is the inverse of the promoted filter: the period matches and the model number is null.
    r.compareEquals(EffDatedBranch.MODELNUMBER_DYNPROP.get(type), null, false);
    return q;
  }

  /**
   * Returns the promoted branch of the period whose model number equals the highest promoted model
   * number. A period with no promoted branch gives no rows.
   */
  static Query createQueryToGetBranchWithHighestModelNumber(Key periodId) {

    // keep the promoted branch whose model number is the highest in the period
    Query q = createQueryToFindAllPromotedBranches(periodId);
    Restriction r = q.getPrimaryTableObject().getRestriction();
    // A second, separate query supplies the MAX, computed over the same period and promoted filter
    // as the outer query.
    Query subQ = createQueryToFindAllPromotedBranches(periodId);
    r.joinQueryAsSubselect(EffDatedBranch.MODELNUMBER_DYNPROP.get(periodId.getType()), new MaxSQLFunction(EffDatedBranch.MODELNUMBER_DYNPROP.get(periodId.getType())), subQ);
    return q;
  }
}
