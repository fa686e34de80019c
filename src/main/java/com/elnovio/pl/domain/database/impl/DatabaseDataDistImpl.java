/*
 * Provides lookups and name-ordered subsets of the table data distributions held by the wrapped
 * DatabaseDataDist, computing each one on first use and keeping it in an instance field. The full
 * array sorted by table name is the base that every subset filters, so the subsets keep name
 * order. The two maps are built separately from the owner's unsorted array. No method here clears
 * the cached fields, so each result reflects the owner's tables as they were when first computed.
 */
package com.elnovio.pl.domain.database.impl;

import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.DatabaseDataDist;
import entity.TableDataDist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseDataDistImpl extends AbstractKeyableBeanProxy implements DatabaseDataDistInternalMethods {

  public DatabaseDataDistImpl(DatabaseDataDist owner) {
    super(owner);
  }

  @Override
  protected DatabaseDataDist getOwner() {
    return (DatabaseDataDist) super.getOwner();
  }

  ///////////////////////////////////////////////////////////////////////////
  //  DatabaseDataDistImpl implementation
  ///////////////////////////////////////////////////////////////////////////

  private Map _dataDistsByName = null;
  /**
   * Keyed by table name followed directly by entity name.
   */
  private Map _dataDistsByNameAndEntity = null;
  private TableDataDist[] _dataDistsOrderedByName = null;
  private TableDataDist[] _typeListDataDistsOrderedByName = null;
  private TableDataDist[] _stagingTableDataDistsOrderedByName = null;
  private TableDataDist[] _userTableDataDistsOrderedByName = null;
  private TableDataDist[] _adminPlatformTableDataDistsOrderedByName = null;
  /**
   * Holds the non-subtype tables in name order.
   */
  private TableDataDist[] _parentDataDistsByName = null;

  public TableDataDist[] getTableDataDistsOrderedByName() {

    if (_dataDistsOrderedByName == null) {

      // The owner's returned array is itself sorted and cached, and callers get that cached array
      // object, so changing its contents changes what later calls see.
      _dataDistsOrderedByName = this.getOwner().getTableDataDists();
      Arrays.sort( _dataDistsOrderedByName, new Comparator(){

              public int compare(Object o1, Object o2) {
                // Uses plain String.compareTo, so ordering is case-sensitive: a name starting with
                // 'Z' sorts before one starting with 'a'.
                return ((TableDataDist)o1).getTableName().compareTo(((TableDataDist)o2).getTableName());
              }});
    }

    return _dataDistsOrderedByName;
  }

  public TableDataDist[] getParentDataDistsOrderedByName() {
    if (_parentDataDistsByName == null) {
      List userTables = new ArrayList();
      // Going through the sorted getter rather than the owner builds that cache first if needed
      // and gives the subset its name order.
      TableDataDist[] dataDists = getTableDataDistsOrderedByName();
      for (int i = 0; i < dataDists.length; i++) {
        TableDataDist dataDist = dataDists[i];
        if (!InternalMethods.asTableDataDistInternal(dataDist).isSubType()) {
          userTables.add(dataDist);
        }
      }
      // Cached even when empty: an empty array is not null, so the filtering loop does not run
      // again on later calls.
      _parentDataDistsByName = (TableDataDist[]) userTables.toArray(new TableDataDist[userTables.size()]);
    }
    return _parentDataDistsByName;
  }

  public TableDataDist[] getUserTableDataDistsOrderedByName() {

    if (_userTableDataDistsOrderedByName == null) {

      List userTables = new ArrayList();
      TableDataDist[] dataDists = getTableDataDistsOrderedByName();
      for(int i = 0; i < dataDists.length; i++){
         TableDataDist dataDist = dataDists[i];
         // A table flagged as either admin or platform is left out here and lands in the
         // admin/platform list instead; the two lists together hold every table exactly once.
         if(!dataDist.isAdminTable() && !dataDist.isPlatformTable()){
          userTables.add(dataDist);
         }
      }
      _userTableDataDistsOrderedByName = (TableDataDist[]) userTables.toArray(new TableDataDist[userTables.size()]);
    }

    return _userTableDataDistsOrderedByName;
  }  

  public TableDataDist[] getAdminPlatformTableDataDistsOrderedByName() {
    if (_adminPlatformTableDataDistsOrderedByName == null) {

      List adminPlatformTables = new ArrayList();
      TableDataDist[] dataDists = getTableDataDistsOrderedByName();
      for(int i = 0; i < dataDists.length; i++){
         TableDataDist dataDist = dataDists[i];
         if(dataDist.isAdminTable() || dataDist.isPlatformTable()){
          adminPlatformTables.add(dataDist);
         }
      }
      _adminPlatformTableDataDistsOrderedByName = (TableDataDist[]) adminPlatformTables.toArray(new TableDataDist[adminPlatformTables.size()]);
    }

    return _adminPlatformTableDataDistsOrderedByName;
  }

  public TableDataDist getTableDataDistByName(String tableName) {
    // We'll assume root entities here and ignore potential subtypes of the same table
    if(null == _dataDistsByName){
      _dataDistsByName = new HashMap();
      TableDataDist[] dataDists = this.getOwner().getTableDataDists();
      for (int i = 0; i < dataDists.length ; i++) {
        TableDataDist dataDist = dataDists[i];
        if (!InternalMethods.asTableDataDistInternal(dataDist).isSubType()) {
          _dataDistsByName.put(dataDist.getTableName(), dataDist);
        }
      }
    }

    // Plain HashMap lookup; unlike the ordered arrays, this path never triggers the sort.
    return (TableDataDist) _dataDistsByName.get(tableName);

  }

  public TableDataDist getTableDataDistByNameAndEntity(String tableName, String entityName) {

    if(null == _dataDistsByNameAndEntity){
      _dataDistsByNameAndEntity = new HashMap();
      TableDataDist[] dataDists = this.getOwner().getTableDataDists();
      for (int i = 0; i < dataDists.length ; i++) {
        TableDataDist dataDist = dataDists[i];
        // The key is the plain concatenation, so table T with entity E is stored under TE;
        // subtypes are included here, unlike in the name-only map.
        _dataDistsByNameAndEntity.put(dataDist.getTableName() + dataDist.getEntityName(), dataDist);
      }
    }

    return (TableDataDist) _dataDistsByNameAndEntity.get(tableName + entityName);

  }

  /**
   * Returns all TableDataDist(s) for which isTypeListTableDist() is true
   */
  public TableDataDist[] getTypeListDataDistsOrderedByName() {

    if (_typeListDataDistsOrderedByName == null) {
      TableDataDist[] tableDataDistsOrderedByName = getTableDataDistsOrderedByName();
      List tlList = new ArrayList();
      for (int i = 0; i < tableDataDistsOrderedByName.length; i++) {
        TableDataDist tableDataDist = tableDataDistsOrderedByName[i];
        if (tableDataDist.isTypeListTableDist()) {
          tlList.add(tableDataDist);
        }
      }
      _typeListDataDistsOrderedByName = (TableDataDist[]) tlList.toArray(new TableDataDist[tlList.size()]);
    }
    return _typeListDataDistsOrderedByName;
  }

  /**
   * Returns all TableDataDist(s) for which  isStagingTableDist() is true
   */
  public TableDataDist[] getStagingTableDataDistsOrderedByName() {

    if (_stagingTableDataDistsOrderedByName == null) {
      TableDataDist[] tableDataDistsOrderedByName = getTableDataDistsOrderedByName();
      List stagingTables = new ArrayList();
      for (int i = 0; i < tableDataDistsOrderedByName.length; i++) {
        TableDataDist tableDataDist = tableDataDistsOrderedByName[i];
        if (tableDataDist.isStagingTableDist()) {
          stagingTables.add(tableDataDist);
        }
      }
      _stagingTableDataDistsOrderedByName = (TableDataDist[]) stagingTables.toArray(new TableDataDist[stagingTables.size()]);
    }
    return _stagingTableDataDistsOrderedByName;
  }
}
