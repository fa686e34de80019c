package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.EnumWithDescription;

/**
 * What type of archiving should be performed across a foreign key.  (Is it a archiving owner link? If so, which direction?)
 */
public enum ArchivingOwner implements EnumWithDescription{

  /**
   * Enum constant names are the values written in schema files, so renaming a constant changes
   * which spelling is accepted.
   */
  none("the foreignkey does not imply ownership relationship"),
  source("the foreignkey implies ownership and the owner of the link is the source of the foreignkey"),
  target("the foreignkey implies ownership and the owner of the link is the target of the foreignkey");

  /**
   * Constructs an ArchivingOwner with the specified {@code description}.
   *
   * @param description the default description of the ArchivingOwner
   */
  ArchivingOwner(String description) {
    _description = description;
  }

  @Override
  public String getDescription() {
    // Returns the text given in the constant's declaration; never null, since every constant
    // passes a literal.
    return _description;
  }

  private String _description;
}
