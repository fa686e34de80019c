/*
 * Declares the ContactCategoryScore entity interface, which pairs a review category typekey with
 * an Integer score read through getters only.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactCategoryScore entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactCategoryScore extends Editable, com.elnovio.pl.domain.contact.CommonCategoryScore {
  /**
   * Resolves the entity type from its full name string, so this string must match the registered
   * entity name.
   */
  EntityTypeReference<ContactCategoryScore> TYPE = new EntityIntrinsicTypeReference<ContactCategoryScore>("entity.ContactCategoryScore");

  typekey.ReviewCategory getReviewCategory();

  Integer getScore();
}
