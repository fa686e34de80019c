package com.elnovio.pl.domain.contact;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.entity.EditableBean;

import java.util.Comparator;

/**
 * Sorts a Collection of Contacts first by their natural ordering.
 *
 * If those are identical, then sort by createTime.
 * If those are identical, then sort by ID.
 *
 * This ensures that non "identical" entries are never considered identical,
 * so a Set or SortedSet does not strip them out as duplicates.
 */
public class ContactDisplayNameComparator
  implements Comparator
{

  /**
   * Falls through three keys in turn: natural ordering, then createTime, then ID.
   */
  @Override
  public int compare(final Object o1, final Object o2)
  {
     // Any argument that is not a Bean throws ClassCastException.
     Bean b1 = (Bean) o1;
     Bean b2 = (Bean) o2;

     // The tie-breakers below run only when the natural ordering says equal.
     int strComp = b1.compareTo(b2);
    if (strComp != 0) {
      return strComp;
    }

    if ((b1 instanceof EditableBean) && (b2 instanceof EditableBean)) {
       EditableBean e1 = (EditableBean) b1;
       EditableBean e2 = (EditableBean) b2;

      // If either createTime is null, the date step decides nothing and the IDs decide.
      if (e1.getCreateTime() != null) {
        int dateComp = 0;

        if (e2.getCreateTime() != null) {
          dateComp = e1.getCreateTime().compareTo(e2.getCreateTime());
        }

        if (dateComp != 0) {
          return dateComp;
        }
      }

      // If either ID is null, or either bean is not an EditableBean, the pair compares equal, and
      // a sorted set keeps only one of the two.
      if ((e1.getId() != null) && (e2.getId() != null)) {
        return e1.getId().compareTo(e2.getId());
      }
    }

    return 0;
  }

}
