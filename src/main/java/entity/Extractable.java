/*
 * Declares the Extractable entity interface, extending KeyableBean with two constants: the type
 * reference resolved from the name "entity.Extractable" and the ArchivePartition dynamic column
 * property.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Extractable entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Extractable extends KeyableBean {
  EntityTypeReference<Extractable> TYPE = new EntityIntrinsicTypeReference<Extractable>("entity.Extractable");
  /**
   * Dynamic column property named "ArchivePartition", built from the name alone and not from TYPE.
   */
  gw.pl.persistence.type.DynamicEntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ARCHIVEPARTITION_DYNPROP = new com.elnovio.commons.metadata.types.ColumnDynPropertyInfo("ArchivePartition");
}
