package com.elnovio.pl.system.integration.xpath;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.List;

import org.apache.commons.jxpath.DynamicPropertyHandler;
import org.apache.commons.jxpath.JXPathException;

/**
 * Wraps a typelist property value (possibly null) during JXPath traversal, so a path can step
 * into the typekey: Code, Name, Description, and _typekeys (the codes of the typelist's
 * non-retired typekeys). JXPathBeanProperty turns it back into the TypeKey.
 */
class XPathTypeKeyWrapper
{
  private static final String CODE_PROP = "Code";
  private static final String NAME_PROP = "Name";
  private static final String DESCRIPTION_PROP = "Description";

  private final ITypeList _typeList;
  private final TypeKey _typeKey;

  public XPathTypeKeyWrapper( ITypeList typeList, TypeKey typeKey )
  {
    _typeList = typeList;
    _typeKey = typeKey;
  }

  public ITypeList getTypeList()
  {
    return _typeList;
  }

  public TypeKey getTypeKey()
  {
    return _typeKey;
  }

  @Override
  public String toString()
  {
    return _typeKey == null ? "" : _typeKey.getCode();
  }

  /**
   * Read-only property access on a wrapped typekey.
   */
  public static class PropertyHandler implements DynamicPropertyHandler
  {
    public String[] getPropertyNames( Object obj )
    {
      return new String[]{CODE_PROP, NAME_PROP, DESCRIPTION_PROP, XPathBeanHandler.TYPEKEYS_PROP};
    }

    public Object getProperty( Object obj, String propName )
    {
      XPathTypeKeyWrapper wrapper = (XPathTypeKeyWrapper) obj;
      if( XPathBeanHandler.TYPEKEYS_PROP.equals( propName ) )
      {
        List typeKeys = wrapper.getTypeList().getTypeKeys( false );
        String[] codes = new String[typeKeys.size()];
        for( int i = 0; i < codes.length; i++ )
        {
          codes[i] = ((TypeKey) typeKeys.get( i )).getCode();
        }
        return codes;
      }
      TypeKey typeKey = wrapper.getTypeKey();
      Object value;
      if( CODE_PROP.equalsIgnoreCase( propName ) )
      {
        value = typeKey == null ? null : typeKey.getCode();
      }
      else if( NAME_PROP.equalsIgnoreCase( propName ) )
      {
        value = typeKey == null ? null : typeKey.getName();
      }
      else if( DESCRIPTION_PROP.equalsIgnoreCase( propName ) )
      {
        value = typeKey == null ? null : typeKey.getDescription();
      }
      else
      {
        throw new JXPathException( "Property '" + propName + "' does not exist on typekey of '" + wrapper.getTypeList().getRelativeName() + "'" );
      }
      return value == null ? XPathNullWrapper.instance() : value;
    }

    public void setProperty( Object obj, String propName, Object value )
    {
      throw new JXPathException( "Property '" + propName + "' of a typekey cannot be set; set the typelist property to a typekey code instead" );
    }
  }
}
