/*
 * Marker extension of IPCFType that adds no members of its own.
 */
package com.elnovio.pl.web.config;

public interface IPCFTypeInternal extends IPCFType
{
}
