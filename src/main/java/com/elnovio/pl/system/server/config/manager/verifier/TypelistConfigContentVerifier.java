/*
 * Judges whether a change to a typelist file is allowed in a rolling upgrade. Removing a typecode,
 * changing a final typelist, changing or adding a blacklisted typelist, or deleting the file marks
 * the results non-compatible. Other changes are reported as compatible where possible.
 * verifyExistingConfig first returns early on identical bytes, then on the blacklist, and only
 * then parses both sides with the shared converter and compares their typecode sets.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.verifier.config.CompressedContentVerifier;
import com.elnovio.pl.system.server.config.manager.verifier.config.TypelistBlacklistConfig;

import gw.pl.util.StringUtil;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Processes .tti, .ttx and .tix typelist files
 * Checks for blacklisted entries from {@link TypelistBlacklistConfig}
 * For remote vs local typelist comparison it builds a set of typecodes and compares it
 */
@CompressedContentVerifier
public class TypelistConfigContentVerifier implements ConfigContentVerifier
{
  TypelistXmlToMapConverter typelistXmlToMapConverter = new TypelistXmlToMapConverter();

  /**
   * The blacklist is read from two resource paths, one for the current application code and one
   * for "pl".
   */
  TypelistBlacklistConfig typelistBlacklistConfig =
    new TypelistBlacklistConfig( TypelistBlacklistConfig.getResourcePath( Version.getAppCode() ), TypelistBlacklistConfig.getResourcePath( "pl" ) );

  /**
   * Used only by the assert in getTypelistName to check the file suffix.
   */
  private final Set<String> typelistExtensions = new HashSet<>();

  public TypelistConfigContentVerifier()
  {
    typelistExtensions.add( ".tti" );
    typelistExtensions.add( ".tix" );
    typelistExtensions.add( ".ttx" );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults,
                                                         Path localPath,
                                                         byte[] localConfig,
                                                         byte[] remoteConfig )
  {
    assert remoteConfig != null;

    if( Arrays.equals( localConfig, remoteConfig ) )
    {
      return configVerificationResults;
    }

    // A blacklisted typelist is rejected on any content change, without parsing.
    if( verifyPossiblyBlacklistedTypelist( configVerificationResults, localPath ) )
    {
      return configVerificationResults;
    }

    TypelistXmlToMapConverter.ParsedTypelistData localTypelistData = typelistXmlToMapConverter.parse( localConfig );
    TypelistXmlToMapConverter.ParsedTypelistData remoteTypelistData = typelistXmlToMapConverter.parse( remoteConfig );

    Set<String> localTypecodes = localTypelistData.getTypecodes();
    Set<String> remoteTypecodes = remoteTypelistData.getTypecodes();

    // True when some remote typecode is absent locally; for example, remote {A,B,C} and local
    // {A,B,D} give true because C is gone.
    boolean hasCodeBeenRemoved = !localTypecodes.containsAll( remoteTypecodes );
    // Only the local final flag matters, so for a final typelist even an addition fails, for
    // example local {A,B,C,D} against remote {A,B,C}.
    boolean finalAndNotEqual = localTypelistData.isFinal() && !localTypecodes.equals( remoteTypecodes );

    if( hasCodeBeenRemoved || finalAndNotEqual )
    {
      // The final-typelist message takes precedence when both conditions hold.
      updateConfigVerificationResultAsUncompatible( configVerificationResults,
                                                    localPath,
                                                    finalAndNotEqual ? "Changes to this typelist are not permitted in a rolling upgrade because it is final"
                                                                     : "Some changes made to this file are not permitted for rolling upgrade" );

      // Computes remote minus local; in the final-only case this is empty and no second entry is
      // made, otherwise a missing C yields "Removed typecodes are: C".
      Set<String> removedTypeCodes = new HashSet<>( remoteTypecodes );
      removedTypeCodes.removeAll( localTypecodes );
      if( removedTypeCodes.size() > 0 )
      {
        String[] typecodes = removedTypeCodes.toArray( new String[removedTypeCodes.size()] );
        // Sorting gives the listed codes a stable alphabetical order regardless of set iteration.
        Arrays.sort( typecodes );
        updateConfigVerificationResultAsUncompatible( configVerificationResults, localPath, "Removed typecodes are: " + StringUtil.join( ", ", typecodes ) );
      }
    }

    // This call is made for every differing, non-blacklisted file, including ones already switched
    // to non-compatible above.
    configVerificationResults.switchToCompatibleIfPossible(
      new ConfigVerificationResults.FileMismatchInfo( localPath, "File contents have changed", this ) );

    return configVerificationResults;
  }

  private boolean verifyPossiblyBlacklistedTypelist( ConfigVerificationResults configVerificationResults, Path localPath )
  {
    boolean isBlacklisted = typelistBlacklistConfig.getBlacklistedTypelists().contains( getTypelistName( localPath ) );
    if( isBlacklisted )
    {
      updateConfigVerificationResultAsUncompatible( configVerificationResults, localPath, "Changes to this typelist are not permitted in a rolling upgrade" );
      return true;
    }
    return false;
  }

  private String getTypelistName( Path localPath )
  {
    String filename = localPath.getFileName().toString();
    // The suffix check runs only with assertions enabled; with them on, a name shorter than four
    // characters throws here.
    assert typelistExtensions.contains( filename.substring( filename.length() - 4 ) );
    // The name runs up to the first dot, so Foo.ttx gives Foo and a.b.tti gives a; a name without
    // a dot makes substring throw.
    return filename.substring( 0, filename.indexOf( '.' ) );
  }

  private void updateConfigVerificationResultAsUncompatible( ConfigVerificationResults configVerificationResults, Path localPath, String info )
  {
    ConfigVerificationResults.FileMismatchInfo fileMismatchInfo = new ConfigVerificationResults.FileMismatchInfo( localPath, info, this );
    configVerificationResults.switchToNonCompatible( fileMismatchInfo );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults,
                                                               Path localPath,
                                                               byte[] remoteConfigDigest )
  {
    // Deleting a typelist file is always non-compatible.
    configVerificationResults.switchToNonCompatible( new ConfigVerificationResults.FileMismatchInfo( localPath, "File has been removed", this ) );
    return configVerificationResults;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults,
                                                                Path localPath,
                                                                byte[] localConfigDigest )
  {
    // A newly added file is still rejected when its typelist name is blacklisted; otherwise the
    // addition is compatible.
    if( verifyPossiblyBlacklistedTypelist( configVerificationResults, localPath ) )
    {
      return configVerificationResults;
    }
    configVerificationResults.switchToCompatibleIfPossible( new ConfigVerificationResults.FileMismatchInfo( localPath, "File has been added", this ) );
    return configVerificationResults;
  }
}
