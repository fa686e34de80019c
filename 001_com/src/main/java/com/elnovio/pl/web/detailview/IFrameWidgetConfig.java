/*
 * Holds the settings for an iframe section: a plain name, a string-typed src expression, and width
 * and height strings.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;

/**
 * Configuration class for an iframe.
 *
 */

public class IFrameWidgetConfig extends SectionWidgetConfig
{
  private String _name;
  /**
   * The src is stored as a string expression, so getSrc returns a method call rather than the raw
   * text.
   */
  private NoArgExpression _src = new NoArgExpressionAsString( this, "src" );
  /**
   * Width and height are kept as strings, defaulting to "800" and "700", until a setter replaces
   * them.
   */
  String _width = "800";
  String _height = "700";

  public IFrameWidgetConfig()
  {
  }

  public void setName( String name )
  {
    _name = name;
  }

  public void setSrc( String src )
  {
    _src.set( src );
  }

  public void setWidth( String width )
  {
    _width = width;
  }

  public void setHeight( String height )
  {
    _height = height;
  }

  public String getName()
  {
    return _name;
  }

  public BaseMethodCall getSrc()
  {
    return _src.get();
  }

  public String getWidth()
  {
    return _width;
  }

  public String getHeight()
  {
    return _height;
  }

  public String getBaseSectionTypeName()
  {
    return "pcf.api.Iframe";
  }
}
