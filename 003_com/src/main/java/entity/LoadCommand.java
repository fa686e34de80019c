package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadCommand entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadCommand extends Editable, com.elnovio.pl.domain.staging.LoadCommandPublicMethods {
  EntityTypeReference<LoadCommand> TYPE = new EntityIntrinsicTypeReference<LoadCommand>("entity.LoadCommand");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");

  void addToParameterNameValuePairs(LoadParameter value);

  LoadCallback[] getCallbacks();

  User getCallingUser();

  typekey.LoadCommandType getCommandType();

  String getDescription();

  LoadEncryptTable[] getEncryptTables();

  java.util.Date getEndTime();

  String getErrorCount();

  LoadInsertSelect[] getInsertSelects();

  LoadIntegrityCheck[] getIntegrityChecks();

  LoadParameter[] getParameterNameValuePairs();

  Long getRecreateIndexes();

  LoadRowCount[] getRowCounts();

  java.util.Date getStartTime();

  LoadStep[] getSteps();

  UpdateDBStatisticsCommand[] getUpdateDBStatisticsCommands();

  void setCommandType(typekey.LoadCommandType value);

  void setEndTime(java.util.Date value);

  void setErrorCount(int value);

  void setRecreateIndexes(long value);

  void setStartTime(java.util.Date value);
}
