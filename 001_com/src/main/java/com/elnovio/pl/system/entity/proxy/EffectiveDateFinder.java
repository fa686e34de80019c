/*
 * Gathers the dates at which a branch's effective-dated beans start or end and returns them sorted
 * ascending with no duplicates. Dates come from two sources: the beans currently held in the
 * branch's bundle and, for a branch with a non-temporary id, the rows stored in the database for
 * each referencing type. Both helpers add into one shared HashSet, which removes duplicates
 * between the sources before the list is sorted.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class EffectiveDateFinder
{
  private EffDatedBranchProxy _branch;

  public EffectiveDateFinder(EffDatedBranchProxy branch)
  {
      _branch = branch;
  }
  
  public List<Date> getAllEffectiveDates()
  {
    Set<Date> resultSet = new HashSet<Date>();
    // Both helpers fill the same set, so calling the bundle first and the database second does not
    // change the result.
    getFromBundle(resultSet);
    getFromDatabase(resultSet);

    ArrayList<Date> retVal = new ArrayList<Date>(resultSet);
    Collections.sort(retVal);
    return retVal;
  }

  private void getFromBundle(Set<Date> dates)
  {
    List<EffDatedBeanProxy> beans = _branch.getBeansInBundle();
    for (EffDated bean : beans)
    {
      dates.add(bean.getEffectiveDate());
      // A bundle bean that expires exactly at the branch's period end adds only its effective
      // date, so the period end is not listed for it.
      if (!bean.getExpirationDate().equals(_branch.getPeriodEnd()))
          dates.add(bean.getExpirationDate());
    }
  }

  private void getFromDatabase(Set<Date> dates)
  {
    // Rows are matched on the branch id, so the database lookup is skipped entirely while the
    // branch id is temporary.
    if (!_branch.getId().isTemporary())
    {
        for (IEntityType type : _branch.getReferencingTypes())
        {
            Query<KeyableBean> query = new QueryImpl<KeyableBean>(type);
            // Distinct selection of only the two date columns keeps repeated date pairs from
            // coming back as separate rows.
            query.setDistinct(true);
            query.getPrimaryTableObject().getRestriction().compareEquals(EffDated.BRANCHID_DYNPROP.get(type), _branch.getId(), true);
            IQueryResult<KeyableBean, QueryRow> processor = query.select(new QueryColumnBeanPath(EffDated.EFFECTIVEDATE_DYNPROP.get(type)), new QueryColumnBeanPath(EffDated.EXPIRATIONDATE_DYNPROP.get(type)));

            for (QueryRow row : processor)
            {
                Date effDate = (Date) row.getColumn(0);
                // A null effective date read from the database counts as the period start, while a
                // null expiration date is left out.
                if (effDate == null)
                {
                    effDate = _branch.getPeriodStart();
                }
                dates.add(effDate);
                Date expDate = (Date) row.getColumn(1);
                if (expDate != null)
                {
                    dates.add(expDate);
                }
            }
        }
    }
  }

}
