/*
 * Base description of one element found during a config tree walk. It holds the element and its
 * ancestor chain with the root split off. From these it derives the navigation path to the
 * element, a mode suffix for names, a type name and a display label. Names combine element ids
 * with modes taken from "|"-separated mode strings.
 */
package com.elnovio.pl.web.tools.smoketest;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.tools.PCFElementConfigWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PCFElementInfo<T extends PCFElementConfig>
{

  protected T _element;

  protected List<PCFElementConfigWrapper> _parentsMinusRoot;

  protected PCFElementConfigWrapper _rootElement;

  protected PCFElementInfo( T element, List<PCFElementConfigWrapper> parents )
  {
    _element = element;
    // The parents list is copied so that removing the root does not change the caller's list. It
    // must be non-empty, with the root first, as PCFConfigTreeWalker builds it.
    _parentsMinusRoot = new ArrayList<PCFElementConfigWrapper>( parents );
    _rootElement = _parentsMinusRoot.remove( 0 );
  }

  public String getPathToElement()
  {
    StringBuilder gsPath = new StringBuilder();
    gsPath.append( "this" );
    // Only ancestors with a ref id that are naming containers or generate class code add a step.
    // For example, ref "Addr" with modes "home|work" and element "City" give
    // "this.Addr_home.City".
    for( PCFElementConfigWrapper parent : _parentsMinusRoot )
    {
      if( parent.getRefId() != null )
      {
        if( parent.getElement().isNamingContainer( null ) || GeneratesClassCode.Util.hasCode( parent.getElement() ) )
        {
          gsPath.append( "." );
          gsPath.append( parent.getRefId() );
          if( parent.getElement().getModeString() != null )
          {
            gsPath.append( "_" ).append( getFirstMode( parent.getElement().getModeString() ) );
          }
        }
      }
    }
    gsPath.append( "." ).append( _element.getId() );

    return gsPath.toString();
  }

  public String getCanonicalPathToElement()
  {
    // substring(4) drops the leading "this" and puts the root id in its place, giving for example
    // "Root.Addr_home.City".
    return _rootElement.getElement().getId() + getPathToElement().substring( 4 );
  }

  public String getModesInPath()
  {
    StringBuilder sb = new StringBuilder();
    for( PCFElementConfigWrapper parent : _parentsMinusRoot )
    {
      if( parent.getElement().getModeString() != null )
      {
        String[] modes = getAllModes( parent.getElement().getModeString() );
        for( int i = 0; i < modes.length; i++ )
        {
          if( sb.length() > 0 )
          {
            sb.append( "_or_" );
          }
          sb.append( modes[i] );
        }
      }
    }

    if( sb.length() == 0 )
    {
      return null;
    }

    return sb.toString();
  }

  protected String getFirstMode( String modeString )
  {
    return getAllModes( modeString )[0];
  }

  protected String[] getAllModes( String modeString )
  {
    // Each mode is trimmed, and split yields no empty entries, so " a || b " gives "a" and "b".
    String[] modes = StringUtils.split( modeString, '|' );
    for( int i = 0; i < modes.length; i++ )
    {
      modes[i] = modes[i].trim();
    }

    return modes;
  }

  protected static GSParam[] params( GSParam... params )
  {
    return params;
  }

  protected static GSParam param( String name, String type )
  {
    return new GSParam( name, type );
  }

  protected String getLabel( BaseMethodCall label )
  {
    if( label != null )
    {
      String codeString = label.getCodeString();
      // Only "displaykey." expressions are resolved, using the rest of the key in the default
      // locale. A missing label, any other expression or a failed lookup all give "Unknown".
      if( codeString.startsWith( "displaykey." ) )
      {
        try
        {
          return PLDependencies.getLocales().getPropertyInDefaultLocale( codeString.substring( "displaykey.".length() ) );
        }
        catch( Exception e )
        {
          System.out.println( "No property found for " + codeString.substring( "displaykey.".length() ) );
          return "Unknown";
        }
      }
    }
    return "Unknown";
  }

  protected String getElementTypeName()
  {
    StringBuilder sb = new StringBuilder();
    sb.append( "pcftest." );

    PCFElementConfig parent = _element;
    List<PCFElementConfig> pathToRoot = new ArrayList<PCFElementConfig>();
    // Collects ancestors by parent links, topmost first.
    while( parent.getParent() != null )
    {
      parent = parent.getParent();
      pathToRoot.add( 0, parent );
    }

    if( !pathToRoot.isEmpty() )
    {
      Set<PCFElementConfig> allowedNames = new HashSet<PCFElementConfig>();
      PCFElementConfig ref = pathToRoot.get( 0 );
      allowedNames.add( ref );
      for( PCFElementConfig element : pathToRoot )
      {
        // The topmost ancestor always qualifies. Each later ancestor is named only if the last
        // named one listed it among its testable children. For example, "Page" listing "DV" gives
        // "pcftest.Page_gw_DV_gw_Field".
        if( allowedNames.contains( element ) )
        {
          allowedNames.clear();
          element.addTestableChildConfigs( allowedNames );

          sb.append( element.getId() );
          if( element.getModeString() != null )
          {
            sb.append( "_" ).append( getFirstMode( element.getModeString() ) );
          }
          sb.append( "_gw_" );
        }
      }
    }

    sb.append( _element.getId() );
    return sb.toString();
  }
}
