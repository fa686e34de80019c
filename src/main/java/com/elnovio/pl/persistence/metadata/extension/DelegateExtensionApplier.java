/*
 * Merges an extension into a delegate's metadata. It adds the extension's fields and applies its
 * field overrides, then appends implements-delegate declarations and implemented interfaces. It
 * replaces the full description only when the extension supplies one.
 */
package com.elnovio.pl.persistence.metadata.extension;

import com.elnovio.pl.persistence.metadata.FieldData;
import com.elnovio.pl.persistence.metadata.impl.DelegateContainedField;
import com.elnovio.pl.persistence.metadata.impl.DelegateDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ImplementsEntityDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ImplementsInterfaceDataImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Service class provides extension on internal classes that are not necessarily tied to client facing interfaces.
 */
public final class DelegateExtensionApplier
{
  private DelegateExtensionApplier()
  {
  }

  public static void apply(
    @NotNull DelegateDataImpl extendedDelegate,
    @NotNull ExtensionDataImpl delegateExtension )
  {
    for( FieldData field : delegateExtension.getFields() )
    {
      // Every extension field is cast to DelegateContainedField, so a delegate extension holding
      // any other kind of field fails with ClassCastException.
      extendedDelegate.addField( (DelegateContainedField)field );
    }

    // This runs after the new fields are added, so the override name lookup runs against the
    // extended field set.
    EntityOrDelegateExtensionApplier.apply( extendedDelegate, delegateExtension );

    for( ImplementsEntityDataImpl implementsDelegateDeclaration : delegateExtension.getImplementsDelegateDeclarations() )
    {
      extendedDelegate.addImplementsDelegateDeclaration( implementsDelegateDeclaration );
    }

    for( ImplementsInterfaceDataImpl implementsInterfaceData : delegateExtension.getImplementedInterfaces() )
    {
      extendedDelegate.addImplementedInterface( implementsInterfaceData );
    }

    // A null description keeps the existing one; a non-null one replaces it rather than appending
    // to it.
    if( delegateExtension.getFullDescription() != null )
    {
      extendedDelegate.setFullDescription( delegateExtension.getFullDescription() );
    }
  }
}
