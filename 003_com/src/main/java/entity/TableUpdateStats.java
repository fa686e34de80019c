package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The TableUpdateStats entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface TableUpdateStats extends Editable {
  EntityTypeReference<TableUpdateStats> TYPE = new EntityIntrinsicTypeReference<TableUpdateStats>("entity.TableUpdateStats");

  java.util.Date getEndTime();

  java.util.Date getStartTime();

  String getTableName();

  void setEndTime(java.util.Date value);

  void setStartTime(java.util.Date value);

  void setTableName(String value);
}
