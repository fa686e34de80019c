package com.elnovio.pl.metadata.codegen.names;

import java.util.Collection;

/**
 * A mapping registry for codegen type names
 */
public interface TypeNameMap {
    /**
     * @return The collection of distinct package names in the map
     */
    Collection<String> getPackageNames();

    /**
     * Get the name of the generated entity class with the given name
     * @param entityName    The name of the entity
     * @return The name of the generated entity class
     */
    String getEntityTypeName(final String entityName);

    /**
     * Get the name of the generated entity class's internal interface
     * @param entityName    The name of the entity
     * @return The name of the generated entity class's internal interface
     */
    String getEntityInternalTypeName(final String entityName);

    /**
     * Get the name of the generated entity class's internal access interface
     * @param entityName    The name of the entity
     * @return The name of the generated entity class's internal access interface
     */
    String getEntityInternalAccessTypeName(final String entityName);

    /**
     * Get the name of the generated entity version list interface
     * @param entityName    The name of the entity
     * @return The name of the generated entity version list interface
     */
    String getEntityVersionListTypeName(final String entityName);

    /**
     * Get the name of the generated entity version list implementation
     * @param entityName    The name of the entity
     * @return The name of the generated entity version list implementation
     */
    String getEntityVersionListImplTypeName(final String entityName);

    /**
     * Get the generated name of the entity enhancement for the given entity name
     * @param entityName    The name of the entity
     * @return The generated name for the entity
     */
    String getEntityEnhancementName(final String entityName);

    /**
     * Get the generated name of the typelist interface for the given typelist name
     * @param typelistName    The name of the typelist
     * @return The generated name for the typelist
     */
    String getTypelistTypeName(final String typelistName);

    /**
     * Get the generated name of the typelist internal access interface for the given typelist name
     * @param typelistName    The name of the typelist
     * @return The generated name for the typelist
     */
    String getTypelistInternalAccessTypeName(final String typelistName);

    /**
     * Get the generated name of the generated data types enhancement class
     * @return The generated data types enhancement name
     */
    String getDataTypesEnhancementName();
}
