/*
 * Carries the inputs for one date-binned data distribution request: a main column, the source date
 * columns, an initial bin width in days, the bins themselves, the distribution type, an extra
 * column name, an optional description override and the date bin data type. Every field is set
 * once by the constructor and only read afterwards through getters; there are no setters.
 */
package com.elnovio.pl.system.database.datamodel.datadistribution;

import com.elnovio.pl.system.database.DateBinDataType;
import com.elnovio.pl.system.database.datadistribution.DateBin;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.typelist.tl.DataDistributionType;

import java.util.List;

public class DateBinnedDDRequest {
  private DBColumn _mainColumn;
  private List<SourceColumn> _dateColumns;
  private int _initBinDays;
  private DateBin[] _dateBins;
  private DataDistributionType _dataDistType;
  private String _addlColumn;
  private String _descriptionOverride;
  private DateBinDataType _dataType;

  public DBColumn getMainColumn() {
    return _mainColumn;
  }

  public List<SourceColumn> getDateColumns() {
    return _dateColumns;
  }

  public int getInitBinDays() {
    return _initBinDays;
  }


  public DateBin[] getDateBins() {
    return _dateBins;
  }

  public DataDistributionType getDataDistType() {
    return _dataDistType;
  }

  public String getAddlColumn() {
    return _addlColumn;
  }

  public String getDescriptionOverride() {
    return _descriptionOverride;
  }

  public DateBinDataType getDataType() {
    return _dataType;
  }

  /**
   * Stores each argument as given, without copying or checking, so the list and array stay shared
   * with the caller and any later change to them shows through the getters.
   */
  public DateBinnedDDRequest(DBColumn mainColumn, List<SourceColumn> dateColumns, int initBinDays, DateBin[] dateBins,
                             DataDistributionType dataDistType, String addlColumn, String descriptionOverride,
                             DateBinDataType dataType) {
    _mainColumn = mainColumn;
    _dateColumns = dateColumns;
    _initBinDays = initBinDays;
    _dateBins = dateBins;
    _dataDistType = dataDistType;
    _addlColumn = addlColumn;
    _descriptionOverride = descriptionOverride;
    _dataType = dataType;
  }

}
