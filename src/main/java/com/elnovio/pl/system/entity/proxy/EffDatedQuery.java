/*
 * Builds unexecuted queries over effdated branch rows, each keyed by a period id whose entity type
 * is also used as the queried branch type. Each method starts a QueryImpl on that type, adds
 * comparisons to its primary table restriction and returns the query. A branch counts as promoted
 * when its model number is non-null. The more-recent and highest-model-number queries build on the
 * all-promoted query, and the future-periods query nests two subselects to reach from branches of
 * this period to branches of other periods based on them.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.system.database.MaxSQLFunction;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;

import entity.EffDatedBranch;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

class EffDatedQuery {

  /**
   * Creates a query which returns the most recent or unlocked branches of other periods that contain a promoted or
   * unlocked branch based on a branch of the given period.
   */
  static Query<EffDatedBranch> createQueryForFuturePeriods(Key periodId) {
    // The period key's type is the type being queried, so every EffDatedBranch property is
    // resolved against it.
    IEntityType type = periodId.getType();
    Query<EffDatedBranch> q = new QueryImpl<EffDatedBranch>(type);
    Restriction r = q.getPrimaryTableObject().getRestriction();

    //Only include Branches that are Most Recent or not locked
    Restriction boundOrActive = r.createAndRestriction();
    // Both OR restrictions sit inside one AND group, giving (most recent model OR unlocked)
    // alongside the rest of the main restriction.
    boundOrActive.createOrRestriction().compareEquals(EffDatedBranch.MOST_RECENT_MODEL_DYNPROP.get(type), true, false);
    boundOrActive.createOrRestriction().compareEquals(EffDatedBranch.LOCKED_DYNPROP.get(type), false, false);

    //Sub-query for promoted or unlocked Branches of other periods
    Query subQ1 = new QueryImpl<EffDatedBranch>(type);
    Restriction subR2 = subQ1.getPrimaryTableObject().getRestriction();

    // The variable is reassigned to a group on the subquery's restriction; the main query's group
    // built above is left as it was.
    boundOrActive = subR2.createAndRestriction();
    boundOrActive.createOrRestriction().compare(EffDatedBranch.MODELNUMBER_DYNPROP.get(type), Relop.NE_RELOP, null, false);
    boundOrActive.createOrRestriction().compareEquals(EffDatedBranch.LOCKED_DYNPROP.get(type), false, false);

    subR2.compare(EffDatedBranch.PERIODID_DYNPROP.get(type), Relop.NE_RELOP, periodId, true);

    //Sub query in subquery restricting the above subquery to Branches based on a Branch of the given period
    Query subQ2 = new QueryImpl<EffDatedBranch>(type);
    Restriction subR3 = subQ2.getPrimaryTableObject().getRestriction();
    subR3.compareEquals(EffDatedBranch.PERIODID_DYNPROP.get(type), periodId, true);
    subR2.joinQueryAsSubselect(EffDatedBranch.BASEDONID_DYNPROP.get(type), EffDatedBranch.ID_DYNPROP.get(type), subQ2);

    //Add subqueries the main query, which will be returned at the end of the method
    r.joinQueryAsSubselect(EffDatedBranch.PERIODID_DYNPROP.get(type), EffDatedBranch.PERIODID_DYNPROP.get(type), subQ1);

    return q;

  }

  /**
   * Matches branches of the period whose most-recent-model flag is true; no model numbers are
   * compared here.
   */
  static Query createQueryToFindMostRecentlyPromotedBranchInPeriod(Key periodId) {
    IEntityType type = periodId.getType();
    Query q = new QueryImpl<EffDatedBranch>(type);
    Restriction r = q.getPrimaryTableObject().getRestriction();

    r.compareEquals(EffDatedBranch.PERIODID_DYNPROP.get(type), periodId, true);
    r.compareEquals(EffDatedBranch.MOST_RECENT_MODEL_DYNPROP.get(type), true, false);

    return q;
  }

  /**
   * Narrows the all-promoted query to model numbers strictly above the given one; with promoted
   * models 1, 2 and 3 and modelNumber 2, only model 3 matches.
   */
  static Query<EffDatedBranch> createQueryToFindMoreRecentBranchesInPeriod(Key periodId, Integer modelNumber) {
    Query<EffDatedBranch> q = createQueryToFindAllPromotedBranches(periodId);

    Restriction r = q.getPrimaryTableObject().getRestriction();
    r.compare(EffDatedBranch.MODELNUMBER_DYNPROP.get(periodId.getType()), Relop.GT_RELOP, modelNumber, true);

    return q;
  }

  static Query<EffDatedBranch> createQueryToFindAllPromotedBranches(Key periodId) {
    IEntityType type = periodId.getType();
    Query<EffDatedBranch> q = new QueryImpl<EffDatedBranch>(type);
    Restriction r = q.getPrimaryTableObject().getRestriction();

    r.compareEquals(EffDatedBranch.PERIODID_DYNPROP.get(type), periodId, true);
    // This non-null test is what makes a branch promoted; createQueryToFindAllNonPromotedBranches
    // uses the matching null test instead.
    r.compare(EffDatedBranch.MODELNUMBER_DYNPROP.get(type), Relop.NE_RELOP, null, false);
    return q;
  }

  static Query<EffDatedBranch> createQueryToFindAllNonPromotedBranches(Key periodId) {
    IEntityType type = periodId.getType();
    Query<EffDatedBranch> q = new QueryImpl<EffDatedBranch>(type);
    Restriction r = q.getPrimaryTableObject().getRestriction();

    r.compareEquals(EffDatedBranch.PERIODID_DYNPROP.get(type), periodId, true);
    r.compareEquals(EffDatedBranch.MODELNUMBER_DYNPROP.get(type), null, false);

    return q;
  }

  static Query createQueryToGetBranchWithHighestModelNumber(Key periodId) {
    Query q = createQueryToFindAllPromotedBranches(periodId);

    Restriction r = q.getPrimaryTableObject().getRestriction();

    Query subQ = createQueryToFindAllPromotedBranches(periodId);

    // The outer and inner queries both select the period's promoted branches; keeping only outer
    // rows whose model number equals the inner MAX means that with models 1, 2 and 5 only model 5
    // matches.
    r.joinQueryAsSubselect(EffDatedBranch.MODELNUMBER_DYNPROP.get(periodId.getType()),
        new MaxSQLFunction(EffDatedBranch.MODELNUMBER_DYNPROP.get(periodId.getType())), subQ);

    return q;
  }
}
