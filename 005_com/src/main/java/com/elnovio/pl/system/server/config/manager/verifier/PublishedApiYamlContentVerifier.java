/*
 * Compares two published-API configurations and reports each difference only as a compatible
 * mismatch on the shared ConfigVerificationResults. When the byte arrays differ,
 * verifyExistingConfig parses each side into a map from API name to PublishedAPI through loadAPIs
 * and parseAPI. It then checks the names in both directions with evaluateRemoteAPI and
 * evaluateLocalAPI. Whole-file additions and removals are reported the same way, and no path here
 * marks the results non-compatible.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.elnovio.pl.json.util.JsonLineNumberMap;
import com.elnovio.pl.json.util.JsonNodeWrapper;
import com.elnovio.pl.rest.publish.PublishedAPI;
import com.elnovio.pl.rest.publish.PublishedAPIsConfigLoader;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.verifier.config.CompressedContentVerifier;

import gw.util.Pair;
import gw.util.StreamUtil;

import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

@CompressedContentVerifier
public class PublishedApiYamlContentVerifier implements ConfigContentVerifier
{

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults,
                                                                Path localPath,
                                                                byte[] localConfigDigest )
  {
    // A file present locally with no remote counterpart is reported as added, still only as a
    // compatible change.
    configVerificationResults.switchToCompatibleIfPossible( new ConfigVerificationResults.FileMismatchInfo( localPath, "File has been added", this ) );
    return configVerificationResults;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults,
                                                               Path localPath,
                                                               byte[] localConfigDigest )
  {
    // A file present only on the remote side is likewise reported as compatible, under a removal
    // message.
    configVerificationResults.switchToCompatibleIfPossible( new ConfigVerificationResults.FileMismatchInfo( localPath, "File has been removed", this ) );
    return configVerificationResults;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults,
                                                         Path localPath,
                                                         byte[] expectedDigest,
                                                         byte[] actualDigest )
  {
    // Identical arrays skip parsing and return the results unchanged; Arrays.equals also treats
    // two nulls as equal.
    if( !Arrays.equals( expectedDigest, actualDigest ) )
    {
      // The expected bytes are decoded to text and parsed as the full local configuration, with
      // isValidSchema given to the loader as its schema-location check; the actual bytes below
      // become the remote side.
      Pair<JsonNode, JsonLineNumberMap> localParseResults = new PublishedAPIsConfigLoader( StreamUtil.toString( expectedDigest ), this::isValidSchema ).parsePublishedAPIs();
      Map<String, PublishedAPI> localMap = loadAPIs( localParseResults );
      Pair<JsonNode, JsonLineNumberMap> remoteParseResults = new PublishedAPIsConfigLoader( StreamUtil.toString( actualDigest ), this::isValidSchema ).parsePublishedAPIs();
      Map<String, PublishedAPI> remoteMap = loadAPIs( remoteParseResults );

      //find any remote API missing from local APIs
      remoteMap.values().stream().forEach( remoteApi -> evaluateRemoteAPI( remoteApi, configVerificationResults, localPath, localMap ) );

      //find if there is any API added
      localMap.keySet().forEach( localApiName -> evaluateLocalAPI( localApiName, configVerificationResults, localPath, remoteMap ) );
    }
    return configVerificationResults;
  }

  @NotNull
  private Map<String, PublishedAPI> loadAPIs( Pair<JsonNode, JsonLineNumberMap> parseResults )
  {
    // A fresh map is built for each parse; with no apis entries it stays empty, so every name on
    // the other side is reported as added or removed.
    Map<String, PublishedAPI> parsedMap = new HashMap<>();

    // The root is cast to ObjectNode, so a configuration whose top level is not an object fails
    // here with ClassCastException.
    ObjectNode localObjectNode = (ObjectNode) parseResults.getFirst();
    JsonNodeWrapper localRootNode = new JsonNodeWrapper( localObjectNode );

    // The name of every defaultTemplate entry is collected; the lambda returns the name either
    // way, and the filter is what drops entries without one.
    List<String> defaultTemplates = localRootNode.objectArrayProperty( "defaultTemplate" ).stream()
      .map( template -> {
        String name = template.stringProperty( "name" );
        if( name == null )
        {
          return null;
        }
        return name;
      } ).filter( template -> template != null ).collect( Collectors.toList() );
    //only one default
    String defaultTemplate = defaultTemplates.isEmpty() ? null : defaultTemplates.get( 0 );

    // Only the first named default is used, for example entries T1 and T2 give T1 and none gives
    // null, and it is inherited by any API without a template key.
    localRootNode.objectArrayProperty( "apis" ).forEach( apiNode -> parseAPI( apiNode, parsedMap, defaultTemplate, parseResults ) );
    return parsedMap;
  }

  private void parseAPI( JsonNodeWrapper apiNode, Map parsedMap, String defaultTemplate, Pair<JsonNode, JsonLineNumberMap> parseResults )
  {
    String name = apiNode.stringProperty( "name" );
    // If the template key is present its value is used as read, and the default applies only when
    // the key is absent.
    String template = apiNode.getNode().has( "template" ) ? apiNode.stringProperty( "template" ) : defaultTemplate;
    String server = apiNode.stringProperty( "server" );
    String env = apiNode.stringProperty( "env" );
    Boolean published = apiNode.booleanProperty( "published" );
    // Anything but an explicit false keeps the API, including a missing flag, and it is always
    // stored as published TRUE.
    if( !Boolean.FALSE.equals( published ) )
    {
      // The map is keyed by name, so a later entry with the same name replaces an earlier one; the
      // location is looked up by the node's path in the line-number map.
      parsedMap.put( name, new PublishedAPI.Builder()
        .withName( name ).withTemplate( template ).withServer( server ).withEnv( env ).withPublished( Boolean.TRUE )
        .withLocation( parseResults.getSecond().getLocation( apiNode.getNodePath() ) ).build() );
    }
  }

  /**
   * Only names are compared, so same-named APIs that differ in template, server or env produce no
   * entry.
   */
  private void evaluateLocalAPI( String apiName, ConfigVerificationResults configVerificationResults, Path localPath, Map<String, PublishedAPI> remotePublishedAPIs )
  {
    if( !remotePublishedAPIs.containsKey( apiName ) )
    {
      configVerificationResults.switchToCompatibleIfPossible( new ConfigVerificationResults.FileMismatchInfo( localPath, MessageFormat.format(
        "New API added ''{0}''", apiName ), this ) );
    }
  }

  /**
   * A remote name missing from the local map is recorded as removed, but only as a compatible
   * mismatch.
   */
  private void evaluateRemoteAPI( PublishedAPI remoteAPI, ConfigVerificationResults configVerificationResults, Path localPath, Map<String, PublishedAPI> localAPIs )
  {
    if( !localAPIs.containsKey( remoteAPI.getName() ) )
    {
      configVerificationResults.switchToCompatibleIfPossible( new ConfigVerificationResults.FileMismatchInfo( localPath, MessageFormat.format(
        "Remote API removed ''{0}''", remoteAPI.getName() ), this ) );
    }
  }

  private boolean isValidSchema( String schemaLocation )
  {
    // Only schema locations starting with "invalid" are rejected
    return !schemaLocation.startsWith( "invalid" );
  }
}
