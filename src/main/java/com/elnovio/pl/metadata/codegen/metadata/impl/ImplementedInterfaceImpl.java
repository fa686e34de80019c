/*
 * Records one interface an entity implements, the name of its implementing type and where it was
 * declared, fixed in the constructor. EntityImpl.Builder keys these by interface name and creates
 * a new one when the same name is declared again.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.common.config.DeclLocation;
import com.elnovio.pl.metadata.codegen.metadata.ImplementedInterface;

class ImplementedInterfaceImpl implements ImplementedInterface {
    private final String _interface;
    private final String _impl;
    private final DeclLocation _declLocation;

    public ImplementedInterfaceImpl(String interfaceName, String impl, DeclLocation declLocation) {
        _interface = interfaceName;
        _impl = impl;
        _declLocation = declLocation;
    }

    @Override
    public String getInterface() {
        return _interface;
    }

    @Override
    public String getImpl() {
        return _impl;
    }

    @Override
    public DeclLocation getDeclLocation() {
        return _declLocation;
    }
}
