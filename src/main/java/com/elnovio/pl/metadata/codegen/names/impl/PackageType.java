/*
 * Lists the packages generated types are placed in, each constant holding one package name; the
 * two internal constants hold fully qualified names, the rest short ones.
 */
package com.elnovio.pl.metadata.codegen.names.impl;

enum PackageType {

    ENTITY("entity"),
    TYPEKEY("typekey"),
    ENTITY_WINDOWED("entity.windowed"),
    ENTITY_INTERNAL("com.elnovio._generated.entity"),
    TYPEKEY_INTERNAL("com.elnovio._generated.typekey"),
    DATATYPE("datatype");

    private final String _packageName;

    PackageType(final String packageName)
    {
        _packageName = packageName;
    }

    public String getPackageName() {
        return _packageName;
    }
}
