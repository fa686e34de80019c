/*
 * Declares a persistence bean interface marked for Gosu type extension, exposing a TYPE reference
 * resolved by name and one ContactBidiRel query.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.type.EntityTypeReference;

import typekey.ContactBidiRel;

@ExtendedType
@SimplePropertyProcessing
public interface CommonContactContact extends Bean {
  EntityTypeReference<CommonContactContact> TYPE = new EntityIntrinsicTypeReference<>("entity.CommonContactContact");

  /**
   * Given a contact and a ContactBidiRel, returns a ContactBidiRel; the interface sets no rule for
   * null arguments.
   */
  public ContactBidiRel getOtherBidiRel(CommonContact contact, ContactBidiRel bidiRel);
}
