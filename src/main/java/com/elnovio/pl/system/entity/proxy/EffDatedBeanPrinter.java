/*
 * Each printer samples its version list at monthly dates into Slice cells, two characters per
 * date. The static toString overloads chain printers so each row's top border is merged with the
 * border of the row above, and only the last row prints its bottom border. A slice that starts a
 * new version gets a divider character chosen by the version's change type, followed by a label or
 * fill. Border draws the horizontal lines and Slice draws the row content.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.EffDatedBranch;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.effdate.EffDatedVersionList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

import typekey.EffDatedChangeType;

/**
 * Debugging aid that renders the versions of effective-dated beans as text, with one slice per month
 * across the branch period.
 */
public class EffDatedBeanPrinter {

  /**
   * One Slice per sampled date, in date order; toString(above, ...) reads the row above at the
   * same index, so that row needs at least as many slices.
   */
  private List<Slice> _slice;
  /**
   * The first character of this property's raw value labels the start of each version; when the
   * property is null, a plain fill is used.
   */
  private IEntityPropertyInfo _prop;
  private EffDatedVersionListImpl _vl;
  /**
   * Optional suffix printed after the row summary, such as "[arrayName]"; null prints nothing.
   */
  private String _tag;

  public static String toString(EffDated bean, IEntityPropertyInfo beanProp) {
    return toString(bean.getVersionListUntyped(), beanProp);
  }


  /**
   * Print a bean's versionlist and every version list in the given array.
   *
   * @param bean      the bean
   * @param beanProp  the property to characterize the fields of the bean
   * @param array     the array whose version lists are printed as well
   * @param arrayProp the property to characterize the fields of the array items
   * @return the rendered text
   */
  public static String toString(EffDated bean, IEntityPropertyInfo beanProp, IArrayPropertyInfo array, IEntityPropertyInfo arrayProp) {
    List<EffDatedVersionList> vls = ((EffDatedVersionListImpl) bean.getVersionListUntyped()).getArray(array, false);
    List<EffDatedBeanPrinter> beanPrinters = new ArrayList<EffDatedBeanPrinter>();
    beanPrinters.add(new EffDatedBeanPrinter(bean.getVersionListUntyped(), beanProp));
    // The owner bean's row comes first, followed by the array rows sorted with the version-list
    // comparator, each tagged with the array name.
    Collections.sort(vls, EffDatedVersionListImpl.VERSION_LIST_COMPARATOR);
    for (EffDatedVersionList vl : vls) {
      EffDatedBeanPrinter beanPrinter = new EffDatedBeanPrinter(vl, arrayProp);
      beanPrinter.setTag("[" + array.getName() + "]");
      beanPrinters.add(beanPrinter);
    }
    return toString(beanPrinters);
  }

  public static String toString(EffDatedVersionList vl, IEntityPropertyInfo beanProp) {
    return new EffDatedBeanPrinter(vl, beanProp).toString();
  }

  public static String toString(EffDatedBranch branch, IArrayPropertyInfo array, IEntityPropertyInfo arrayProp) {
    List<EffDatedVersionList> vls = ((EffDatedVersionListImpl) branch.getVersionListUntyped()).getArray(array, false);
    // Array rows are printed in the order getArray returns them, with no sorting and no tags.
    return toString(vls, arrayProp);
  }

  public static String toString(List<EffDatedVersionList> vls, IEntityPropertyInfo prop) {
    List<EffDatedBeanPrinter> beanPrinters = new ArrayList<EffDatedBeanPrinter>();
    for (EffDatedVersionList vl : vls) {
      beanPrinters.add(new EffDatedBeanPrinter(vl, prop));
    }
    return toString(beanPrinters);
  }

  private static String toString(List<EffDatedBeanPrinter> beanPrinters) {
    StringBuilder sb = new StringBuilder();
    EffDatedBeanPrinter above = null;
    // Each printer gets the previous one as the row above, so their shared border line is merged,
    // and only the final printer prints its bottom border; an empty list gives an empty string.
    for (int i = 0; i < beanPrinters.size(); i++) {
      EffDatedBeanPrinter beanPrinter = beanPrinters.get(i);
      sb.append(beanPrinter.toString(above, i == (beanPrinters.size() - 1)));
      above = beanPrinter;
    }
    return sb.toString();
  }

