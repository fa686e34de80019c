/*
 * Enum of what ownership a foreign key implies: none, source or target. Each constant keeps the
 * description text passed to it and returns that text from getDescription.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.EnumWithDescription;

public enum ArchivingOwner implements EnumWithDescription {
  none( "the foreignkey does not imply ownership relationship" ),

  source( "the foreignkey implies ownership and the owner of the link is the source of the foreignkey" ),

  target( "the foreignkey implies ownership and the owner of the link is the target of the foreignkey" );

  private String _description;

  ArchivingOwner( final String description ) {
    _description = description;
  }

  @Override
  public String getDescription() {
    return _description;
  }

  /**
   * The enum has no class-level description, only the per-constant text.
   */
  public static String getClassDescription() {
    return null;
  }
}
