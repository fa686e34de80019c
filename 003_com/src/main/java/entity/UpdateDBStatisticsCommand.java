package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpdateDBStatisticsCommand entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpdateDBStatisticsCommand extends Editable {
  EntityTypeReference<UpdateDBStatisticsCommand> TYPE = new EntityIntrinsicTypeReference<UpdateDBStatisticsCommand>("entity.UpdateDBStatisticsCommand");

  String getStatsCommand();

  String getTableName();

  void setStatsCommand(String value);

  void setTableName(String value);
}
