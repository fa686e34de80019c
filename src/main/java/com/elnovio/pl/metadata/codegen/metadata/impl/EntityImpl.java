/*
 * Holds an immutable description of one entity for code generation, assembled through the nested
 * Builder and then read through the Entity getters. The builder collects single values and
 * accumulates fields, delegates, interfaces, events and auxiliary entities, then build() freezes
 * each collection and hands everything to the private constructor. The constructor derives two
 * values once: the set of entities in the hierarchy, made from this entity, its supertype's
 * hierarchy and each delegate's hierarchy, and the name-sorted list of required fields declared
 * anywhere in that set. Because this reads getAllEntitiesInHierarchy from the supertype and
 * delegates, those entities must be built first.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Ordering;
import com.elnovio.pl.metadata.codegen.metadata.BaseEntityType;
import com.elnovio.pl.metadata.codegen.metadata.Entity;
import com.elnovio.pl.metadata.codegen.metadata.Field;
import com.elnovio.pl.metadata.codegen.metadata.ImplementedInterface;
import com.elnovio.pl.metadata.codegen.metadata.Visibility;
import com.elnovio.pl.persistence.metadata.MetadataObject;
import com.elnovio.pl.persistence.metadata.impl.ExtensionDataImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the {@link Entity} interface.
 */
class EntityImpl implements Entity {
    private final String _name;
    private final Entity _supertype;
    private final String _effDatedBranchType;
    private final ImmutableCollection<Field> _declaredFields;
    private final ImmutableCollection<Entity> _declaredImplementedDelegates;
    private final ImmutableCollection<ImplementedInterface> _declaredImplementedInterfaces;
    private final boolean _delegate;
    private final BaseEntityType _baseType;
    private final String _requiresType;
    private final ImmutableCollection<String> _events;
    private final boolean _abstract;
    private final Visibility _constructorVisibility;
    private final boolean _systemEntity;
    private final String _description;
    private final ImmutableCollection<Entity> _auxiliaryEntities;
    private final MetadataObject _basisMetadata;
    /**
     * Derived once in the constructor from the supertype and delegates, and never changed
     * afterwards.
     */
    private final ImmutableSet<Entity> _allEntitiesInHierarchy;
    private final ImmutableList<Field> _requiredFields;
    private final Collection<ExtensionDataImpl> _extensions;

    /**
     * Only the name, delegates, interfaces, events, constructor visibility and auxiliary entities
     * are null-checked; supertype, declared fields, base type and the remaining values are stored
     * as given. A builder that never set a name or a constructor visibility therefore makes this
     * throw NullPointerException.
     */
    private EntityImpl(String name, Entity supertype, String effDatedBranchType, ImmutableCollection<Field> declaredFields, ImmutableCollection<Entity> declaredImplementedDelegates, ImmutableCollection<ImplementedInterface> declaredImplementedInterfaces, boolean delegate, BaseEntityType baseType, String requiresType, ImmutableCollection<String> events, boolean isAbstract, Visibility constructorVisibility, boolean systemEntity, String description, ImmutableCollection<Entity> auxiliaryEntities, MetadataObject basisMetadata, Collection<ExtensionDataImpl> extensions) {
        _name = Objects.requireNonNull(name);
        _supertype = supertype;
        _effDatedBranchType = effDatedBranchType;
        _declaredFields = declaredFields;
        _declaredImplementedDelegates = Objects.requireNonNull(declaredImplementedDelegates);
        _declaredImplementedInterfaces = Objects.requireNonNull(declaredImplementedInterfaces);
        _delegate = delegate;
        _baseType = baseType;
        _requiresType = requiresType;
        _events = Objects.requireNonNull(events);
        _abstract = isAbstract;
        _constructorVisibility = Objects.requireNonNull(constructorVisibility);
        _systemEntity = systemEntity;
        _description = description;
        _auxiliaryEntities = Objects.requireNonNull(auxiliaryEntities);
        _basisMetadata = basisMetadata;
        _extensions = extensions;
        // The hierarchy is computed after every field is assigned because the set contains this
        // object and calculateRequiredFields reads its declared fields. Required fields come
        // second because they are derived from the hierarchy; swapping the two lines would pass
        // null into calculateRequiredFields.
        _allEntitiesInHierarchy = calculateAllEntitiesInHierarchy(this, _supertype, _declaredImplementedDelegates);
        _requiredFields = calculateRequiredFields(_allEntitiesInHierarchy);
    }

