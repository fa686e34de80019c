/*
 * Sorts this distribution's entries in place by count, largest first, and returns the same array
 * it sorted.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.AssignableForKeyDataDist;
import com.elnovio.pl.system.database.AssignableForKeySizeCntDD;
import com.elnovio.pl.system.database.gen.AssignableForKeyDataDistStub;

import java.util.Arrays;
import java.util.Comparator;

public class AssignableForKeyDataDistImpl extends AssignableForKeyDataDistStub implements AssignableForKeyDataDist
{
  public AssignableForKeySizeCntDD[] getAssignableForKeySizeCntDDsByCountDesc()
  {
    AssignableForKeySizeCntDD[] assignableForKeySizeCntDDs = getAssignableForKeySizeCntDDs();
    Arrays.sort(assignableForKeySizeCntDDs,new Comparator()
      {
      public int compare(Object o1, Object o2)
      {
        int i1 = ((AssignableForKeySizeCntDD) o1).getDistCount();
        int i2 = ((AssignableForKeySizeCntDD) o2).getDistCount();
        // A smaller first count returns 1 and moves later: counts 2 and 9 end up as 9 then 2;
        // equal counts keep their input order because the sort is stable.
        return i1 == i2 ? 0 : (i1 < i2 ? 1 : -1); // we want countdesc
      }
      }
    );
    return assignableForKeySizeCntDDs;
  }
}
