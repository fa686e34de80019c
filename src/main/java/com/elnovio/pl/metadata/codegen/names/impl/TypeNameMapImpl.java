/*
 * Builds fully qualified names for generated entity, typelist and data-type classes by joining a
 * PackageType package name, a dot, and the given name with a fixed prefix or suffix. No state is
 * kept, so the methods may be called in any order. getPackageNames reports all six packages that
 * these builders draw on.
 */
package com.elnovio.pl.metadata.codegen.names.impl;

import com.elnovio.pl.metadata.codegen.names.TypeNameMap;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Package maps for generated java types
 */
public class TypeNameMapImpl implements TypeNameMap {

    private static final String TYPE_SUFFIX_ENTITY_ENHANCEMENT = "EntityEnhancement";
    private static final String TYPE_PREFIX_GW = "GW";
    private static final String TYPE_SUFFIX_INTERNAL = "Internal";
    private static final String TYPE_SUFFIX_INTERNAL_ACCESS = "InternalAccess";
    private static final String TYPE_SUFFIX_VERSION_LIST_IMPL = "VersionListImpl";
    private static final String TYPE_SUFFIX_VERSION_LIST = "VersionList";
    private static final String TYPE_DATATYPES_ENHANCEMENT = TYPE_PREFIX_GW + "DataTypesEnhancement";

    @Override
    public Collection<String> getPackageNames() {
        // A new list is built on each call, in enum declaration order, so callers may change it
        // freely; entries are distinct only because no two PackageType constants share a package
        // name.
        final ArrayList<String> result = new ArrayList<String>();
        for ( final PackageType packageType : PackageType.values()) {
            result.add(packageType.getPackageName());
        }
        return result;
    }

    @Override
    public String getEntityTypeName( final String entityName ) {
        // entityName is not checked: string concatenation turns null into the text "null", and an
        // empty name yields "entity.".
        return PackageType.ENTITY.getPackageName() + "." + entityName;
    }

    @Override
    public String getEntityInternalTypeName( final String entityName ) {
        // Internal and InternalAccess names differ only by suffix, e.g. Claim gives
        // com.elnovio._generated.entity.ClaimInternal.
        return PackageType.ENTITY_INTERNAL.getPackageName() + "." + entityName + TYPE_SUFFIX_INTERNAL;
    }

    @Override
    public String getEntityInternalAccessTypeName( final String entityName ) {
        return PackageType.ENTITY_INTERNAL.getPackageName() + "." + entityName + TYPE_SUFFIX_INTERNAL_ACCESS;
    }

    @Override
    public String getEntityVersionListTypeName( final String entityName ) {
        // Claim gives entity.windowed.ClaimVersionList, in a different package from its Impl
        // counterpart.
        return PackageType.ENTITY_WINDOWED.getPackageName() + "." + entityName + TYPE_SUFFIX_VERSION_LIST;
    }

    @Override
    public String getEntityVersionListImplTypeName( final String entityName ) {
        // The implementation sits in the internal package while its interface is in
        // entity.windowed, e.g. Claim gives com.elnovio._generated.entity.ClaimVersionListImpl.
        return PackageType.ENTITY_INTERNAL.getPackageName() + "." + entityName + TYPE_SUFFIX_VERSION_LIST_IMPL;
    }

    @Override
    public String getEntityEnhancementName( final String entityName ) {
        // Prefix and suffix both wrap the name, e.g. Claim gives entity.GWClaimEntityEnhancement.
        return PackageType.ENTITY.getPackageName() + "." + TYPE_PREFIX_GW + entityName + TYPE_SUFFIX_ENTITY_ENHANCEMENT;
    }

    @Override
    public String getTypelistTypeName( final String typelistName ) {
        return PackageType.TYPEKEY.getPackageName() + "." + typelistName;
    }

    @Override
    public String getTypelistInternalAccessTypeName( final String typelistName ) {
        // Mirrors the entity InternalAccess name but in the typekey internal package, e.g.
        // ClaimState gives com.elnovio._generated.typekey.ClaimStateInternalAccess.
        return PackageType.TYPEKEY_INTERNAL.getPackageName() + "." + typelistName + TYPE_SUFFIX_INTERNAL_ACCESS;
    }

    @Override
    public String getDataTypesEnhancementName() {
        // Takes no input, so the result is always datatype.GWDataTypesEnhancement.
        return PackageType.DATATYPE.getPackageName() + "." + TYPE_DATATYPES_ENHANCEMENT;
    }
}
