/*
 * Renders one or more effective-dated version lists as text timelines, with one two-character
 * column for each monthly sample across the branch period. Each printer samples its version list
 * once, in the constructor, into a list of Slice columns. It then renders three lines: a top
 * border, a slice line followed by the key, the version count and an optional tag, and an optional
 * bottom border. The static toString overloads build one printer per version list and chain them,
 * so each row's top border is merged with the row above. Only the last row prints its bottom
 * border.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.effdate.EffDatedVersionList;
import com.elnovio.commons.entity.effdate.tl.EffDatedChangeType;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * Given an {@link EffDatedVersionList} object, produces a graphical representation of the slices.
 */
public class EffDatedBeanPrinter {

  /**
   * One Slice per sample date, in date order; when rows are stacked, the printer above must have
   * at least as many slices, because columns are matched by index.
   */
  private List<Slice> _slice;
  private IEntityPropertyInfo _prop;
  private EffDatedVersionListImpl _vl;
  private String _tag;

  /**
   * Prints out the bean
   */
  public static String toString(EffDated bean, IEntityPropertyInfo beanProp) {
    return toString(bean.getVersionList(), beanProp);
  }

  /**
   * Prints out the bean and its array properties
   */
  public static String toString(EffDated bean, IEntityPropertyInfo beanProp, IArrayPropertyInfo array, IEntityPropertyInfo arrayProp) {
    // The array members' version lists are printed as extra rows below the owning bean's row.
    List<EffDatedVersionList> vls = ((EffDatedVersionListImpl) bean.getVersionList()).getArray(array, false);
    List<EffDatedBeanPrinter> beanPrinters = new ArrayList<EffDatedBeanPrinter>();
    beanPrinters.add(new EffDatedBeanPrinter(bean.getVersionList(), beanProp));
    // Sorting with the shared comparator fixes the order in which the array member rows appear.
    Collections.sort(vls, EffDatedVersionListImpl.VERSION_LIST_COMPARATOR);
    for (EffDatedVersionList vl : vls) {
      EffDatedBeanPrinter beanPrinter = new EffDatedBeanPrinter((EffDatedVersionList) vl, arrayProp);
      // The tag is appended after the key on this row's slice line, for example "[name]" for an
      // array property called name.
      beanPrinter.setTag("[" + array.getName() + "]");
      beanPrinters.add(beanPrinter);
    }
    return toString(beanPrinters);
  }

  public static String toString(EffDatedVersionList vl, IEntityPropertyInfo prop) {
    return new EffDatedBeanPrinter(vl, prop).toString();
  }

  public static String toString(EffDatedBranch branch, IArrayPropertyInfo array, IEntityPropertyInfo arrayProp) {
    List<EffDatedVersionList> vls = ((EffDatedVersionListImpl) branch.getVersionList()).getArray(array, false);
    return toString(vls, arrayProp);
  }

  public static String toString(List<EffDatedVersionList> vls, IEntityPropertyInfo prop) {
    List<EffDatedBeanPrinter> beanPrinters = new ArrayList<EffDatedBeanPrinter>();
    for (EffDatedVersionList vl : vls) {
      beanPrinters.add(new EffDatedBeanPrinter(vl, prop));
    }
    return toString(beanPrinters);
  }

  /**
   * Each printer receives the previous one as "above", so adjacent rows share a single merged
   * border line; the last row is the only one that prints its bottom border.
   */
  private static String toString(List<EffDatedBeanPrinter> beanPrinters) {
    StringBuffer sb = new StringBuffer();
    EffDatedBeanPrinter above = null;
    for (int i = 0; i < beanPrinters.size(); i++) {
      EffDatedBeanPrinter beanPrinter = beanPrinters.get(i);
      sb.append(beanPrinter.toString(above, i == beanPrinters.size() - 1));
      above = beanPrinter;
    }
    return sb.toString();
  }

