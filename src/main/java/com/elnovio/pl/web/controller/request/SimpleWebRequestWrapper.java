/*
 * Wraps a plain servlet request and reads parameters straight from it. A single read returns only
 * the first value, while the list read returns an immutable copy that is empty when the key is
 * absent. The smoke-test flag is set by the presence of the inSmokeTest parameter, whatever its
 * value.
 */
package com.elnovio.pl.web.controller.request;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SimpleWebRequestWrapper extends AbstractWebRequestWrapper
{
  public static final String IN_SMOKE_TEST_KEY = "inSmokeTest";

  private HttpServletRequest _request;

  public SimpleWebRequestWrapper( HttpServletRequest request )
  {
    _request = request;
  }

  public HttpServletRequest getRequest()
  {
    return _request;
  }

  public boolean inSmokeTest()
  {
    return (_request.getParameter( IN_SMOKE_TEST_KEY ) != null) || super.inSmokeTest();
  }

  public String getParameterValue( String key )
  {
    String[] result = _request.getParameterValues( key );
    if( result == null || result.length == 0 )
    {
      return null;
    }
    // Unlike the multipart wrapper, extra values for the same key are ignored here rather than
    // joined.
    return result[0];
  }

  public List<String> getAllParameterValues( final String key )
  {
    String[] result = _request.getParameterValues( key );
    return (result != null) ? ImmutableList.copyOf(result) : ImmutableList.<String>of();
  }

}
