/*
 * Supplies one named value to an ExitPoint. Its URL name is the configured urlParam, or the
 * element name when that is null. Its value is offered either as is for Strings or in URL-encoded
 * form.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.symbol.VariableElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class ExitPointParameter extends VariableElement<ExitPointParameterConfig>
{
  private static final Charset PARAMETER_ENCODING = Charset.forName( "ISO-8859-1" );
  
  public ExitPointParameter( ExitPointParameterConfig config )
  {
    super( config );
  }

  public String getStringOrEncodedParamValue()
  {
    Object paramValue = getValue();
    // "a b" as a String stays "a b"; any other value is turned into text and form-encoded, so an
    // object whose text is "a b" becomes "a+b".
    return paramValue instanceof String ? (String)paramValue : getEncodedParamValue();
  }

  public String getEncodedParamValue()
  {
    Object paramValue = getValue();
    try
    {
      return paramValue == null ? null : URLEncoder.encode( paramValue.toString(), PARAMETER_ENCODING.name() );
    }
    catch ( UnsupportedEncodingException e )
    {
      // ISO-8859-1 is a charset every Java platform must support, so this path is not expected to
      // be reached.
      throw new RuntimeException( e );
    }
  }

  public String getUrlParam()
  {
    return getExitPointParameterConfig().getUrlParam() == null ? getName() : getExitPointParameterConfig().getUrlParam();
  }

  private ExitPointParameterConfig getExitPointParameterConfig()
  {
    return getConfig();
  }
}