  private EffDatedBeanPrinter(EffDatedVersionList vl, IEntityPropertyInfo prop) {
    _prop = prop;
    _vl = (EffDatedVersionListImpl) vl;
    _tag = null;
    _slice = new ArrayList<Slice>();
    EffDatedBranch branch = _vl.getBranch();
    Date d = branch.getPeriodStart();
    EffDated prev = null;
    // Sampling advances one calendar month at a time while the date is before the period end, and
    // the call after the loop adds the first month date on or after the end. For example, a period
    // from Jan 1 to Apr 1 samples Jan 1, Feb 1, Mar 1, then Apr 1, giving four slices.
    while (d.before(branch.getPeriodEnd())) {
      prev = addSlice(d, prev);
      // Calendar.getInstance uses the default time zone and locale, so month steps follow that
      // calendar.
      Calendar c = Calendar.getInstance();
      c.setTime(d);
      c.add(Calendar.MONTH, 1);
      d = c.getTime();
    }
    addSlice(d, prev);
  }

  public void setTag(String tag) {
    _tag = tag;
  }

  /**
   * Returns the version found for d, which the constructor passes back in as prev for the next
   * sample.
   */
  private EffDated addSlice(Date d, EffDated prev) {
    EffDated next = _vl.getVersionAsOf(d);
    // The zero-width search runs only when neither this sample nor the previous one found a
    // version, and the first version whose effective date equals d exactly is used.
    if (next == null && prev == null) {
      // fall back to a zero-width version starting at this date
      for (Object aNext : _vl.getAllVersions(false)) {
        EffDated zeroWidth = (EffDated) aNext;
        if (InternalMethods.asEffDatedInternal(zeroWidth).isZeroWidth()) {
          if (zeroWidth.getEffectiveDate().equals(d)) {
            next = zeroWidth;
            break;
          }
        }
      }
    }
    // A slice starts a new version whenever its version differs from the previous sample's,
    // including a change from none to a version; for example, prev A and next B is first, while
    // prev A and next A is not.
    boolean first = !ObjectUtils.equals(prev, next);
    // Moving from a zero-width version to no version is not treated as a boundary, so no divider
    // is drawn after it.
    if (first && next == null && prev != null && InternalMethods.asEffDatedInternal(prev).isZeroWidth())
      first = false;

    _slice.add(new Slice(d, next, first, prev, _prop));
    return next;
  }

  public String toString() {
    return toString(null, true);
  }

  /**
   * Builds the top border line, the slice row followed by the fixed-id type name, id value and
   * version count, and the bottom border line when printBottom is set.
   */
  public String toString(EffDatedBeanPrinter above, boolean printBottom) {
    StringBuilder topBuf = new StringBuilder();
    StringBuilder sliceBuf = new StringBuilder();
    StringBuilder bottomBuf = new StringBuilder();
    for (int i = 0; i < _slice.size(); i++) {
      Slice slice = _slice.get(i);
      Border bottomBorder = slice.getBottomBorder();
      Border topBorder = slice.getTopBorder();
      if (above != null) {
        // Merging ORs the flags, so a divider or fill from either row appears on the shared line.
        topBorder = topBorder.merge(above._slice.get(i).getTopBorder());
      }
      topBuf.append(topBorder.toString());
      sliceBuf.append(slice.toString());
      bottomBuf.append(bottomBorder.toString());
    }
    StringBuilder sb = new StringBuilder();
    sb.append(topBuf).append("\n");

    sliceBuf.append(" ");
    sliceBuf.append(_vl.getKey().getFixedId().getType().getRelativeName()).append(":").append(_vl.getKey().getFixedId().getValue());
    sliceBuf.append(" ");
    // This is the count of all versions returned for false, not the number of slices.
    sliceBuf.append("(").append(_vl.getAllVersionsStream(false).count()).append(")");
    if (_tag != null)
      sliceBuf.append(" ").append(_tag);

    sliceBuf.append("\n");
    sb.append(sliceBuf);

    if (printBottom)
      sb.append(bottomBuf).append("\n");

    return sb.toString();
  }

  /**
   * One two-character cell of a border line: the first character is a divider, '*' when special
   * and '+' otherwise, or fill, and the second is fill when the slice holds a non-zero-width
   * version.
   */
  private static class Border {
    private static final String DIVIDER = "+";
    private static final String DIVIDER_SPECIAL = "*";
    private static final String NON_EMPTY = "-";
    private static final String EMPTY = " ";

    private boolean _divider;
    private boolean _nonEmpty;
    private boolean _special;

    public Border(boolean divider, boolean nonEmpty, boolean special) {
      _divider = divider;
      _nonEmpty = nonEmpty;
      _special = special;
    }

    public Border merge(Border b) {
      return new Border(_divider || b._divider, _nonEmpty || b._nonEmpty, _special || b._special);
    }

    /**
     * For example, a divider that is non-empty and special gives "*-", and an empty cell with no
     * divider gives two spaces.
     */
    public String toString() {
      String partOne;
      String partTwo;
      if (_divider) {
        partOne = _special ? DIVIDER_SPECIAL : DIVIDER;
      } else {
        partOne = (_nonEmpty ? NON_EMPTY : EMPTY);
      }
      partTwo = (_nonEmpty ? NON_EMPTY : EMPTY);

      return partOne + partTwo;
    }
  }

