package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The OrdereddLoaderObject entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface OrdereddLoaderObject extends Editable {
  EntityTypeReference<OrdereddLoaderObject> TYPE = new EntityIntrinsicTypeReference<OrdereddLoaderObject>("entity.OrdereddLoaderObject");
}
