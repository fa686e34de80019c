package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadUpdateStatisticsSelect entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadUpdateStatisticsSelect extends Editable {
  EntityTypeReference<LoadUpdateStatisticsSelect> TYPE = new EntityIntrinsicTypeReference<LoadUpdateStatisticsSelect>("entity.LoadUpdateStatisticsSelect");

  int getExecutionOrder();

  String getQuery();

  void setExecutionOrder(int value);

  void setLoadOperation(LoadOperation value);

  void setQuery(String value);

  void setTableName(String value);
}
