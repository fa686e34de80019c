/*
 * Chooses a delegate verifier for each file by reading its byte array as text and searching it for
 * annotation strings. A web-service annotation routes the call to one
 * SafeToChangeConfigContentVerifier, a servlet annotation to another, and anything else to
 * DefaultGosuConfigContentVerifier. The web-service test runs first, so bytes that contain both
 * kinds of annotation go to the web-service delegate. The three delegates are created once in the
 * constructor and reused for every call on the instance.
 */
package com.elnovio.pl.system.server.config.manager.verifier;

import com.elnovio.pl.system.server.config.manager.ConfigVerificationResults;
import com.elnovio.pl.system.server.config.manager.verifier.config.CompressedContentVerifier;

import gw.util.StreamUtil;

import java.nio.file.Path;

@CompressedContentVerifier
public class GosuConfigContentVerifier implements ConfigContentVerifier
{
  ConfigContentVerifier defaultVerifier;
  ConfigContentVerifier webserviceVerifier;
  ConfigContentVerifier servletVerifier;


  public GosuConfigContentVerifier()
  {
    this.defaultVerifier = new DefaultGosuConfigContentVerifier();
    this.webserviceVerifier = new SafeToChangeConfigContentVerifier();
    this.servletVerifier = new SafeToChangeConfigContentVerifier();
  }

  @Override
  public ConfigVerificationResults verifyExistingConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest, byte[] remoteConfigDigest )
  {
    // StreamUtil.toString turns the bytes into a string so the annotation constants can be
    // searched as substrings.
    String localDigestString = StreamUtil.toString( localConfigDigest );
    String remoteDigestString = StreamUtil.toString( remoteConfigDigest );

    // Both sides must carry the same kind of annotation. If only the local bytes contain
    // @WsiWebService, the web-service branch is skipped and the call goes on to the servlet test
    // or to the default verifier.
    if( isWebserviceGosuFile( localDigestString ) && isWebserviceGosuFile( remoteDigestString ) )
    {
      return webserviceVerifier.verifyExistingConfig( configVerificationResults, path, localConfigDigest, remoteConfigDigest );
    }

    if( isServletGosuFile( localDigestString ) && isServletGosuFile( remoteDigestString ) )
    {
      return servletVerifier.verifyExistingConfig( configVerificationResults, path, localConfigDigest, remoteConfigDigest );
    }

    return defaultVerifier.verifyExistingConfig( configVerificationResults, path, localConfigDigest, remoteConfigDigest );
  }

  @Override
  public ConfigVerificationResults processLocallyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] remoteConfigDigest )
  {
    String digestString = StreamUtil.toString( remoteConfigDigest );

    // An absent file has only one side to inspect, so the single remote byte array decides the
    // route.
    if( isWebserviceGosuFile( digestString ) )
    {
      return webserviceVerifier.processLocallyAbsentConfig( configVerificationResults, path, remoteConfigDigest );
    }

    if( isServletGosuFile( digestString ) )
    {
      return servletVerifier.processLocallyAbsentConfig( configVerificationResults, path, remoteConfigDigest );
    }

    return defaultVerifier.processLocallyAbsentConfig( configVerificationResults, path, remoteConfigDigest );
  }

  @Override
  public ConfigVerificationResults processRemotelyAbsentConfig( ConfigVerificationResults configVerificationResults, Path path, byte[] localConfigDigest )
  {
    // The same routing is applied to the local bytes when the file is missing remotely.
    String digestString = StreamUtil.toString( localConfigDigest );

    if( isWebserviceGosuFile( digestString ) )
    {
      return webserviceVerifier.processRemotelyAbsentConfig( configVerificationResults, path, localConfigDigest );
    }

    if( isServletGosuFile( digestString ) )
    {
      return servletVerifier.processRemotelyAbsentConfig( configVerificationResults, path, localConfigDigest );
    }

    return defaultVerifier.processRemotelyAbsentConfig( configVerificationResults, path, localConfigDigest );
  }

  private boolean isWebserviceGosuFile( String digestString )
  {
    return digestString.contains( WEBSERVICE_ANNOTATION ) || digestString.contains( WEBSERVICE_FQN_ANNOTATION );
  }

  private boolean isServletGosuFile( String digestString )
  {
    // "@gw.servlet.Servlet" has ".Servlet" rather than "@Servlet", which is why it is tested
    // separately.
    return digestString.contains( SERVLET_ANNOTATION ) || digestString.contains( SERVLET_FQN_ANNOTATION );
  }

  static final String WEBSERVICE_ANNOTATION = "@WsiWebService";
  static final String WEBSERVICE_FQN_ANNOTATION = "@gw.xml.ws.annotation.WsiWebService";
  static final String SERVLET_ANNOTATION = "@Servlet";
  static final String SERVLET_FQN_ANNOTATION = "@gw.servlet.Servlet";

}
