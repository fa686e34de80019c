package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadCallback entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadCallback extends Editable, com.elnovio.pl.domain.staging.LoadCallbackPublicMethods {
  EntityTypeReference<LoadCallback> TYPE = new EntityIntrinsicTypeReference<LoadCallback>("entity.LoadCallback");

  LoadCallbackResult[] getCallbackResults();

  String getDescription();

  java.util.Date getEndTime();

  int getExecutionOrder();

  typekey.LoaderCallbackTimeType getExecutionTime();

  LoadOperation getLoadOperation();

  String getName();

  java.util.Date getStartTime();

  void setDescription(String value);

  void setExecutionOrder(int value);

  void setExecutionTime(typekey.LoaderCallbackTimeType value);

  void setLoadOperation(LoadOperation value);

  void setName(String value);
}
