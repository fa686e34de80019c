package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The TempToPermEntry entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface TempToPermEntry extends Editable {
  EntityTypeReference<TempToPermEntry> TYPE = new EntityIntrinsicTypeReference<TempToPermEntry>("entity.TempToPermEntry");

  String getPermId();

  String getTempId();

  void setPermId(String value);

  void setTempId(String value);
}
