/*
 * Adds ordering, lookup and caching helpers to a table-level data distribution entity, which it
 * reaches through the owner returned by getOwner. Most methods fetch one child array from the
 * owner, sort it in place with a comparator on a single name or key field, and return that same
 * array. The subtype and referencing-key methods instead build queries over stored entities. Date
 * analysis row counts come from two lazily built caches held on this proxy: a column-name index,
 * and a per-column map by year-month string that getNumRowsFromDateAnalysis fills on demand from
 * that index.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ArrayDataDist;
import entity.AssignableForKeyDataDist;
import entity.BlobColDataDist;
import entity.BooleanColDataDist;
import entity.ClobColDataDist;
import entity.DateAnalysisDataDist;
import entity.DateBinnedDataDist;
import entity.ForKeyDataDist;
import entity.GenericGroupDataDist;
import entity.HourAnalysisDataDist;
import entity.NullableColumnDataDist;
import entity.TableDataDist;
import entity.TypeKeyDataDist;

import org.apache.commons.collections.IteratorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("serial")
public class TableDataDistImpl extends AbstractKeyableBeanProxy implements TableDataDistInternalMethods {

    public TableDataDistImpl(TableDataDist owner)
    {
        super(owner);
    }

    /**
     * Narrows the wrapped entity to TableDataDist; every helper below reads the child arrays and
     * properties through it.
     */
    protected TableDataDist getOwner()
    {
        return (TableDataDist) super.getOwner();
    }

    /**
     * @return ordered array of {@link ForKeyDataDist ForKeyDataDists} currently referenced by this TableDataDist
     */
    @SuppressWarnings("unchecked")
    public ForKeyDataDist[] getForKeyDataDistsOrderedByName() {
      // Sorts the owner's array in place by foreign key name using case-sensitive
      // String.compareTo, so names starting with uppercase letters come before lowercase ones, and
      // returns that same array.
      ForKeyDataDist[] forKeyDataDists = getOwner().getForKeyDataDists();
      Arrays.sort(forKeyDataDists, new Comparator()
      {
         public int compare(Object o1, Object o2)
         {
           return ((ForKeyDataDist) o1).getForeignKeyName().compareTo(((ForKeyDataDist) o2).getForeignKeyName());
         }});
      return forKeyDataDists; 
    }
    
    /**
     * @return ordered array of {@link AssignableForKeyDataDist AssignableForKeyDataDists} currently referenced by this TableDataDist
     */
    @SuppressWarnings("unchecked")
    public AssignableForKeyDataDist[] getAssignableForKeyDataDistsOrderedByName()
    {
        // Same in-place pattern as the foreign key sort, keyed on the assignable foreign key name.
        AssignableForKeyDataDist assignableForKeyDataDists[] = getOwner().getAssignableForKeyDataDists();
        Arrays.sort(assignableForKeyDataDists, new Comparator()
        {

            public int compare(Object o1, Object o2)
            {
                return ((AssignableForKeyDataDist)o1).getAssignableForKeyName().compareTo(((AssignableForKeyDataDist)o2).getAssignableForKeyName());
            }

        });
        return assignableForKeyDataDists;
    }

    /**
     * @return ordered array of {@link ClobColDataDist ClobColDataDists} currently referenced by this TableDataDist
     */
    @SuppressWarnings("unchecked")
    public ClobColDataDist[] getClobColDataDistsOrderedByName() {
      // Same in-place pattern, keyed on the clob column name.
      ClobColDataDist[] clobColDataDists = getOwner().getClobColDataDists();
      Arrays.sort(clobColDataDists, new Comparator()
      {
         public int compare(Object o1, Object o2)
         {
           return ((ClobColDataDist) o1).getClobColName().compareTo(((ClobColDataDist) o2).getClobColName());
         }});
      return clobColDataDists;
    }
    
    /**
     * @return ordered array of {@link BlobColDataDist BlobColDataDists} currently referenced by this TableDataDist
     */
    @SuppressWarnings("unchecked")
    public BlobColDataDist[] getBlobColDataDistsOrderedByName() {
      // Same in-place pattern, keyed on the blob column name.
      BlobColDataDist[] blobColDataDists = getOwner().getBlobColDataDists();
      Arrays.sort(blobColDataDists, new Comparator()
      {
         public int compare(Object o1, Object o2)
         {
           return ((BlobColDataDist) o1).getBlobColName().compareTo(((BlobColDataDist) o2).getBlobColName());
         }});
      return blobColDataDists;
    }

    /**
     * @return ordered array of {@link BooleanColDataDist BooleanColDataDists} currently referenced by this TableDataDist
     */
    @SuppressWarnings("unchecked")
    public BooleanColDataDist[] getBooleanColDataDistsOrderedByName() {
      // Same in-place pattern, keyed on the boolean column name.
      BooleanColDataDist[] booleanColDataDists = getOwner().getBooleanColDataDists();
      Arrays.sort(booleanColDataDists, new Comparator()
      {
         public int compare(Object o1, Object o2)
         {
           return ((BooleanColDataDist) o1).getBooleanColumnName().compareTo(((BooleanColDataDist) o2).getBooleanColumnName());
         }});
      return booleanColDataDists;
    }
    
    /**
     * @return ordered array of {@link DateBinnedDataDist DateBinnedDataDists} currently referenced by this TableDataDist
     */
    @SuppressWarnings("unchecked")
    public DateBinnedDataDist[] getDateBinnedDataDistsOrderedByValueColumnName() {
      // Ordered by the value column each date-binned distribution covers, not by any bin
      // boundaries.
      DateBinnedDataDist[] dateBinnedDataDists = getOwner().getDateBinnedDataDists();
      Arrays.sort(dateBinnedDataDists, new Comparator()
      {
         public int compare(Object o1, Object o2)
         {
           return ((DateBinnedDataDist) o1).getValueColumnName().compareTo(((DateBinnedDataDist) o2).getValueColumnName());
         }});
      return dateBinnedDataDists;
    }

    /**
     * @return ordered array of {@link NullableColumnDataDist NullableColumnDataDists} currently referenced by this TableDataDist
     */
    @SuppressWarnings("unchecked")
    public NullableColumnDataDist[] getNullableColumnDataDistsOrderedByName() {
      // Same in-place pattern, keyed on the nullable column name.
      NullableColumnDataDist[] nullableColumnDataDists = getOwner().getNullableColumnDataDists();
      Arrays.sort(nullableColumnDataDists, new Comparator()
      {
        public int compare(Object o1, Object o2)
         {
           return ((NullableColumnDataDist) o1).getNullableColName().compareTo(((NullableColumnDataDist) o2).getNullableColName());
         }});
      return nullableColumnDataDists;
    }
    
    /**
     * @return ordered array of {@link GenericGroupDataDist GenericGroupDataDists} currently referenced by this TableDataDist
     */
    @SuppressWarnings("unchecked")
    public GenericGroupDataDist[] getGenericGroupDataDistsOrderedByDescription() {
      // Ordered by the free-text description rather than by a column name, still compared
      // case-sensitively.
      GenericGroupDataDist[] valueGroupDists = getOwner().getGenericGroupDataDists();
      Arrays.sort(valueGroupDists, new Comparator() {
          public int compare(Object o1, Object o2) {
            return ((GenericGroupDataDist) o1).getDescription().compareTo(((GenericGroupDataDist) o2).getDescription());
          }});
      return valueGroupDists;
    }

    /**
     * @return ordered array of {@link ArrayDataDist ArrayDataDists} currently referenced by this TableDataDist
     */
    @SuppressWarnings("unchecked")
    public ArrayDataDist[] getArrayDataDistsOrderedByName() {
      // Same in-place pattern, keyed on the array name; getArrayDataDistByName below compares that
      // name differently.
      ArrayDataDist[] arrayDataDists = getOwner().getArrayDataDists();
      Arrays.sort(arrayDataDists, new Comparator()
      {
        public int compare(Object o1, Object o2)
         {
           return ((ArrayDataDist) o1).getArrayName().compareTo(((ArrayDataDist) o2).getArrayName());
         }});
      return arrayDataDists;
    }
    
    /**
     * @return the {@link ArrayDataDist ArrayDataDist} for the input array name
     */
    public ArrayDataDist getArrayDataDistByName(String arrayName) {
      // Scans the owner's unsorted array linearly and matches names ignoring case, so ABC finds
      // abc; arrayName must be non-null because equalsIgnoreCase is called on it. It returns the
      // first match, or null when nothing matches.
      ArrayDataDist[] arrayDataDists = getOwner().getArrayDataDists();
      for (ArrayDataDist arrayDataDist : arrayDataDists) {
        if (arrayName.equalsIgnoreCase(arrayDataDist.getArrayName())) {
          return arrayDataDist;
        }
      }
      return null;
    }
    
    /**
     * @return the TableDataDists for the subtypes of this type
     */
    public TableDataDist[] getSubTypeDistributions() {
      // Queries every stored TableDataDist whose parent property equals this owner's ID, so only
      // direct children are found; results arrive unsorted, in the query iterator's order.
      Query query = new QueryImpl<>(TableDataDist.TYPE.get());
      query.getPrimaryTableObject().getRestriction().compareEquals(
          TableDataDist.PARENTTABLEDATADIST_PROP.get(), getOwner().getID(), true); 
      return (TableDataDist[]) IteratorUtils.toArray(query.getProcessor().iterator(), TableDataDist.class );
    }
    
    /**
     * Adds all subtype distributions on this entity to the input collection
     * This will recurse to subtypes of subtypes and so on
     * 
     * @param allSubtypeDistributions the collection to put all the subtype distributions on
     *        This must be initialized by the caller
     */
    public void addAllSubTypeDistributions(Collection<TableDataDist> allSubtypeDistributions) {
      // Works depth-first and adds each child before that child's own subtypes: for A with
      // children B and C, where B has child D, the collection receives B, D, C. Each level runs
      // one query through getSubTypeDistributions.
      for (TableDataDist tableDataDist : getSubTypeDistributions()) {
        allSubtypeDistributions.add(tableDataDist);
        tableDataDist.addAllSubTypeDistributions(allSubtypeDistributions);
      }
    }
    
    /**
     * @return ordered array of {@link TypeKeyDataDist TypeKeyDataDists} currently referenced by this TableDataDist
     */
    @SuppressWarnings("unchecked")
    public TypeKeyDataDist[] getTypeKeyDataDistsOrderedByName() {
      TypeKeyDataDist[] typeKeyDataDists = getOwner().getTypeKeyDataDists();
      Arrays.sort(typeKeyDataDists, new Comparator() {
        public int compare(Object o1, Object o2) {
          return ((TypeKeyDataDist) o1).getTypeKeyName().compareTo(((TypeKeyDataDist) o2).getTypeKeyName());
        }
      });
      return  typeKeyDataDists;
    }
    
    /**
     * This indicates if this table data dist is a data distribution on a sub table
     * 
     * @return true if this table is a sub type
     */
    public boolean isSubType() {
      // True exactly when the owner holds a parent distribution, which is the same link
      // getSubTypeDistributions uses to find children.
      return null != getOwner().getParentTableDataDist();
    }

    public ForKeyDataDist[] getReferencingForKeyDataDistsOrderedByName() {
      // Selects foreign key distributions whose target table name equals this table's name, and
      // through the join keeps only those whose own table distribution belongs to the same
      // database distribution as this one.
      QueryImpl query = new QueryImpl(ForKeyDataDist.TYPE.get());
      query.getPrimaryTableObject().getRestriction().compareEquals(ForKeyDataDist.FOREIGNKEYTABLENAME_PROP.get(), getOwner().getTableName(), false);
      query.getPrimaryTableObject().join(ForKeyDataDist.TABLEDATADIST_PROP.get()).getRestriction().compareEquals(TableDataDist.DATABASEDATADIST_PROP.get(), InternalMethods.asTableDataDistInternal(getOwner()).getDatabaseDataDistID(), false);
      DBQueryProcessor qp = query.getProcessor();
      // Returns an empty array early, so the count and the iteration are skipped when nothing
      // references this table.
      if (qp.isEmpty()) {
        return new ForKeyDataDist[0];
      }
      Iterator it = qp.iterator();
      // The array is sized from getCount and then filled from the iterator, so both must cover the
      // same rows.
      ForKeyDataDist[] forKeyDataDists = new ForKeyDataDist[qp.getCount()];
      int i = 0;
      while (it.hasNext()) {
        ForKeyDataDist forKeyDataDist = (ForKeyDataDist) it.next();
        forKeyDataDists[i] = forKeyDataDist;
        i++;        
      }

      // Sorted by the referencing key's foreign key name, the same order that
      // getForKeyDataDistsOrderedByName uses.
      Arrays.sort(forKeyDataDists, new Comparator()
      {
         public int compare(Object o1, Object o2)
         {
           return ((ForKeyDataDist) o1).getForeignKeyName().compareTo(((ForKeyDataDist) o2).getForeignKeyName());
         }});
      return forKeyDataDists;
    }

    /**
     * Returns an array of DateAnalysisDataDists ordered by year and month.
     */
    public DateAnalysisDataDist[] getDateAnalysisDataDistsOrderedByYearAndMonth()
    {
        DateAnalysisDataDist dists[] = getOwner().getDateAnalysisDataDists();
        Arrays.sort(dists, new Comparator()
        {

            public int compare(Object o1, Object o2)
            {
                DateAnalysisDataDist dist1 = (DateAnalysisDataDist)o1;
                DateAnalysisDataDist dist2 = (DateAnalysisDataDist)o2;
                // Years are compared by int value and only ties fall through to the month: year 5
                // month 12 sorts before year 6 month 1.
                if(dist1.getyr().intValue() < dist2.getyr().intValue())
                    return -1;
                if(dist1.getyr().intValue() > dist2.getyr().intValue())
                    return 1;
                else
                    return dist1.getmnth().compareTo(dist2.getmnth());
            }
        });
        return dists;
    }

    /**
     * Lazily built index of the owner's date analysis distributions keyed by datetime column name.
     * The TreeMap keeps column names in sorted order, and each list keeps the owner's array order.
     * The index is built once per proxy and is not refreshed afterward.
     */
    private TreeMap<String,List<DateAnalysisDataDist>> _dateAnalysisDataDistsByColumnName;

    public TreeMap<String,List<DateAnalysisDataDist>> getDateAnalysisDataDistsByColumnName() {
      if (_dateAnalysisDataDistsByColumnName != null) {
        return _dateAnalysisDataDistsByColumnName;
      }
      // Each distribution is appended to the list for its column, and the list is created the
      // first time that column name appears.
      _dateAnalysisDataDistsByColumnName = new TreeMap<String,List<DateAnalysisDataDist>>();
      for (DateAnalysisDataDist dadd : getOwner().getDateAnalysisDataDists()) {
        List<DateAnalysisDataDist> dadds = _dateAnalysisDataDistsByColumnName.get(dadd.getDatetimeColumnName());
        if (dadds == null) {
          dadds = new ArrayList<DateAnalysisDataDist>();
          _dateAnalysisDataDistsByColumnName.put(dadd.getDatetimeColumnName(), dadds);
        }
        dadds.add(dadd);
      }
      return _dateAnalysisDataDistsByColumnName;
    }

    /**
     * Two-level cache keyed first by datetime column name, then by the year-month string from
     * getYearMonthString. A column gets an entry the first time it is requested, even when it has
     * no distributions.
     */
    private Map<String,Map<String,DateAnalysisDataDist>> _dateAnalysisDataDistsByColumnNameAndYearMonth;

    /**
     * Returns the getNumNonNullNonLoadableDates value for one column and year-month, or 0 when
     * either is unknown. yearMonthString must follow the getYearMonthString form, year then
     * underscore then two-digit month such as Y_03, or it never matches.
     */
    public Long getNumRowsFromDateAnalysis(String columnName, String yearMonthString) {
      // The first call creates the outer map; after that, both branches populate only the
      // requested column, so other columns are loaded only when asked for.
      if (_dateAnalysisDataDistsByColumnNameAndYearMonth == null) {
        _dateAnalysisDataDistsByColumnNameAndYearMonth = new HashMap<String,Map<String,DateAnalysisDataDist>>();
        populateDateAnalysisDataDistsForColumnName(columnName);
      } else if (!_dateAnalysisDataDistsByColumnNameAndYearMonth.containsKey(columnName)) {
        populateDateAnalysisDataDistsForColumnName(columnName);
      }
      Map<String,DateAnalysisDataDist> dateAnalysisDataDistMapsByYearMonth = _dateAnalysisDataDistsByColumnNameAndYearMonth.get(columnName);
      // A missing column map or a missing year-month both yield 0L rather than null.
      if (dateAnalysisDataDistMapsByYearMonth == null || dateAnalysisDataDistMapsByYearMonth.get(yearMonthString) == null) {
        return 0L;
      } else {
        return (dateAnalysisDataDistMapsByYearMonth.get(yearMonthString).getNumNonNullNonLoadableDates());        
      }
    }

    /**
     * Registers the column's map before filling it, so a column with no distributions still caches
     * an empty map and is not loaded again. If two distributions share a year-month string, the
     * later one in list order replaces the earlier.
     */
    private void populateDateAnalysisDataDistsForColumnName(String columnName) {
      Map<String,DateAnalysisDataDist> dateAnalysisDataDistByYearMonth = new HashMap<String,DateAnalysisDataDist>();
      _dateAnalysisDataDistsByColumnNameAndYearMonth.put(columnName, dateAnalysisDataDistByYearMonth);
      List<DateAnalysisDataDist> dateAnalysisDataDists = getOwner().getDateAnalysisDataDistsByColumnName().get(columnName);
      if (dateAnalysisDataDists != null) {
        for (DateAnalysisDataDist dateAnalysisDataDist : dateAnalysisDataDists) {
          dateAnalysisDataDistByYearMonth.put(dateAnalysisDataDist.getYearMonthString(), dateAnalysisDataDist);
        }
      }
    }

    /**
     * Returns an array of HourAnalysisDataDists ordered by year and month.
     */
    public HourAnalysisDataDist[] getHourAnalysisDataDistsOrderedByYearAndMonth()
    {
        HourAnalysisDataDist dists[] = getOwner().getHourAnalysisDataDists();
        // Uses the same year-then-month ordering as the date analysis sort, applied in place to
        // the owner's hour analysis array.
        Arrays.sort(dists, new Comparator()
        {

            public int compare(Object o1, Object o2)
            {
                HourAnalysisDataDist dist1 = (HourAnalysisDataDist)o1;
                HourAnalysisDataDist dist2 = (HourAnalysisDataDist)o2;
                if(dist1.getyr().intValue() < dist2.getyr().intValue())
                    return -1;
                if(dist1.getyr().intValue() > dist2.getyr().intValue())
                    return 1;
                else
                    return dist1.getmnth().compareTo(dist2.getmnth());
            }
        });
        return dists;
    }

}
