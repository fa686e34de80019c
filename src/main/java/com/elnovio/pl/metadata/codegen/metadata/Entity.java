package com.elnovio.pl.metadata.codegen.metadata;

import com.elnovio.pl.persistence.metadata.MetadataObject;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;

import java.util.Collection;
import java.util.List;

/**
 * Abstraction to hide the metadata complexity behind a simple facade. This class represents configuration metadata for entities and delegates
 * as an interface.
 */
public interface Entity {
    /**
     * @return the entity's name.
     */
    String getName();

    /**
     * @return <code>Entity</code> object for the supertype.
     */
    Entity getSupertype();

    /**
     * @return effdated branchtype or null
     */
    String getEffDatedBranchType();

    /**
     * @return collection of the <code>Entity</code>'s declared <code>Field</code>s for the entity. Inherited
     *         <code>Field</code>s are not returned.
     */
    Collection<Field> getDeclaredFields();

    /**
     * @return collection of the <code>Entity</code>'s declared methods which auto-implement interfaces.
     */
    Collection<Entity> getImplementsDelegateDeclarations();

    /**
     * @return collection of the <code>Entity</code>'s declared interfaces that it implements.
     */
    Collection<ImplementedInterface> getDeclaredImplementedInterfaces();

    /**
     * @return whether this is a delegate.
     */
    boolean isDelegate();

    /**
     * @return the {@link BaseEntityType} which represents the type of base entity extended by this entity
     */
    BaseEntityType getBaseType();

    /**
     * @return type of entity required by this entity.  Null implies, this entity does not require any other entity.  Any entity is allowed.
     */
    String getRequiresType();

    /**
     * @return collection of all <code>Etity</code>s which extend this entity.
     */
    Collection<Entity> getAllEntitiesInHierarchy();

    /**
     * @return list of events defined on this entity
     */
    Collection<String> getEvents();

    /**
     * @return boolean whether this is an abstract entity
     */
    boolean isAbstract();

    /**
     * @return A collection of all auxiliary entities
     */
    Collection<Entity> getAuxiliaryEntities();

    /**
     * Return the list of fields annotated with required="true".
     *
     * @return the list of required fields
     */
    List<Field> getRequiredFields();

    /**
     * Return the visibility of the constructor for the metadata class
     *
     * @return the visbility of the constructor for the metadata class
     */
    Visibility getConstructorVisibility();

    /**
     * @return boolean whether this is a system entity
     */
    boolean isSystemEntity();

    /**
     * @return the description of the entity
     */
    String getDescription();

    /**
     * Obtains the metadata-interchange representation of the object upon which this instance was based, if it exists.
     *
     * @return the object the interface is based on, or null
     */
    MetadataObject getBasisMetadata();

    /**
     * @return a collection of the {@link ExtensionDataImpl} objects associated with this Entity object
     */
    Collection<ExtensionDataImpl> getExtensions();
}
