package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.EffDatedBranch;
import entity.KeyableBean;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Gets all the effective-dates associated with an effective-dated branch.
 */
class EffectiveDateFinder {
  private EffDatedBranch _branch;

  public EffectiveDateFinder(EffDatedBranch branch) {
    _branch = branch;
  }

  /**
   * Returns each distinct date once, in ascending order, merged from the beans in the bundle and
   * the rows in the database.
   */
  public List<Date> getAllEffectiveDates() {
    // A set, because the bundle and the database often hold the same row, and many rows share
    // dates.
    Set<Date> resultSet = new HashSet<Date>();
    getFromBundle( resultSet );
    getFromDatabase( resultSet );
    ArrayList<Date> retVal = new ArrayList<Date>(resultSet);
    // Sort to ensure order is predictable
    Collections.sort(retVal);
    return retVal;
  }

  /**
   * Searches through every bean of the branch in the {@link gw.pl.persistence.core.Bundle} and adds
   * its effective dates to the passed in {@link Set}.
   *
   * @param dates generated set to add dates to
   */
  private void getFromBundle(Set<Date> dates) {
    List<EffDated> beans = InternalMethods.asEffDatedBranchInternal(_branch).getBeansInBundle();

    for (EffDated bean : beans) {
      if (!InternalMethods.asEffDatedBranchInternal(_branch).shouldExcludeFromAllEffectiveDates( bean.getIntrinsicType() )) {
        Date effDate = bean.getEffectiveDate();
        Date expDate = bean.getExpirationDate();
        // A bean whose effective and expiration dates are equal spans no time, so it adds no
        // dates.
        if (!effDate.equals(expDate)) {
          dates.add(bean.getEffectiveDate());
          // From the bundle, an expiration equal to the branch's period end is not added as a
          // date.
          if (!bean.getExpirationDate().equals(_branch.getPeriodEnd())) {
            dates.add(bean.getExpirationDate());
          }
        }
      }
    }
  }

  /**
   * Finds all EffectiveDates associated with this branch.
   * It does so by looking in the database for all rows in every type
   * that references the branch.
   *
   * @param dates generated set to add dates to
   */
  private void getFromDatabase(Set<Date> dates) {

    // Only a branch with a non-temporary ID is queried; otherwise only the bundle is searched.
    if (!_branch.getID().isTemporary()) {

      for (IEntityType type : InternalMethods.asEffDatedBranchInternal(_branch).getReferencingTypes()) {
        if (!InternalMethods.asEffDatedBranchInternal(_branch).shouldExcludeFromAllEffectiveDates(type)) {
          // Select the two desired properties, making sure to return only 1 result per row.
          Query<KeyableBean> query = new QueryImpl<>(type);

          // Distinct, so rows with the same effective and expiration pair come back once.
          query.setDistinct(true);

          Restriction restr = query.getPrimaryTableObject().getRestriction();

          restr.compareEquals(EffDated.BRANCHID_DYNPROP.get( type ), _branch.getID(), true);
          restr.setFindTemporaryBranches(true);

          IQueryResult<KeyableBean, QueryRow> processor = query.select(new QueryColumnBeanPath(EffDated.EFFECTIVEDATE_DYNPROP.get( type )),
              new QueryColumnBeanPath(EffDated.EXPIRATIONDATE_DYNPROP.get( type )));
          for (QueryRow row : processor) {
            Date effDate = (Date) row.getColumn(0);
            // A null effective date is counted as the branch's period start.
            if (effDate == null) {
              effDate = _branch.getPeriodStart();
            }
            Date expDate = (Date) row.getColumn(1);
            if (!effDate.equals(expDate)) {
              dates.add(effDate);
              // A null expiration date adds no date; the effective date is still added.
              if (expDate != null) {
                dates.add(expDate);
              }
            }
          }
        }
      }
    }
  }
}
