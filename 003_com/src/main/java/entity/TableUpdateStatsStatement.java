package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The TableUpdateStatsStatement entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface TableUpdateStatsStatement extends Editable {
  EntityTypeReference<TableUpdateStatsStatement> TYPE = new EntityIntrinsicTypeReference<TableUpdateStatsStatement>("entity.TableUpdateStatsStatement");

  String getObjectName();

  String getUpdateStatsStatement();

  void setObjectName(String value);

  void setTableUpdateStats(TableUpdateStats value);

  void setUpdateStatsStatement(String value);

  void setUpdateStatsType(typekey.TableUpdateStatsType value);
}
