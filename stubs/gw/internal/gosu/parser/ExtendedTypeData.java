// Stand-in for the scripting-language runtime's data the product attaches to a type it extends, with the interface it is read through (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.parser;

public class ExtendedTypeData
{
  private final Object _data;
  private final Class<?> _extensionInterface;

  private ExtendedTypeData( Object data, Class<?> extensionInterface )
  {
    _data = data;
    _extensionInterface = extensionInterface;
  }

  public static ExtendedTypeData newInstance( Object data, Class<?> extensionInterface )
  {
    // The extension interface joins the Java type with the data, so the data need only be one of the interfaces it extends.
    if( !isPart( data, extensionInterface ) )
    {
      throw new IllegalArgumentException( data + " does not implement " + extensionInterface.getName() );
    }
    return new ExtendedTypeData( data, extensionInterface );
  }

  /** Whether the data is of the interface or of one the interface extends, at any depth. */
  private static boolean isPart( Object data, Class<?> extensionInterface )
  {
    return extensionInterface.isInstance( data ) || java.util.Arrays.stream( extensionInterface.getInterfaces() ).anyMatch( i -> isPart( data, i ) );
  }

  public Object getData()
  {
    return _data;
  }

  public Class<?> getExtensionInterface()
  {
    return _extensionInterface;
  }
}