  /**
   * One two-character cell of a row for a sampled date: a divider and label when the cell starts a
   * version, and fill otherwise.
   */
  private static class Slice {
    // Divider characters
    private static final String DIVIDER = "|";
    private static final String DIVIDER_REMOVED = ">";
    private static final String DIVIDER_SLICE = "]";
    private static final String DIVIDER_WINDOW = "[";
    private static final String DIVIDER_MERGE = ")";
    private static final String DIVIDER_SLICE_MERGE = "}";

    // Fill characters
    private static final String NON_EMPTY = " ";
    /**
     * Both fill constants are a space, so only dividers and labels are visible inside a row.
     */
    private static final String EMPTY = " ";

    private EffDated _bean;
    private Date _sliceDate;
    private boolean _first;
    private EffDated _previous;
    private IEntityPropertyInfo _prop;

    public Slice(Date sliceDate, EffDated bean, boolean first, EffDated previous, IEntityPropertyInfo prop) {
      _bean = bean;
      _sliceDate = sliceDate;
      _first = first;
      _previous = previous;
      _prop = prop;
    }

    public void setBean(EffDated bean) {
      _bean = bean;
    }

    public void setFirst() {
      _first = true;
    }

    public void setPrevious(EffDated previous) {
      _previous = previous;
    }

    public void setProperty(IEntityPropertyInfo prop) {
      _prop = prop;
    }

    public EffDated getBean() {
      return _bean;
    }

    public Border getBottomBorder() {
      return new Border(_first, isNonZeroWidth(), false);
    }

    public Border getTopBorder() {
      // The top border is marked special when the slice's version has no based-on version.
      return new Border(_first, isNonZeroWidth(), _bean != null && _bean.getBasedOnUntyped() == null);
    }


    public Date getSliceDate() {
      return _sliceDate;
    }

    public String toString() {
      String partOne;
      String partTwo;
      if (_first) {
        // A plain '|' is drawn when nothing came before and the version is absent or not
        // zero-width; otherwise the character is taken from the previous version, or from this one
        // when there was none.
        if (_previous == null && (_bean == null || !InternalMethods.asEffDatedInternal(_bean).isZeroWidth())) {
          partOne = DIVIDER;
        } else {
          EffDated compare = _previous != null ? _previous : _bean;
          EffDatedChangeType changeType = compare.getChangeType();
          // Only a version with both a change type and a based-on version gets a change-type
          // character; a terminated slice or slice-merged version shows '>'.
          if (changeType != null && compare.getBasedOnUntyped() != null) {
            if (EffDatedChangeType.TC_SLICE.equals(changeType)) {
              if (InternalMethods.asEffDatedInternal(compare).isTerminated()) {
                partOne = DIVIDER_REMOVED;
              } else {
                partOne = DIVIDER_SLICE;
              }
            } else if (EffDatedChangeType.TC_WINDOW.equals(changeType)) {
              partOne = DIVIDER_WINDOW;
            } else if (EffDatedChangeType.TC_MERGE.equals(changeType)) {
              partOne = DIVIDER_MERGE;
            } else if (EffDatedChangeType.TC_SLICE_MERGED.equals(changeType)) {
              if (InternalMethods.asEffDatedInternal(compare).isTerminated()) {
                partOne = DIVIDER_REMOVED;
              } else {
                partOne = DIVIDER_SLICE_MERGE;
              }
            } else {
              partOne = DIVIDER;
            }
          } else {
            partOne = DIVIDER;
          }
        }
        // The label is the first character of the raw value's toString; for example, "Active"
        // shows 'A'. A null value or no property leaves a space.
        if (isNonZeroWidth()) {
          if (_prop != null) {
            Object o = InternalMethods.asEffDatedInternal(_bean).getRawFieldValue(_prop);
            if (o == null) {
              partTwo = EMPTY;
            } else {
              partTwo = o.toString().substring(0, 1);
            }
          } else {
            partTwo = NON_EMPTY;
          }
        } else {
          partTwo = EMPTY;
        }
      } else {
        if (isNonZeroWidth()) {
          partOne = NON_EMPTY;
          partTwo = NON_EMPTY;
        } else {
          partOne = EMPTY;
          partTwo = EMPTY;
        }

      }
      return partOne + partTwo;
    }

    /**
     * A slice with no version, or with a zero-width version, counts as empty.
     */
    private boolean isNonZeroWidth() {
      return _bean != null && !InternalMethods.asEffDatedInternal(_bean).isZeroWidth();
    }
  }
}
