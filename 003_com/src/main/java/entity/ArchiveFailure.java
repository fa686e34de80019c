package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ArchiveFailure entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ArchiveFailure extends Editable, com.elnovio.pl.domain.archiving.ArchiveFailurePublicMethods {
  EntityTypeReference<ArchiveFailure> TYPE = new EntityIntrinsicTypeReference<ArchiveFailure>("entity.ArchiveFailure");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ARCHIVEFAILURE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ArchiveFailure");

  String getArchiveFailure();

  void setArchiveFailure(String value);
}
