/*
 * Orders GroupUser objects the same way as their users, unwrapping each GroupUser to its User
 * before UserComparator precomputes the comparison data.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.system.util.TwoPassComparator;

public class GroupUserComparator extends UserComparator {
  public TwoPassComparator.TwoPassComparisonData precalculateComparisonData(Object o) {
    return super.precalculateComparisonData(((GroupUser) o).getUser());
  }
}
