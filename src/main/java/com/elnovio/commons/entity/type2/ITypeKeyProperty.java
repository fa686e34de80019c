/*
 * Empty marker interface that declares no methods at all.
 */
package com.elnovio.commons.entity.type2;

public interface ITypeKeyProperty
{
}
