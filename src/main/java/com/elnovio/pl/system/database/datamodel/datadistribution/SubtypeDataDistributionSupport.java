package com.elnovio.pl.system.database.datamodel.datadistribution;

import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationContext;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SubtypeDataDistributionSupport extends AbstractTableDataDistributionSupport {

  /**
   * Parallel lists: index i of _subtypeIDs is the typekey ID of _subtypes at index i. The chosen
   * type is always at index 0.
   */
  List<Integer> _subtypeIDs = new ArrayList<Integer>();
  List<IEntityType> _subtypes = new ArrayList<IEntityType>();
  IEntityType _type;

  public String getTypeName() {
    return _type.getRelativeName();
  }

  public List<IEntityType> getImmediateSubTypes() {
    return _type.getImmediateSubtypes();
  }

  public boolean isSubType() {
    return true;
  }

  /**
   * Constructor
   *
   * @param instrumentationContext context the table's queries are run through
   * @param table The  table
   * @param type  The subclass
   */
  public SubtypeDataDistributionSupport(InstrumentationContext instrumentationContext, AbstractTable table, IEntityType type) {
    super(instrumentationContext, table);
    _type = type;
    //add chosen subtype and all subtypes of it, if any.
    Integer id = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(SubtypeKeyUtil.getSubtypeKeyForSubType(type));
    _subtypeIDs.add(id);
    _subtypes.add(type);
    // Includes all descendants, not only immediate ones, so the filter matches rows of any deeper
    // subtype too.
    List<IEntityType> subtypes = type.getAllSubtypes();
    for (IEntityType subtype : subtypes) {
      Integer subtypeID = DatabaseDependencies.getTypeKeyIDResolver().getTypeKeyID(SubtypeKeyUtil.getSubtypeKeyForSubType(subtype));
      _subtypeIDs.add(subtypeID);
      _subtypes.add(subtype);
    }
  }

  /**
   * Gets the  based on my sql filter defined
   *
   * @return The row count
   */
  public int getRowCount() {
    // Passes null so the filter has no table prefix.
    return (int) getTable().getRowCount(getInstrumentationContext(), makeSQLFilter(null));
  }

  /**
   * Creates in clause of subtypes for the prepared statement.
   * Looking like : "subtype in (1, 2, 4)"
   *
   * @return The sql filter
   */
  String makeSQLFilter(String tablename) {
    // With null or empty input there is no prefix. Otherwise "t" gives "t.subtype in ( 1, 2, 4) ".
    if (tablename != null && tablename.length() != 0) {
      tablename += ".";
    } else {
      tablename = "";
    }
    StringBuffer sb = new StringBuffer(tablename + "subtype in ( ");
    // A DBTable stores numeric typekey IDs. A DBStagingTable stores quoted typekey names, such as
    // "subtype in ( 'A', 'B') ".
    if (getTable() instanceof DBTable) {
      sb.append(StringUtils.join(_subtypeIDs.iterator(), ", "));
    } else if (getTable() instanceof DBStagingTable) {
      boolean first = true;
      for (IEntityType subtype : _subtypes) {
        if (first) {
          first = false;
        } else {
          sb.append(", ");
        }
        sb.append("'").append(subtype.getSubtypeTypeKey().getName()).append("'");
      }
    }
    sb.append(") ");
    return sb.toString();
  }

  public boolean exists() {
    // Runs a count query on every call. Nothing is cached.
    return getRowCount() > 0;
  }

}
