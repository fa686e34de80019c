/*
 * Applies one field override to a field in three steps. The first covers attributes common to all
 * fields, the second covers mixin attributes chosen by the interfaces the field implements, and
 * the third covers attributes of the field's concrete type. The mixin checks are independent, so a
 * field can receive several mixin parts. The type-specific step picks one applier and throws when
 * none matches.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.HistogramCreatingField;
import com.elnovio.pl.persistence.metadata.NullableField;
import com.elnovio.pl.persistence.metadata.ValidationTriggerField;
import com.elnovio.pl.persistence.metadata.impl.ArrayDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ArrayOverride;
import com.elnovio.pl.persistence.metadata.impl.ColumnOverride;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyDataImpl;
import com.elnovio.pl.persistence.metadata.impl.EdgeForeignKeyOverride;
import com.elnovio.pl.persistence.metadata.impl.EntityColumnDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldDataImpl;
import com.elnovio.pl.persistence.metadata.impl.FieldOverride;
import com.elnovio.pl.persistence.metadata.impl.FieldTagData;
import com.elnovio.pl.persistence.metadata.impl.HistogramCreatingFieldOverride;
import com.elnovio.pl.persistence.metadata.impl.NullableFieldOverride;
import com.elnovio.pl.persistence.metadata.impl.OneToOneDataImpl;
import com.elnovio.pl.persistence.metadata.impl.OneToOneOverride;
import com.elnovio.pl.persistence.metadata.impl.ValidationTriggerFieldOverride;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * General {@link FieldOverride} applier handling all overridable properties of
 * {@link FieldDataImpl}.
 */
final class FieldOverrideApplier
{
  private FieldOverrideApplier()
  {
  }

  /**
   * The type-specific step can throw after the common and mixin attributes were already written,
   * which leaves the field partly updated.
   */
  static void apply( @NotNull FieldDataImpl overriddenField, @NotNull FieldOverride override )
  {
    applyCommonAttributes( overriddenField, override );
    applyMixinAttributes( overriddenField, override );
    applyTypeSpecificAttributes( overriddenField, override );
  }

  /**
   * The description is replaced only when the override supplies one. Tags are merged by name, and
   * an existing tag wins over an override tag of the same name. Example: field tags {a, b} and
   * override tags {b, c, c} add only c, once.
   */
  private static void applyCommonAttributes( @NotNull FieldDataImpl overriddenField, @NotNull FieldOverride override )
  {
    StringAttributeOverrideApplier.apply( override::getDescription, overriddenField::setDescription );

    Set<String> usedTagNames = new HashSet<>();
    for( FieldTagData tag : overriddenField.getTags() )
    {
      usedTagNames.add( tag.name() );
    }

    for( FieldTagData overrideTag : override.getTags() )
    {
      String tagName = overrideTag.name();
      if( !usedTagNames.contains( tagName ) )
      {
        overriddenField.addTagData( overrideTag );
        // Recording the added name also skips later duplicates within the override's own tag list.
        usedTagNames.add( tagName );
      }
    }
  }

  /**
   * Each mixin check is separate rather than else-if, so a field that implements several mixin
   * interfaces receives each matching part; a mismatch silently skips that part.
   */
  private static void applyMixinAttributes( @NotNull FieldDataImpl overriddenField, @NotNull FieldOverride override )
  {
    if( (overriddenField instanceof HistogramCreatingField) && (override instanceof HistogramCreatingFieldOverride) )
    {
      HistogramCreatingFieldOverrideApplier.apply( (HistogramCreatingField)overriddenField, (HistogramCreatingFieldOverride)override );
    }

    if( (overriddenField instanceof NullableField) && (override instanceof NullableFieldOverride) )
    {
      NullableFieldOverrideApplier.apply( (NullableField)overriddenField, (NullableFieldOverride)override );
    }

    if( (overriddenField instanceof ValidationTriggerField) && (override instanceof ValidationTriggerFieldOverride) )
    {
      ValidationTriggerFieldOverrideApplier.apply( (ValidationTriggerField)overriddenField, (ValidationTriggerFieldOverride)override );
    }
  }

  /**
   * Only one branch can match. A field and override pair with no applier, such as an array field
   * with a column override, throws IllegalStateException.
   */
  private static void applyTypeSpecificAttributes( @NotNull FieldDataImpl overriddenField, @NotNull FieldOverride override )
  {
    if( (overriddenField instanceof EntityColumnDataImpl) && (override instanceof ColumnOverride) )
    {
      ColumnOverrideApplier.apply( (EntityColumnDataImpl)overriddenField, (ColumnOverride)override );
    }
    else if( (overriddenField instanceof ArrayDataImpl) && (override instanceof ArrayOverride) )
    {
      ArrayOverrideApplier.apply( (ArrayDataImpl)overriddenField, (ArrayOverride)override );
    }
    else if( (overriddenField instanceof EdgeForeignKeyDataImpl) && (override instanceof EdgeForeignKeyOverride) )
    {
      EdgeForeignKeyOverrideApplier.apply( (EdgeForeignKeyDataImpl)overriddenField, (EdgeForeignKeyOverride)override );
    }
    else if( (overriddenField instanceof OneToOneDataImpl) && (override instanceof OneToOneOverride) )
    {
      OneToOneOverrideApplier.apply( (OneToOneDataImpl)overriddenField, (OneToOneOverride)override );
    }
    else
    {
      throwExceptionForMissingOverrideApplier( override );
    }
  }

  /**
   * Shared with ColumnOverrideApplier, so both dispatch levels report unmatched overrides the same
   * way; it never returns normally.
   */
  static void throwExceptionForMissingOverrideApplier( @NotNull FieldOverride override )
  {
    throw new IllegalStateException( "Cannot find an Applier for Field Override class " + override.getClass().getName() );
  }
}
