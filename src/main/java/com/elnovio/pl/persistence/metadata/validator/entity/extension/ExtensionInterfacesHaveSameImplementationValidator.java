/*
 * Catches customer extensions of the same entity that bind one interface to different
 * implementation names. The map field keeps its contents across validate calls on one instance, so
 * the first declaration seen for an entity and interface becomes the reference. Every later
 * declaration is compared against that reference, which means the order in which extensions are
 * passed in decides which one gets the error. Non-customer extensions are neither checked nor
 * recorded.
 */
package com.elnovio.pl.persistence.metadata.validator.entity.extension;

import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;
import com.elnovio.pl.persistence.metadata.impl.ImplementsInterfaceDataImpl;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataErrorList;
import com.elnovio.pl.persistence.metadata.impl.WritableMetadataService;
import com.elnovio.pl.persistence.metadata.validator.PostParseEntityExtensionValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This validator ensures that all extensions that have been submitted do not implement the same interfaces
 * with different implementations.
 *
 * This is a cumulative validator and therefore keeps track of previous invocations.
 *
 * It should only be used when processing a single module.
 *
 */
public final class ExtensionInterfacesHaveSameImplementationValidator implements PostParseEntityExtensionValidator
{
  /**
   * Maps an extended entity name to its interface names, and each interface name to the first
   * implementation declared for it. Nothing in this class removes entries.
   */
  private final Map<String, Map<String, ImplementsInterfaceDataImpl>> _entityNameToImplementedInterfacesMap = new HashMap<>();

  @Override
  public void validate( @NotNull final ExtensionDataImpl extensionDataToValidate, @NotNull final WritableMetadataService writableMetadataService, @NotNull final WritableMetadataErrorList writableMetadataErrorList )
  {
    // We only care about Customer extensions
    if( !extensionDataToValidate.isCustomerExtension() )
    {
      return;
    }

    final List<ImplementsInterfaceDataImpl> implementations = extensionDataToValidate.getImplementedInterfaces();
    if( implementations.isEmpty() )
    {
      return;
    }

    final String entityName = extensionDataToValidate.getExtendedEntityName();
    // Created only after the list is known to be non-empty, so entities without interface
    // declarations never get an empty inner map.
    final Map<String, ImplementsInterfaceDataImpl> interfaceToImplementationMap =
      _entityNameToImplementedInterfacesMap.computeIfAbsent( entityName, k -> new HashMap<>() );

    for( ImplementsInterfaceDataImpl implementation : implementations )
    {
      final String interfaceName = implementation.getInterfaceName();
      final ImplementsInterfaceDataImpl prevImplementation = interfaceToImplementationMap.get( interfaceName );
      if( prevImplementation == null )
      {
        interfaceToImplementationMap.put( interfaceName, implementation );
      }
      else if( !prevImplementation.getImplementationName().equals( implementation.getImplementationName() ) )
      {
        // The error is attached to the later declaration; the earlier declaration's path and line
        // are passed as message arguments.
        writableMetadataErrorList.add(
          implementation,
          "Entity.Metadata.Validation.ExtensionsHaveDifferentImplClass",
          interfaceName,
          prevImplementation.getDeclLocation().path(),
          prevImplementation.getDeclLocation().lineNumber()
        );
      }
    }
  }
}
