/*
 * Orders effective-dated beans by effective date, then expiration date, then ID, giving a total
 * order whenever IDs differ.
 */
package com.elnovio.pl.domain.persistence.core.effdate.impl;

import gw.pl.persistence.core.Key;
import entity.EffDated;

import java.util.Comparator;

public interface EffDatedInternal extends EffDated, EffDatedBaseInternalMethods {
  public static final Comparator<EffDated> EFFECTIVE_DATE_COMPARATOR = new Comparator<EffDated>() {
    public int compare(EffDated e1, EffDated e2) {
      // Both dates and the ID must be non-null, since each comparison calls compareTo on the first
      // bean's value.
      int cmp = e1.getEffectiveDate().compareTo(e2.getEffectiveDate());
      if (cmp == 0) {
        cmp = e1.getExpirationDate().compareTo(e2.getExpirationDate());
        if (cmp == 0) {
          cmp = e1.getID().compareTo(e2.getID());
        }
      }
      return cmp;
    }
  };

  EffDated cloneUntyped();

  Key getBranchId();
}
