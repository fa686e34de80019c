/*
 * Override element for an edge foreign key field. It holds string attributes for extractable and
 * overlapTable and reads each either as an optional attribute value or as a plain boolean.
 */
package com.elnovio.pl.persistence.metadata.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EdgeForeignKeyOverride extends FieldOverride
{
  @NotNull
  public Class<? extends FieldDataImpl> getOverrideFieldClass()
  {
    return EdgeForeignKeyDataImpl.class;
  }

  @NotNull
  public String getOverrideElementName()
  {
    return "edgeForeignKey-override";
  }

  public void setExtractableAttributeValue( @Nullable String value )
  {
    setAttribute( "extractable", value );
  }


  @NotNull
  public OptionalBooleanAttributeValue getExtractable()
  {
    // Passes the raw attribute text to OptionalBooleanAttributeValue to interpret, instead of
    // collapsing it to a boolean.
    return OptionalBooleanAttributeValue.valueOf( getAttributeValue( "extractable" ) );
  }


  /**
   * Boolean.valueOf yields true only for the text "true" in any letter case, so an absent (null)
   * attribute or any other text reads as false.
   */
  public boolean isExtractable()
  {
    return Boolean.valueOf( getAttributeValue( "extractable" ) );
  }

  public void setOverlapTableAttributeValue( @Nullable String value )
  {
    setAttribute( "overlapTable", value );
  }


  @NotNull
  public OptionalBooleanAttributeValue getOverlapTable()
  {
    return OptionalBooleanAttributeValue.valueOf( getAttributeValue( "overlapTable" ) );
  }


  /**
   * Reads the attribute the same way as isExtractable, so an unset attribute is false.
   */
  public boolean isOverlapTable()
  {
    return Boolean.valueOf( getAttributeValue( "overlapTable" ) );
  }
}
