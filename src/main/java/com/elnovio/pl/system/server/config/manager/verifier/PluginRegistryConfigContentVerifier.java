/*
 * Judges plugin registry files for a rolling upgrade. It reads the plugin name from the file and
 * refuses any change to a plugin that is startable but not distributed, passing every other change
 * to a SafeToChangeConfigContentVerifier. Each of the three entry points first runs
 * verifyPossiblyUnsafePlugin on the bytes of one side and stops there if the file has been marked
 * non-compatible. One SAXParser, created in the constructor, is reused for every parse this
 * instance makes.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.plugin.schema.PluginNode;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.verifier.config.CompressedContentVerifier;

import gw.pl.util.GWSAXParserFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@CompressedContentVerifier
public class PluginRegistryConfigContentVerifier implements ConfigContentVerifier {

  private final SafeToChangeConfigContentVerifier _safeToChangeCCV = new SafeToChangeConfigContentVerifier();
  private final SAXParser _parser;

  public PluginRegistryConfigContentVerifier() {
    SAXParserFactory factory;
    try {
      factory = GWSAXParserFactory.newInstance();
      _parser = factory.newSAXParser();
    }
    catch( ParserConfigurationException | SAXException e ) {
      // Parser setup failures are rethrown unchecked, so constructing the verifier fails outright.
      throw new RuntimeException( e );
    }
  }

  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest ) {

    // Identical bytes skip both the plugin lookup and the delegate.
    if( Arrays.equals( localConfigDigest, remoteConfigDigest ) ) {
      // Matches, so this file isn't changing.
      return configVerificationResults;
    }

    // Only the local side's plugin is looked up here, so the startable and distributed tests apply
    // to the new file.
    if( verifyPossiblyUnsafePlugin( configVerificationResults, path, localConfigDigest ) ) {
      return configVerificationResults;
    }

    // Otherwise the SafeToChangeConfigContentVerifier handles the change.
    return _safeToChangeCCV.verifyExistingConfig( configVerificationResults, path, localConfigDigest, remoteConfigDigest );
  }

  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] remoteConfigDigest ) {

    // With the file absent locally, the remote copy is the only one available to name the plugin.
    if( verifyPossiblyUnsafePlugin( configVerificationResults, path, remoteConfigDigest ) ) {
      return configVerificationResults;
    }
    return _safeToChangeCCV.processLocallyAbsentConfig( configVerificationResults, path, remoteConfigDigest );
  }

  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest ) {

    // With the file absent remotely, the plugin is named from the local copy.
    if( verifyPossiblyUnsafePlugin( configVerificationResults, path, localConfigDigest ) ) {
      return configVerificationResults;
    }
    return _safeToChangeCCV.processRemotelyAbsentConfig( configVerificationResults, path, localConfigDigest );
  }

  /**
   * Callers pass either local or remote bytes, whatever the parameter name says. It returns true
   * only after marking the file non-compatible, which tells the caller to skip the delegate.
   */
  private boolean verifyPossiblyUnsafePlugin( ConfigVerificationResults configVerificationResults, Path path, byte[] remoteConfigDigest ) {
    if( !isPluginSafe( remoteConfigDigest ) ) {
      configVerificationResults.switchToNonCompatible(
        new ConfigVerificationResults.FileMismatchInfo(
          path,
          "Changes to this plugin type are not permitted in a rolling upgrade",
          this
        )
      );
      return true;
    }
    return false;
  }

  private boolean isPluginSafe( byte[] data ) {
    String interfaceType = getPluginName( data );

    return isPluginSafe( interfaceType );
  }

  public boolean isPluginSafe( String pluginName ) {
    // The || short-circuits, so the plugin definition is fetched only for startable plugins.
    return
      // Changes to any non-startable plugin are safe
      !PLDependencies.getPluginConfig().isStartablePlugin( pluginName ) ||
      // Startable plugins are considered safe only if they are distributed
      PLDependencies.getPluginConfig().getPluginDef( pluginName ).isDistributed();
  }

  String getPluginName( byte[] data ) {
    // A fresh handler on each call keeps a name read from one file from carrying over to the next.
    RegistryHandler handler = new RegistryHandler();
    try {
      _parser.parse( new ByteArrayInputStream( data ), handler );
    }
    catch( SAXException | IOException e ) {
      throw new RuntimeException( e );
    }
    return handler._pluginName;
  }

  /**
   * Records the name attribute of each plugin element. With assertions enabled, a plugin element
   * that follows one with a name fails the assert; otherwise the last one wins. A file with no
   * plugin element leaves the name null.
   */
  private static class RegistryHandler extends DefaultHandler {

    private String _pluginName;

    @Override
    public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException {
      if( qName.equals("plugin") ) {
        String pluginName = attributes.getValue( PluginNode.NAME.getAttributeName() );
        assert _pluginName == null  : "Expected exactly one name attribute, but got: " + _pluginName + " and " + pluginName;
        _pluginName = pluginName;
      }
     }
  }
}
