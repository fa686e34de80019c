/*
 * Declares the DatabaseDataDist entity as an interface: a TYPE reference named by the string
 * "entity.DatabaseDataDist" and property references for EndTime and StartTime built from TYPE. It
 * also declares getters and setters for the times, description, thread count, the TableDataDist
 * array and a set of Boolean collected flags. All of these add to what Editable and
 * DatabaseDataDistInternalMethods declare.
 */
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
public interface DatabaseDataDist extends Editable, com.elnovio.pl.domain.database.impl.DatabaseDataDistInternalMethods {
  /**
   * Interface fields are implicitly static and final and are initialized in textual order, so TYPE
   * is set before the two property references below, which take it as an argument.
   */
  EntityTypeReference<DatabaseDataDist> TYPE = new EntityIntrinsicTypeReference<DatabaseDataDist>("entity.DatabaseDataDist");
  /**
   * Pairs TYPE with the property name "EndTime", the same name that the getEndTime and setEndTime
   * accessors carry.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  java.util.Date getEndTime();

  java.util.Date getStartTime();

  /**
   * The TableDataDist array has only a getter; this interface declares no setter or add method for
   * it.
   */
  TableDataDist[] getTableDataDists();

  String getDescription();

  Integer getNumThreads();

  /**
   * The flag getters return the Boolean wrapper, so a caller that unboxes a null result to boolean
   * gets a NullPointerException.
   */
  Boolean isAdHocDistsCollected();

  Boolean isAllTablesCollected();

  Boolean isAppSpecificDistsCollected();

  Boolean isArrayDistsCollected();

  Boolean isAssignableDistsByDateCollected();

  Boolean isAssignableForKeyDistsCollected();

  Boolean isBeanDistsCollected();

  Boolean isBlobDistsCollected();

  Boolean isBooleanColDistsCollected();

  Boolean isClobDistsCollected();

  Boolean isForKeyDistsCollected();

  Boolean isStagingTableDistsCollected();

  Boolean isTypeKeyDistsCollected();

  Boolean isTypeListTableDistsCollected();

  void setAdHocDistsCollected(Boolean value);

  void setAllTablesCollected(Boolean value);

  void setAppSpecificDistsCollected(Boolean value);

  void setArrayDistsCollected(Boolean value);

  void setAssignableDistsByDateCollected(Boolean value);

  void setAssignableForKeyDistsCollected(Boolean value);

  void setBeanDistsCollected(Boolean value);

  void setBlobDistsCollected(Boolean value);

  void setBooleanColDistsCollected(Boolean value);

  void setClobDistsCollected(Boolean value);

  void setDescription(String value);

  void setEndTime(java.util.Date value);

  void setForKeyDistsCollected(Boolean value);

  void setNumThreads(Integer value);

  void setStagingTableDistsCollected(Boolean value);

  void setStartTime(java.util.Date value);

  void setTypeKeyDistsCollected(Boolean value);

  void setTypeListTableDistsCollected(Boolean value);

  /**
   * The three schema-version properties can be set through this interface, but it declares no
   * getters for them.
   */
  void setMajorSchemaVersion(Integer value);

  void setMinorSchemaVersion(Integer value);

  void setPlatformMinorSchemaVersion(Integer value);
}
