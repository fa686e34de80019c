/*
 * Read-only view of name search criteria: company, first, last and full name, official ID, and a
 * tax ID held as a Key. TYPE ties the interface to "entity.NameCriteria".
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The NameCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface NameCriteria extends Editable, com.elnovio.pl.domain.custom.NameCriteriaPublicMethods {
  EntityTypeReference<NameCriteria> TYPE = new EntityIntrinsicTypeReference<NameCriteria>("entity.NameCriteria");

  String getCompanyName();

  String getFirstName();

  String getLastName();

  String getName();

  String getOfficialId();

  /**
   * Tax ID comes back as a persistence Key, not as text.
   */
  gw.pl.persistence.core.Key getTaxId();
}
