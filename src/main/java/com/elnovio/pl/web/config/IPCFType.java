/*
 * A PCF-backed type that is both a Gosu type and a resource, exposing its config, parse results,
 * compilation progress, indexed features by feature info id, and a second verification pass.
 */
package com.elnovio.pl.web.config;

import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuResource;
import gw.lang.tidb.IFeatureInfoId;

public interface IPCFType extends IType, IGosuResource
{
  public PCFTypeParseResultsException getParseResultsException();

  public PCFElementConfig getConfig();

  public CompilationState getCompilationState();

  public IPCFIndexableFeature getNodeForFIR( IFeatureInfoId id );

  public void verifySecondPass( PCFVerificationContextImpl context );

  public enum CompilationState
  {
    NotCompiled,
    DeclCompiling,
    DeclCompiled,
    DefnCompiled
  }
}
