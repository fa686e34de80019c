/*
 * Groups effective date ranges by a bean's fixed ID and returns the first stored range that a new
 * bean's range overlaps; a bean that overlaps nothing has its range stored for later checks.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.system.util.DateRange;

import entity.EffDated;

import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverlapDetector
{
  private Map<Key,List<DateRange>> _fixedRanges = new HashMap<Key,List<DateRange>>();
  private boolean _readOnly;

  public OverlapDetector(boolean readOnly) {
    _readOnly = readOnly;
  }

  public boolean hasOverlap( EffDated bean)
  {
    return getOverlap( bean) != null;
  }

  public DateRange getOverlap( EffDated bean)
  {
    // In read-only mode, beans with changed local fields are neither checked nor stored, so they
    // get null.
    if (!_readOnly || !((EffDatedBeanProxy)bean).isAnyLocalFieldChanged()) {
      List<DateRange> ranges = _fixedRanges.get(bean.getFixedId());
      if (ranges == null)
      {
        ranges = new ArrayList<DateRange>();
        _fixedRanges.put(bean.getFixedId(), ranges);
      }

      DateRange range = ((EffDatedBeanProxy) bean).getEffectiveRange();
      for (DateRange existingRange : ranges)
      {
        if (range.overlaps(existingRange))
        {
          return existingRange;
        }
      }
      ranges.add(range);
    }
    return null;
  }
}
