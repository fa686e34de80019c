/*
 * Returns the group count distributions of a generic group distribution sorted by ascending group
 * size, working on the array obtained from the owner.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import entity.GenericGroupCountDataDist;
import entity.GenericGroupDataDist;

import java.util.Arrays;
import java.util.Comparator;

@SuppressWarnings("serial")
public class GenericGroupDataDistImpl extends AbstractKeyableBeanProxy implements GenericGroupDataDistInternalMethods {

    public GenericGroupDataDistImpl(GenericGroupDataDist owner)
    {
        super(owner);
    }

    protected GenericGroupDataDist getOwner()
    {
        return (GenericGroupDataDist) super.getOwner();
    }

    /**
     * @return ordered array of {@link GenericGroupCountDataDist GenericGroupCountDataDists} currently referenced by this GenericGroupDataDist
     */
    @SuppressWarnings("unchecked")
    public GenericGroupCountDataDist[] getGenericGroupCountDataDistsOrderedBySize() {
      GenericGroupCountDataDist[] vgcs = getOwner().getGenericGroupCountDataDists();
      // Sorts the owner's array in place by the natural order of group size, so sizes 3, 1, 2 come
      // back as 1, 2, 3; entries with equal sizes keep their relative order, because Arrays.sort
      // on objects is stable.
      Arrays.sort(vgcs, new Comparator() {
          public int compare(Object o1, Object o2) {
              return ((GenericGroupCountDataDist) o1).getGroupSize().compareTo(((GenericGroupCountDataDist) o2).getGroupSize());
          }});
      return vgcs; 
    }
}
