/*
 * Builds Gosu type info for ScriptParameters in which each script parameter appears as a property,
 * and the type has no methods, constructors or events. The property table is built once, on first
 * access, under the type system's global lock. It is filled from the script parameter controller
 * only when configuration access is available, and is otherwise left empty. Lookups by name ignore
 * case.
 */
package gw.lang;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.gosu.ScriptParameterPropertyInfo;
import com.elnovio.pl.system.gosu.entity.ScriptParameterPack;
import com.elnovio.pl.system.rule.ScriptParameterController;

import gw.lang.reflect.BaseJavaTypeInfo;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IEventInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeInfoUtil;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;
import gw.util.concurrent.LazyVar;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ScriptParametersTypeInfo extends BaseJavaTypeInfo
{
  /**
   * The lazy holder makes the first reader build Properties under the global lock; later readers
   * reuse that same table.
   */
  private final LazyVar<Properties> _properties = new LazyVar<Properties>((TypeSystem.getGlobalLock())) {
    protected Properties init() {
        return new Properties();
    }
  };

  public ScriptParametersTypeInfo()
  {
    super( ScriptParameters.class );
  }

  public List<? extends IPropertyInfo> getProperties()
  {
    return _properties.get().getPropertiesList();
  }

  public IPropertyInfo getProperty( CharSequence property )
  {
    return _properties.get().getPropertyByName( property );
  }

  public CharSequence getRealPropertyName( CharSequence propName )
  {
    // The stored key that matches the requested name is returned, so a caller asking with
    // different letter case gets the spelling under which the parameter was registered.
    return ITypeInfo.FIND.findCorrectString(propName, _properties.get()._propertiesByName.keySet());
  }

  public List<? extends IMethodInfo> getMethods()
  {
    return Collections.emptyList();
  }

  public List<? extends IConstructorInfo> getConstructors()
  {
    return Collections.emptyList();
  }

  public List<? extends IEventInfo> getEvents()
  {
    return Collections.emptyList();
  }

  public IEventInfo getEvent( CharSequence strEvent )
  {
    return null;
  }


  /**
   * Holds one table for lookup by name and one list for listing, both made in the constructor and
   * never changed after.
   */
  private class Properties
  {
    private final Map<CharSequence, IPropertyInfo> _propertiesByName;
    private final List<IPropertyInfo>              _properties;

    public Properties()
    {
      ScriptParameterPack[] scriptParams = getAllScriptParameters();
      _propertiesByName = new CaseInsensitiveHashMap<CharSequence, IPropertyInfo>();
      // Because the map ignores case, a parameter whose name matches an earlier one apart from
      // letter case replaces it, so only the last one survives.
      for ( ScriptParameterPack paramPack : scriptParams )
      {
        _propertiesByName.put( paramPack.getName(), new ScriptParameterPropertyInfo( ScriptParametersTypeInfo.this, paramPack ));
      }
      // The list is made from the finished map, so it has exactly one entry per distinct name.
      _properties = TypeInfoUtil.makeSortedUnmodifiableRandomAccessListFromFeatures( _propertiesByName );
    }

    public List<? extends IPropertyInfo> getPropertiesList()
    {
      return _properties;
    }

    public IPropertyInfo getPropertyByName( CharSequence name )
    {
      return _propertiesByName.get( name );
    }

    private ScriptParameterPack[] getAllScriptParameters()
    {
      // Without configuration access the controller is not asked, and the type has no properties.
      if ( ConfigFileAccess.INSTANCE.get() == null )
      {
        return new ScriptParameterPack[0];
      }
      return ScriptParameterController.instance().getScriptParameters();
    }
  }
}
