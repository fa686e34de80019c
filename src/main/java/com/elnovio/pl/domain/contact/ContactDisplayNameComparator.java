package com.elnovio.pl.domain.contact;

import entity.Editable;

import gw.pl.persistence.core.Bean;

import java.util.Comparator;

/**
 * Ensures a uniform sorting order: beans are ordered by their natural order,
 * then by create time, then by ID.
 */
public class ContactDisplayNameComparator  implements Comparator
{
  public int compare( Object o1, Object o2 )
  {
    Bean b1 = ( Bean )o1;
    Bean b2 = ( Bean )o2;
    int strComp = b1.compareTo( b2 );
    if ( strComp != 0 )
      return strComp;
    if ( b1 instanceof Editable && b2 instanceof Editable )
    {
      Editable e1 = ( Editable )b1;
      Editable e2 = ( Editable )b2;
      // A null create time on the first bean skips the time step and falls through to the ID
      // comparison.
      if ( e1.getCreateTime() != null )
      {
        int dateComp = 0;
        if ( e2.getCreateTime() != null )
          dateComp = e1.getCreateTime().compareTo( e2.getCreateTime() );
        if ( dateComp != 0 )
          return dateComp;
      }
      if ( e1.getID() != null && e2.getID() != null )
        return e1.getID().compareTo( e2.getID() );
    }
    // Beans that are not both Editable, or that lack IDs, compare equal once their natural order
    // ties.
    return 0; 
  }
}
