/*
 * Read view of an entity extension: the entity it extends, its prefixes and kind, its declared
 * delegates, interfaces, fields and events, and the delegates and interfaces collected through the
 * hierarchy.
 */
package com.elnovio.pl.metadata.codegen.metadata;

import java.util.Collection;

public interface EntityExtension extends MetadataObject {
    String getPackagePrefix();

    String getInternalPackagePrefix();

    Entity getEntity();

    ExtensionType getExtensionType();

    Collection<Entity> getDeclaredImplementedDelegates();

    Collection<String> getDeclaredImplementedInterfaces();

    Collection<Field> getDeclaredFields();

    Collection<Entity> getAllDelegatesInHierarchy();

    Collection<String> getAllInterfacesInHierarchy();

    Collection<String> getEvents();
}
