package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadParameter entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadParameter extends Editable {
  EntityTypeReference<LoadParameter> TYPE = new EntityIntrinsicTypeReference<LoadParameter>("entity.LoadParameter");

  String getParameterName();

  String getParameterValue();

  void setLoadCommand(LoadCommand value);
}
