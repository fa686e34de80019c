/*
 * A startable service that looks up script parameter packs and values by name and gets or creates
 * ScriptParameter entities from packs.
 */
package com.elnovio.pl.system.gosu.entity;

import com.elnovio.pl.system.dependency.Startable;

import entity.ScriptParameter;

public interface ScriptParameterCache extends Startable {

  public ScriptParameter getOrCreateParameter( ScriptParameterPack pack );

  public Object getParameterValue( String name );

  public ScriptParameterPack[] getParameterPacks();

  public ScriptParameterPack getParamPack( String name );
}
