package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The BlobColDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface BlobColDataDist extends Editable {
  EntityTypeReference<BlobColDataDist> TYPE = new EntityIntrinsicTypeReference<BlobColDataDist>("entity.BlobColDataDist");

  String getBlobColName();
}
