/*
 * Exposes name-based script parameter lookup on a service that is Startable.
 */
package com.elnovio.pl.system.gosu.entity;

import com.elnovio.pl.system.dependency.Startable;

public interface ScriptParameterCache extends Startable
{
  ScriptParameter getScriptParameterByName( String name );
}