  /**
   * Samples the branch period month by month. With a period of Jan 1 to Mar 15, the loop adds Jan
   * 1, Feb 1 and Mar 1, and the final addSlice adds Apr 1. The last sample is therefore the first
   * monthly step not before the end, not the end itself. If the start is not before the end, only
   * one slice is added.
   */
  private EffDatedBeanPrinter(EffDatedVersionList vl, IEntityPropertyInfo prop) {
    _prop = prop;
    _vl = (EffDatedVersionListImpl) vl;
    _tag = null;

    _slice = new ArrayList<Slice>();
    EffDatedBeanProxy prev = null;
    EffDatedBranch branch = _vl.getBranch();
    Date d = branch.getPeriodStart();
    for (; d.before(branch.getPeriodEnd()); ) {
      prev = addSlice(d, prev);
      // Calendar month arithmetic clamps the day, so Jan 31 becomes Feb 28 or 29, and later steps
      // continue from that clamped day.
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
   * Adds the column for date d and returns the version found, which becomes prev for the next
   * call; a column is marked first when its version differs from the previous column's.
   */
  private EffDatedBeanProxy addSlice(Date d, EffDatedBeanProxy prev) {
    EffDatedBeanProxy next = (EffDatedBeanProxy) _vl.getVersionAsOf(d);

    // When both the previous and the current column are empty, a zero-width version effective
    // exactly at d is used, so that it still gets a column even though it covers no time.
    if (next == null && prev == null) {
      // Test for zero width bean
      for (Object b : _vl.getAllVersions(false)) {
        EffDatedBeanProxy zeroWidth = (EffDatedBeanProxy) b;
        if (zeroWidth.isZeroWidth() && zeroWidth.getEffectiveDate().equals(d)) {
          next = zeroWidth;
          break;
        }
      }
    }

    // ObjectUtils.equals treats two nulls as equal, so a run of empty columns is not marked as a
    // boundary at every sample.
    boolean first = !ObjectUtils.equals(prev, next);
    // An empty column that follows a zero-width version does not count as a new boundary.
    if (first && next == null && prev != null && prev.isZeroWidth()) {
      first = false;
    }
    _slice.add(new Slice(d, next, first, prev, _prop));
    return next;
  }

  public String toString() {
    return toString(null, true);
  }

  /**
   * The three lines are built in parallel, one column at a time, so that they stay aligned; above
   * may be null for the first or only row.
   */
  public String toString(EffDatedBeanPrinter above, boolean printBottom) {
    StringBuffer topBuf = new StringBuffer();
    StringBuffer sliceBuf = new StringBuffer();
    StringBuffer bottomBuf = new StringBuffer();
    for (int i = 0; i < _slice.size(); i++) {
      Slice slice = _slice.get(i);
      Border bottomBorder = slice.getBottomBorder();
      Border topBorder = slice.getTopBorder();
      if (above != null) {
        // Combine the top border of this bean with the top border of the bean above
        topBorder = topBorder.merge(above._slice.get(i).getTopBorder());
      }
      topBuf.append(topBorder.toString());
      sliceBuf.append(slice.toString());
      bottomBuf.append(bottomBorder.toString());
    }

    StringBuffer sb = new StringBuffer();
    sb.append(topBuf).append("\n");
    sliceBuf.append(" ");
    // The slice line ends with the root type's relative name and the fixed id value, for example
    // "Type:42", followed by the total version count in parentheses.
    sliceBuf.append(_vl.getKey().getFixedId().getType().getRelativeName()).append(":").append(_vl.getKey().getFixedId().getValue());
    sliceBuf.append(" ");
    sliceBuf.append("(").append(_vl.getAllVersions(false).size()).append(")");
    if (_tag != null) {
      sliceBuf.append(" ").append(_tag);
    }
    sliceBuf.append("\n");
    sb.append(sliceBuf);
    if (printBottom) {
      sb.append(bottomBuf).append("\n");
    }
    return sb.toString();
  }

  /**
   * One two-character segment of a horizontal border. The first character is "+" at a version
   * boundary, or "*" when that boundary is also special. Otherwise it is "-" over a non-zero-width
   * version and a blank over anything else. The second character is "-" or a blank.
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

    /**
     * Each flag is OR-ed, so a boundary, coverage or special mark from either row appears on the
     * shared line.
     */
    public Border merge(Border b) {
      return new Border(_divider || b._divider,
              _nonEmpty || b._nonEmpty,
              _special || b._special);
    }

    @Override
    public String toString() {
      String partOne;
      if (_divider) {
        partOne = _special ? DIVIDER_SPECIAL : DIVIDER;
      } else {
        if (_nonEmpty) {
          partOne = NON_EMPTY;
        } else {
          partOne = EMPTY;
        }
      }
      String partTwo;
      if (_nonEmpty) {
        partTwo = NON_EMPTY;
      } else {
        partTwo = EMPTY;
      }
      StringBuffer sb = new StringBuffer();
      sb.append(partOne);
      sb.append(partTwo);
      return sb.toString();
    }

  }

  /**
   * One column of a row: the version in effect at the sample date, the version of the preceding
   * column, and whether this column starts a new version.
   */
  private static class Slice {

    private static final String DIVIDER = "|";
    private static final String DIVIDER_REMOVED = ">";
    private static final String DIVIDER_SLICE = "]";
    private static final String DIVIDER_WINDOW = "[";
    private static final String DIVIDER_MERGE = ")";
    private static final String DIVIDER_SLICE_MERGE = "}";
    private static final String NON_EMPTY = " ";
    private static final String EMPTY = " ";

    private EffDatedBeanProxy _bean;
    private Date _sliceDate;
    private boolean _first;
    private EffDatedBeanProxy _previous;
    private IEntityPropertyInfo _prop;

    public Slice(Date sliceDate, EffDatedBeanProxy bean, boolean first, EffDatedBeanProxy previous, IEntityPropertyInfo prop) {
      _bean = bean;
      _sliceDate = sliceDate;
      _first = first;
      _previous = previous;
      _prop = prop;
    }

    public void setBean(EffDatedBeanProxy bean) {
      _bean = bean;
    }

    public void setFirst() {
      _first = true;
    }

    public void setPrevious(EffDated previous) {
      _previous = (EffDatedBeanProxy) previous;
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
      // The top border is special when the column has a version whose basedOn is null.
      return new Border(_first, isNonZeroWidth(), _bean != null && _bean.getBasedOnUntyped() == null);
    }

    public Date getSliceDate() {
      return _sliceDate;
    }

    /**
     * For a first column, the marker comes from the change type of the previous version, or of
     * this column's version when there is no previous. The second character is the first letter of
     * the printed property's value, for example "A" for "Active". Columns that do not start a
     * version are blank.
     */
    public String toString() {
      String partOne;
      String partTwo;
      if (_first) {
        // A plain "|" is used when coming from an empty column into an empty column or a
        // non-zero-width version.
        if (_previous == null && (_bean == null || !_bean.isZeroWidth())) {
          partOne = DIVIDER;
        } else {
          EffDatedBeanProxy compare;
          if (_previous != null) {
            compare = _previous;
          } else {
            compare = _bean;
          }
          // When a previous version exists, the marker describes the version that ends here, not
          // the one that starts.
          EffDatedChangeType changeType = compare.getChangeType();
          if (changeType == null || compare.getBasedOnUntyped() == null) {
            partOne = DIVIDER;
          } else {
            if (EffDatedChangeType.TC_SLICE.get().equals(changeType)) {
              if (compare.isTerminated()) {
                partOne = DIVIDER_REMOVED;
              } else {
                partOne = DIVIDER_SLICE;
              }
            } else if (EffDatedChangeType.TC_WINDOW.get().equals(changeType)) {
              partOne = DIVIDER_WINDOW;
            } else if (EffDatedChangeType.TC_MERGE.get().equals(changeType)) {
              partOne = DIVIDER_MERGE;
            } else if (EffDatedChangeType.TC_SLICE_MERGED.get().equals(changeType)) {
              if (compare.isTerminated()) {
                partOne = DIVIDER_REMOVED;
              } else {
                partOne = DIVIDER_SLICE_MERGE;
              }
            } else {
              partOne = DIVIDER;
            }
          }
        }
        if (isNonZeroWidth()) {
          if (_prop != null) {
            Object o = _bean.getFieldValue(_prop);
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
      StringBuffer sb = new StringBuffer();
      sb.append(partOne);
      sb.append(partTwo);
      return sb.toString();
    }

    private boolean isNonZeroWidth() {
      return _bean != null && !_bean.isZeroWidth();
    }

  }

}