    /**
     * Gathers every required field declared by any entity in the hierarchy, walking the set in its
     * order (this entity, then the supertype's hierarchy, then the delegates'), and sorts them by
     * name. Fields are not deduplicated, and Collections.sort is stable, so two required fields
     * with the same name both stay, in hierarchy order. For example, a required field b on this
     * entity and a required field a on its supertype yield [a, b].
     */
    private static ImmutableList<Field> calculateRequiredFields(Collection<Entity> allEntitiesInHierarchy) {
        ArrayList<Field> requiredFields = new ArrayList<Field>();
        for (Entity entity : allEntitiesInHierarchy) {
            for (Field field : entity.getDeclaredFields()) {
                if (field.isRequired()) {
                    requiredFields.add(field);
                }
            }
        }
        Collections.sort(requiredFields, Ordering.natural().onResultOf(new Function<Field, String>() {
            @Override
            public String apply(Field field) {
                return field.getName();
            }
        }));
        return ImmutableList.copyOf(requiredFields);
    }

    /**
     * Builds an insertion-ordered set: this entity first, then the supertype's whole hierarchy,
     * then each delegate's hierarchy in declaration order. An entity reached twice is kept once,
     * at its first position, e.g. a delegate that the supertype also lists appears only where the
     * supertype put it. This reads each referenced entity's precomputed hierarchy instead of
     * walking recursively, so those entities must already be complete.
     */
    private static ImmutableSet<Entity> calculateAllEntitiesInHierarchy(EntityImpl entity, Entity supertype, Collection<Entity> declaredImplementedDelegates) {
        ImmutableSet.Builder<Entity> result = ImmutableSet.<Entity>builder().add(entity);
        if (supertype != null) {
            result.addAll(supertype.getAllEntitiesInHierarchy());
        }
        for (Entity delegate : declaredImplementedDelegates) {
            result.addAll(delegate.getAllEntitiesInHierarchy());
        }
        return result.build();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public Entity getSupertype() {
        return _supertype;
    }

    @Override
    public String getEffDatedBranchType() {
        return _effDatedBranchType;
    }

    @Override
    public Collection<Field> getDeclaredFields() {
        return _declaredFields;
    }

    @Override
    public Collection<Entity> getImplementsDelegateDeclarations() {
        return _declaredImplementedDelegates;
    }

    @Override
    public Collection<ImplementedInterface> getDeclaredImplementedInterfaces() {
        return _declaredImplementedInterfaces;
    }

    @Override
    public boolean isDelegate() {
        return _delegate;
    }

    @Override
    public BaseEntityType getBaseType() {
        return _baseType;
    }

    @Override
    public String getRequiresType() {
        return _requiresType;
    }

    @Override
    public Collection<Entity> getAllEntitiesInHierarchy() {
        return _allEntitiesInHierarchy;
    }

    @Override
    public Collection<String> getEvents() {
        return _events;
    }

    @Override
    public boolean isAbstract() {
        return _abstract;
    }

    @Override
    public Collection<Entity> getAuxiliaryEntities() {
        return _auxiliaryEntities;
    }

    @Override
    public List<Field> getRequiredFields() {
        return _requiredFields;
    }

    @Override
    public Visibility getConstructorVisibility() {
        return _constructorVisibility;
    }

    @Override
    public boolean isSystemEntity() {
        return _systemEntity;
    }

    @Override
    public String getDescription() {
        return _description;
    }

    @Override
    public MetadataObject getBasisMetadata() {
        return _basisMetadata;
    }

    @Override
    public Collection<ExtensionDataImpl> getExtensions() {
        return _extensions;
    }

    /**
     * Scalar setters overwrite any earlier call, while the field, delegate, interface, event and
     * auxiliary-entity methods add to what was collected. Delegates and events are sets, so
     * repeats collapse and events come out in natural string order; fields and auxiliary entities
     * keep every call in call order.
     */
    static final class Builder {
        private final ImmutableList.Builder<Field> _declaredFields = new ImmutableList.Builder<Field>();
        private final ImmutableSet.Builder<Entity> _declaredImplementedDelegates = new ImmutableSet.Builder<Entity>();
        /**
         * Keyed by interface name so a later declaration of the same interface replaces the
         * earlier one while keeping the earlier one's position in iteration order.
         */
        private final LinkedHashMap<String, ImplementedInterface> _declaredImplementedInterfaces = new LinkedHashMap<String, ImplementedInterface>();
        private final ImmutableSortedSet.Builder<String> _events = ImmutableSortedSet.naturalOrder();
        private final ImmutableList.Builder<Entity> _auxiliaryEntities = new ImmutableList.Builder<Entity>();
        private String _name;
        private Entity _supertype;
        private String _effDatedBranchType;
        private boolean _delegate;
        private BaseEntityType _baseType;
        private String _requiresType;
        private boolean _abstract;
        private Visibility _constructorVisibility;
        private boolean _systemEntity;
        private String _description;
        private MetadataObject _basisMetadata;
        private Collection<ExtensionDataImpl> _extensions;

        @NotNull
        Builder withName(@NotNull String name) {
            _name = name;
            return this;
        }

        @NotNull
        Builder withSupertype(@NotNull Entity supertype) {
            _supertype = supertype;
            return this;
        }

        @NotNull
        Builder withEffDatedBranchType(@Nullable String effDatedBranchType) {
            _effDatedBranchType = effDatedBranchType;
            return this;
        }

        @NotNull
        Builder withDeclaredField(@NotNull Field field) {
            _declaredFields.add(field);
            return this;
        }

        @NotNull
        Builder withDeclaredImplementedDelegate(@NotNull Entity delegate) {
            _declaredImplementedDelegates.add(delegate);
            return this;
        }

        @NotNull
        Builder withDeclaredImplementedInterface(@NotNull ImplementedInterface implementedInterface) {
            // On a repeated name the incoming declaration is copied into a fresh
            // ImplementedInterfaceImpl with its own name, impl and location, then put over the
            // existing entry. LinkedHashMap.put on a present key keeps the key's first insertion
            // position, so the last declaration wins but order follows the first.
            String interfaceName = implementedInterface.getInterface();
            ImplementedInterface existing = _declaredImplementedInterfaces.get(interfaceName);
            if (existing != null) {
                implementedInterface = new ImplementedInterfaceImpl(interfaceName, implementedInterface.getImpl(), implementedInterface.getDeclLocation());
            }
            _declaredImplementedInterfaces.put(interfaceName, implementedInterface);
            return this;
        }

        @NotNull
        Builder asDelegate() {
            _delegate = true;
            return this;
        }

        @NotNull
        Builder withBaseType(@NotNull BaseEntityType baseEntityType) {
            _baseType = baseEntityType;
            return this;
        }

        @NotNull
        Builder withRequiresType(@Nullable String requiresType) {
            _requiresType = requiresType;
            return this;
        }

        @NotNull
        Builder withEvent(@NotNull String event) {
            _events.add(event);
            return this;
        }

        @NotNull
        Builder asAbstract() {
            _abstract = true;
            return this;
        }

        @NotNull
        Builder withConstructorVisibility(@NotNull Visibility visibility) {
            _constructorVisibility = visibility;
            return this;
        }

        @NotNull
        Builder asSystemEntity() {
            _systemEntity = true;
            return this;
        }

        @NotNull
        Builder withDescription(@Nullable String description) {
            _description = description;
            return this;
        }

        @NotNull
        Builder withAuxiliaryEntity(@NotNull Entity entity) {
            _auxiliaryEntities.add(entity);
            return this;
        }

        @NotNull
        Builder withBasisMetadata(@NotNull MetadataObject basisMetadata) {
            _basisMetadata = basisMetadata;
            return this;
        }

        @NotNull
        Builder withExtensions(@NotNull Collection<ExtensionDataImpl> extensions) {
            _extensions = extensions;
            return this;
        }

        @NotNull
        EntityImpl build() {
            // Freezes each accumulated collection; the interface map's values become a list in
            // first-declaration order, and the extensions collection is passed on as given. The
            // collection builders keep their contents, so calling build again yields another
            // entity with the same values plus anything added since.
            return new EntityImpl(_name, _supertype, _effDatedBranchType, _declaredFields.build(), _declaredImplementedDelegates.build(), ImmutableList.copyOf(_declaredImplementedInterfaces.values()), _delegate, _baseType, _requiresType, _events.build(), _abstract, _constructorVisibility, _systemEntity, _description, _auxiliaryEntities.build(), _basisMetadata, _extensions);
        }
    }
}
