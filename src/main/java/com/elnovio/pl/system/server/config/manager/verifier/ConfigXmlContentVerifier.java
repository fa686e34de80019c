/*
 * Compares two versions of a parsed config XML. When the byte arrays differ, both are parsed and
 * their top-level children are split into <param> nodes and other elements. Params are matched by
 * name and env, and local-ok keys are exempt; the other elements are compared as sets. Each
 * difference found is recorded as its own non-compatible mismatch, so one call can add several,
 * and identical arrays skip parsing entirely.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.google.common.base.Objects;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.Config;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.Param;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.pl.system.server.config.manager.SystemConfigurationInternal;
import com.elnovio.pl.system.server.config.manager.verifier.config.CompressedContentVerifier;

import gw.api.system.ParameterKey;
import gw.pl.util.StringUtil;
import gw.xml.parser2.PLXMLNode;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

@CompressedContentVerifier
public class ConfigXmlContentVerifier
  extends AbstractXMLContentVerifier
{

  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest )
  {
    // Despite the digest names, the arrays hold the config content itself, which is parsed as XML
    // below.
    assert remoteConfigDigest != null;
    // Byte-for-byte equality is the fast path, so only differing content pays for two parses.
    if( !Arrays.equals( localConfigDigest, remoteConfigDigest ) )
    {
      Config localConfig = ConfigParser.parse( new ByteArrayInputStream( localConfigDigest ), path.toString() );
      Config remoteConfig = ConfigParser.parse( new ByteArrayInputStream( remoteConfigDigest ), path.toString() );
      List<Param> localParams = new ArrayList<Param>();
      List<PLXMLNode> localNonParams = new ArrayList<PLXMLNode>();
      splitParamsAndNonParams( localConfig, localParams, localNonParams );
      List<Param> remoteParams = new ArrayList<Param>();
      List<PLXMLNode> remoteNonParams = new ArrayList<PLXMLNode>();
      splitParamsAndNonParams( remoteConfig, remoteParams, remoteNonParams );
      // Param differences are recorded first, and the non-param check below still runs afterwards,
      // so both kinds can be reported for one file.
      validateParams( configVerificationResults, path, localParams, remoteParams );
      Set<PLXMLNodeWrapper> localNonParamSet = createSet( localNonParams );
      Set<PLXMLNodeWrapper> remoteNonParamSet = createSet( remoteNonParams );
      // Set equality ignores element order and duplicates, so reordering top-level elements is not
      // reported.
      if( !localNonParamSet.equals( remoteNonParamSet ) )
      {
        // Only element names are reported, and the set keeps each name once. For example, <x
        // a="1"/> locally and <x a="2"/> remotely yield x from both loops, but x appears once.
        Set<String> differingNonParamElementNames = new HashSet<String>();
        for( PLXMLNodeWrapper local : localNonParamSet )
        {
          if( !remoteNonParamSet.contains( local ) )
          {
            differingNonParamElementNames.add( local.getNodeElementName() );
          }
        }
        for( PLXMLNodeWrapper remote : remoteNonParamSet )
        {
          if( !localNonParamSet.contains( remote ) )
          {
            differingNonParamElementNames.add( remote.getNodeElementName() );
          }
        }
        // Sorting makes the message independent of HashSet order. For example, names {y, x} give
        // "Elements with differing values: x, y".
        String[] names = differingNonParamElementNames.toArray( new String[differingNonParamElementNames.size()] );
        Arrays.sort( names );
        switchToNonCompatible( configVerificationResults, path, "Elements with differing values: " + StringUtil.join( ", ", names ) );
      }
    }
    return configVerificationResults;
  }

  /**
   * Partitions only the direct children of the root config, by runtime type.
   */
  private void splitParamsAndNonParams( Config config, List<Param> params, List<PLXMLNode> nonParams )
  {
    for( PLXMLNode localNode : config.getChildren() )
    {
      if( localNode instanceof Param )
      {
        params.add( (Param)localNode );
      }
      else
      {
        nonParams.add( localNode );
      }
    }
  }

  private void validateParams( ConfigVerificationResults configVerificationResults, Path path,
                               List<? extends Param> localData, List<? extends Param> remoteData )
  {
    // Parameter definitions marked local-ok are collected by name, and params with these names may
    // differ, appear or disappear without being reported. Collectors.toMap throws
    // IllegalStateException if two such definitions share a name.
    Map<String, ParameterKey> localOkParamKeys = asInternal( ServerDependencies.getSystemConfiguration() ).getUnfilteredParameterDefinitions().stream()
      .filter( ParameterKey::isLocalOk )
      .collect( Collectors.toMap( ParameterKey::getName, Function.identity() ) );

    // Remote params are indexed by name and env, and a later remote param with the same key
    // replaces an earlier one.
    HashMap<NameEnvHashKey, Param> remoteHash = new HashMap<NameEnvHashKey, Param>();
    for( Param remoteParam : remoteData )
    {
      remoteHash.put( new NameEnvHashKey( remoteParam ), remoteParam );
    }
    for( Param localParam : localData )
    {
      // Using remove instead of get leaves in remoteHash only params with no local counterpart,
      // which the final loop reports.
      Param remoteParam = remoteHash.remove( new NameEnvHashKey( localParam ) );
      // A local param passes if its name is local-ok, or if a remote param with the same key has
      // an equal value (null equals null). For example, local timeout=30 and remote timeout=60
      // with no local-ok key give "Change to value of <param>: timeout".
      if( localOkParamKeys.containsKey( localParam.getName() ) ||
          remoteParam != null && Objects.equal( localParam.getValue(), remoteParam.getValue() ) )
      {
        continue;
      }
      changeToParam( configVerificationResults, path, localParam.getName(), localParam.getEnv() );
    }
    // The leftover keys are params present only remotely; each is reported unless its name is
    // local-ok.
    for( NameEnvHashKey remoteParam : remoteHash.keySet() )
    {
      if( localOkParamKeys.containsKey( remoteParam.getName() ) )
      {
        continue;
      }
      changeToParam( configVerificationResults, path, remoteParam.getName(), remoteParam.getEnv() );
    }
  }

  /**
   * The env suffix is added only when an env is set. For example, name timeout with env prod gives
   * "Change to value of <param>: timeout for env=prod".
   */
  private void changeToParam( ConfigVerificationResults configVerificationResults, Path path, String name, String env )
  {
    String message = "Change to value of <param>: " + name;
    if( env != null )
    {
      message += " for env=" + env;
    }
    switchToNonCompatible( configVerificationResults, path, message );
  }

  private static SystemConfigurationInternal asInternal( SystemConfiguration systemConfiguration )
  {
    // Unchecked cast: a system configuration that is not a SystemConfigurationInternal makes this
    // throw ClassCastException.
    return (SystemConfigurationInternal)systemConfiguration;
  }
}
