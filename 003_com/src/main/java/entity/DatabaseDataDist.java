package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DatabaseDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DatabaseDataDist extends Editable {
  EntityTypeReference<DatabaseDataDist> TYPE = new EntityIntrinsicTypeReference<DatabaseDataDist>("entity.DatabaseDataDist");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  String getDescription();

  java.util.Date getEndTime();

  Integer getNumThreads();

  java.util.Date getStartTime();

  TableDataDist[] getTableDataDists();

  boolean isAdHocDistsCollected();

  boolean isAllTablesCollected();

  boolean isAppSpecificDistsCollected();

  boolean isArrayDistsCollected();

  boolean isAssignableDistsByDateCollected();

  boolean isAssignableForKeyDistsCollected();

  boolean isBeanDistsCollected();

  boolean isBlobDistsCollected();

  boolean isBooleanColDistsCollected();

  boolean isClobDistsCollected();

  boolean isForKeyDistsCollected();

  boolean isStagingTableDistsCollected();

  boolean isTypeKeyDistsCollected();

  boolean isTypeListTableDistsCollected();

  void setAdHocDistsCollected(boolean value);

  void setAllTablesCollected(boolean value);

  void setAppSpecificDistsCollected(boolean value);

  void setArrayDistsCollected(boolean value);

  void setAssignableDistsByDateCollected(boolean value);

  void setAssignableForKeyDistsCollected(boolean value);

  void setBeanDistsCollected(boolean value);

  void setBlobDistsCollected(boolean value);

  void setBooleanColDistsCollected(boolean value);

  void setClobDistsCollected(boolean value);

  void setDescription(String value);

  void setEndTime(java.util.Date value);

  void setForKeyDistsCollected(boolean value);

  void setNumThreads(Integer value);

  void setStagingTableDistsCollected(boolean value);

  void setStartTime(java.util.Date value);

  void setTypeKeyDistsCollected(boolean value);

  void setTypeListTableDistsCollected(boolean value);
}
