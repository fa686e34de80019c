/*
 * Adds sorted and query-backed views on top of the generated table distribution stub. Most methods
 * fetch one kind of child distribution array from a stub getter, sort it in place with an
 * anonymous comparator on one name or description property, and return that same array. Two
 * methods instead build a QueryImpl, narrow its primary table with restrictions and read the rows
 * through its DBQueryProcessor. One finds the tables whose parent is this table. The other finds
 * foreign keys in the same database that point at this table's name. The lookup by array name
 * scans linearly and ignores case.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.ArrayDataDist;
import com.elnovio.pl.system.database.AssignableForKeyDataDist;
import com.elnovio.pl.system.database.BlobColDataDist;
import com.elnovio.pl.system.database.BooleanColDataDist;
import com.elnovio.pl.system.database.ClobColDataDist;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.DateBinnedDataDist;
import com.elnovio.pl.system.database.ForKeyDataDist;
import com.elnovio.pl.system.database.GenericGroupDataDist;
import com.elnovio.pl.system.database.NullableColumnDataDist;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.database.TypeKeyDataDist;
import com.elnovio.pl.system.database.gen.TableDataDistStub;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.commons.collections.IteratorUtils;

public class TableDataDistImpl extends TableDataDistStub implements TableDataDist {
  @Override
  public ForKeyDataDist[] getForKeyDataDistsOrderedByName() {
    // Arrays.sort reorders the array the getter returned and the method returns that same
    // reference, not a new array; the ordered getters below follow the same pattern.
    ForKeyDataDist[] forKeyDataDists = getForKeyDataDists();
    Arrays.sort(forKeyDataDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        // The comparator is raw and casts, so an element that is not a ForKeyDataDist throws
        // ClassCastException, and a null name on the left-hand element throws
        // NullPointerException.
        return ((ForKeyDataDist) o1).getForeignKeyName().compareTo(((ForKeyDataDist) o2).getForeignKeyName());
      }
    });
    return forKeyDataDists;
  }

  @Override
  public AssignableForKeyDataDist[] getAssignableForKeyDataDistsOrderedByName() {
    AssignableForKeyDataDist[] assignableForKeyDataDists = getAssignableForKeyDataDists();
    Arrays.sort(assignableForKeyDataDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ((AssignableForKeyDataDist) o1).getAssignableForKeyName().compareTo(((AssignableForKeyDataDist) o2).getAssignableForKeyName());
      }
    });
    return assignableForKeyDataDists;
  }

  @Override
  public ClobColDataDist[] getClobColDataDistsOrderedByName() {
    ClobColDataDist[] clobColDataDists = getClobColDataDists();
    Arrays.sort(clobColDataDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ((ClobColDataDist) o1).getClobColName().compareTo(((ClobColDataDist) o2).getClobColName());
      }
    });
    return clobColDataDists;
  }

  @Override
  public BlobColDataDist[] getBlobColDataDistsOrderedByName() {
    BlobColDataDist[] blobColDataDists = getBlobColDataDists();
    Arrays.sort(blobColDataDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ((BlobColDataDist) o1).getBlobColName().compareTo(((BlobColDataDist) o2).getBlobColName());
      }
    });
    return blobColDataDists;
  }

  @Override
  public BooleanColDataDist[] getBooleanColDataDistsOrderedByName() {
    BooleanColDataDist[] booleanColDataDists = getBooleanColDataDists();
    Arrays.sort(booleanColDataDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ((BooleanColDataDist) o1).getBooleanColumnName().compareTo(((BooleanColDataDist) o2).getBooleanColumnName());
      }
    });
    return booleanColDataDists;
  }

  @Override
  public DateBinnedDataDist[] getDateBinnedDataDistsOrderedByValueColumnName() {
    // Unlike the other getters, this ordering keys on each distribution's value column name.
    DateBinnedDataDist[] dateBinnedDataDists = getDateBinnedDataDists();
    Arrays.sort(dateBinnedDataDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ((DateBinnedDataDist) o1).getValueColumnName().compareTo(((DateBinnedDataDist) o2).getValueColumnName());
      }
    });
    return dateBinnedDataDists;
  }

  @Override
  public NullableColumnDataDist[] getNullableColumnDataDistsOrderedByName() {
    NullableColumnDataDist[] nullableColumnDataDists = getNullableColumnDataDists();
    Arrays.sort(nullableColumnDataDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ((NullableColumnDataDist) o1).getNullableColName().compareTo(((NullableColumnDataDist) o2).getNullableColName());
      }
    });
    return nullableColumnDataDists;
  }

  @Override
  public GenericGroupDataDist[] getGenericGroupDataDistsOrderedByDescription() {
    // Sorted by description rather than by a name; equal descriptions keep their input order,
    // because Arrays.sort on objects is stable.
    GenericGroupDataDist[] valueGroupDists = getGenericGroupDataDists();
    Arrays.sort(valueGroupDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ((GenericGroupDataDist) o1).getDescription().compareTo(((GenericGroupDataDist) o2).getDescription());
      }
    });
    return valueGroupDists;
  }

  @Override
  public ArrayDataDist[] getArrayDataDistsOrderedByName() {
    ArrayDataDist[] arrayDataDists = getArrayDataDists();
    Arrays.sort(arrayDataDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ((ArrayDataDist) o1).getArrayName().compareTo(((ArrayDataDist) o2).getArrayName());
      }
    });
    return arrayDataDists;
  }

  @Override
  public ArrayDataDist getArrayDataDistByName(String arrayName){
    // Returns the first case-insensitive match in stub order, so names that differ only in case
    // resolve to whichever comes first. An empty array returns null without reading arrayName,
    // while a non-empty one with a null arrayName throws NullPointerException.
    ArrayDataDist[] arrayDataDists = getArrayDataDists();
    for(ArrayDataDist arrayDataDist : arrayDataDists){
      if(arrayName.equalsIgnoreCase(arrayDataDist.getArrayName())){
        return arrayDataDist;
      }
    }
    // A null result, not an exception, means that no array distribution has this name.
    return null;
  }

  @Override
  public TableDataDist[] getSubTypeDistributions() {
    // Find all sub-type distributions where this table is the parent table
    Query query = new QueryImpl<TableDataDist>(TableDataDist.TYPE.get());
    // Keeps only rows whose parent table distribution reference equals this object's ID, which are
    // the direct children of this table.
    query.getPrimaryTableObject().getRestriction().compareEquals(TableDataDist.PARENTTABLEDATADIST_PROP.get(), this.getID(), true);

    DBQueryProcessor qp = query.getProcessor();
    // IteratorUtils.toArray drains the iterator into an array whose component type is
    // TableDataDist, which is what makes the cast valid; no matches give a zero-length array.
    return (TableDataDist[]) IteratorUtils.toArray(qp.iterator(), TableDataDist.class);
  }

  @Override
  public TypeKeyDataDist[] getTypeKeyDataDistsOrderedByName() {
    TypeKeyDataDist[] typeKeyDataDists = getTypeKeyDataDists();
    Arrays.sort(typeKeyDataDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ((TypeKeyDataDist) o1).getTypeKeyName().compareTo(((TypeKeyDataDist) o2).getTypeKeyName());
      }
    });
    return typeKeyDataDists;
  }

  @Override
  public boolean isSubType() {
    // A table is a subtype exactly when it has a parent table distribution, the same link that
    // getSubTypeDistributions queries from the other side.
    return null != getParentTableDataDist();
  }

  @Override
  public ForKeyDataDist[] getReferencingForKeyDataDistsOrderedByName() {
    QueryImpl query = new QueryImpl<ForKeyDataDist>(ForKeyDataDist.TYPE.get());
    // Foreign keys are matched by the referenced table's name, not by ID, so the join below is
    // what limits the result to this table's database distribution.
    query.getPrimaryTableObject()
            .getRestriction().compareEquals(ForKeyDataDist.FOREIGNKEYTABLENAME_PROP.get(), getTableName(), false);
    // Joins each foreign key to its owning table distribution and requires that table to belong to
    // the same database distribution as this table.
    query.getPrimaryTableObject().join(ForKeyDataDist.TABLEDATADIST_PROP.get())
            .getRestriction().compareEquals(TableDataDist.DATABASEDATADIST_PROP.get(), getDatabaseDataDistID(), false);

    DBQueryProcessor qp = query.getProcessor();
    // Returns an empty array before any iterator or sizing is done.
    if (qp.isEmpty()) {
      return new ForKeyDataDist[0];
    }
    final Iterator it = qp.iterator();
    // The array is sized from getCount before iterating, so the loop relies on the iterator
    // yielding exactly that many rows.
    ForKeyDataDist[] forKeyDataDists = new ForKeyDataDist[qp.getCount()];
    int i = 0;
    while (it.hasNext()) {
      forKeyDataDists[i] = ((ForKeyDataDist) it.next());
      i++;
    }
    // Uses the same foreign-key-name ordering as getForKeyDataDistsOrderedByName, applied here to
    // the keys that reference this table.
    Arrays.sort(forKeyDataDists, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return ((ForKeyDataDist) o1).getForeignKeyName().compareTo(((ForKeyDataDist) o2).getForeignKeyName());
      }
    });
    return forKeyDataDists;
  }

}
