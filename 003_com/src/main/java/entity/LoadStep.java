package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadStep entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadStep extends Editable, com.elnovio.pl.domain.staging.LoadStepPublicMethods {
  EntityTypeReference<LoadStep> TYPE = new EntityIntrinsicTypeReference<LoadStep>("entity.LoadStep");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARENTSTEP_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParentStep");

  void addToOperations(LoadOperation value);

  java.util.Date getEndTime();

  int getExecutionOrder();

  LoadCommand getLoadCommand();

  LoadOperation[] getOperations();

  java.util.Date getStartTime();

  String getStepType();

  void setEndTime(java.util.Date value);

  void setExecutionOrder(int value);

  void setParentStep(LoadStep value);

  void setStartTime(java.util.Date value);

  void setStepType(typekey.LoadStepType value);
}
