/*
 * Declares a persistence bean interface marked for Gosu type extension, with no members beyond its
 * TYPE constant.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.type.EntityTypeReference;

@ExtendedType
@SimplePropertyProcessing
public interface CommonContactAddress extends Bean {
  /**
   * The type is resolved by a name string that matches this interface's fully qualified name.
   */
  EntityTypeReference<CommonContactAddress> TYPE = new EntityIntrinsicTypeReference<>("entity.CommonContactAddress");

}
