/*
 * Combines a type system type loader with the entity type factory contract.
 */
package com.elnovio.commons.metadata.types;

import gw.lang.reflect.ITypeLoader;

public interface IntrinsicTypeFactory extends ITypeLoader, EntityIntrinsicTypeFactory {
}
