/*
 * Wraps an AssignableForKeyDataDist and offers its size/count children sorted from highest to
 * lowest count. The one method reads the array from the owner, sorts it with an anonymous
 * comparator and returns that same array object.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.AssignableForKeyDataDist;
import entity.AssignableForKeySizeCntDD;

import java.util.Arrays;
import java.util.Comparator;

public class AssignableForKeyDataDistImpl extends AbstractKeyableBeanProxy implements AssignableForKeyDataDistInternalMethods {

  public AssignableForKeyDataDistImpl(AssignableForKeyDataDist owner) {
    super(owner);
  }

  @Override
  protected AssignableForKeyDataDist getOwner() {
    return (AssignableForKeyDataDist) super.getOwner();
  }

  ///////////////////////////////////////////////////////////////////////////
  //  AssignableForKeyDataDistInternalMethods implementation
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Retrieves an array of <code>AssignableForKeySizeCntDD</code> objects from this
   * <code>AssignableForKeyDataDist</code> sorted by count in descending order.
   */
  public AssignableForKeySizeCntDD[] getAssignableForKeySizeCntDDsByCountDesc() {

    final AssignableForKeySizeCntDD[] assignableForKeySizeCntDDs =getOwner().getAssignableForKeySizeCntDDs();
    Arrays.sort( assignableForKeySizeCntDDs, new Comparator () {

      public int compare (Object o1, Object o2) {

        int count1 = ((AssignableForKeySizeCntDD)o1).getDistCount();
        int count2 = ((AssignableForKeySizeCntDD)o2).getDistCount();

        // Returns 1 when the first count is smaller, so larger counts move toward the front:
        // counts 3, 7, 7, 1 come out as 7, 7, 3, 1, with the two sevens in their input order since
        // the object sort is stable.
        return count1 == count2 ? 0 : (count1 < count2 ? 1 : -1);
      }
    });

    return assignableForKeySizeCntDDs;
  }
}
