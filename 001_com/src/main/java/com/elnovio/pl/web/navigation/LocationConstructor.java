/*
 * Ties a Java subclass to a named location through its single public getDestination method.
 * Construction finds that method by reflection, maps its parameter classes to types (Destination
 * becomes pcf.api.Destination) and adds the instance to a shared collection. verify later looks
 * for a constructor config on the location that accepts those types, tries building a Destination
 * with null arguments, and reports any mismatch or failure to the verification context.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.navigation.Constructor.Parameter;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class LocationConstructor
{
  private IType[] _types;
  private String _location;
  private String _typeName;

  /**
   * Subclasses register into PLConstructors._allConstructors.
   */
  protected LocationConstructor( String location )
  {
    this( location, PLConstructors._allConstructors );
  }

  private LocationConstructor( String location, Collection<LocationConstructor> allConstructors )
  {
    _location = location;
    // Cached fully qualified type name of the location, returned by getLocationTypeName.
    _typeName = PCF2TypeLoader.PCF_FQN_PREFIX + "." + _location;

    List<IType> getDestinationMethod = getAndVerifyGetDestinationMethod();
    _types = getDestinationMethod.toArray( new IType[getDestinationMethod.size()] );
    allConstructors.add( this );
  }

  protected Destination createDestination( Object[] objects )
  {
    return new Destination( (LocationConfig) ((IPCFType) TypeSystem.getByFullName( PCF2TypeLoader.PCF_FQN_PREFIX + "." + _location )).getConfig(), objects );
  }

  private List<IType> getAndVerifyGetDestinationMethod()
  {
    Method theMethod = null;
    // getClass() is the concrete subclass, and getMethods includes inherited public methods, so
    // overloaded getDestination methods also trigger the single-method error.
    Method[] methods = getClass().getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      Method method = methods[i];
      if( method.getName().equals( "getDestination" ) )
      {
        if (theMethod != null)
        {
          throw new IllegalArgumentException("Only one getDestination method is allowed on a LocationConstructor");
        }
        theMethod = method;
      }
    }

    if( theMethod == null )
    {
      throw new IllegalArgumentException( "Could not find a method named getDestination" );
    }

    List<IType> types = new ArrayList<IType>();
    Class[] parameterTypes = theMethod.getParameterTypes();
    for (int i = 0; i < parameterTypes.length; i++)
    {
      Class parameterType = parameterTypes[i];
      IType type;
      // Destination parameters are mapped to the pcf.api.Destination type; any other class goes
      // through TypeSystem.get.
      if( parameterType == Destination.class )
      {
        type = TypeSystem.getByFullName( "pcf.api.Destination" );
      }
      else
      {
        type = TypeSystem.get( parameterType );
      }
      types.add( type );
    }
    return types;
  }

  public void verify( PCFVerificationContext context )
  {
    // Text such as "([String, Integer])" used only in error messages.
    String args = "(" + Arrays.asList( _types ) + ")";
    Object[] fakeArgs = new Object[_types.length];
    for (int i = 0; i < _types.length; i++)
    {
      fakeArgs[i] = null;
    }

    LocationConfig config = (LocationConfig) ((IPCFType) TypeSystem.getByFullName( PCF2TypeLoader.PCF_FQN_PREFIX + "." + _location )).getConfig();

    try
    {
      int index = -1;
      for( int constructorsIndex = 0; constructorsIndex < config.getConstructors().size(); constructorsIndex++ )
      {
        ConstructorConfig constructorConfig = config.getConstructors().get( constructorsIndex );
        List<Parameter> params = constructorConfig.getParameters();
        // Takes the first constructor whose parameter count matches and whose every declared type
        // is assignable from the corresponding getDestination type; for example, types [String]
        // match a one-parameter constructor declared as String or a supertype of it.
        if( _types.length == params.size() )
        {
          boolean foundBadTypes = false;
          for (int i = 0; i < _types.length; i++)
          {
            if( !params.get( i ).getTypeReference().get().isAssignableFrom( _types[i] ) )
            {
              foundBadTypes = true;
              break;
            }
          }
          if( !foundBadTypes )
          {
            index = constructorsIndex;
            break;
          }
        }
      }
      if( index == -1 )
      {
        addBadContructorError( context, config, args, null );
      }
      else
      {
        // Builds a trial Destination with all-null arguments; any exception it throws is reported
        // through the catch below.
        new Destination( config, fakeArgs, index );
      }
    }
    catch( Exception e )
    {
      addBadContructorError( context, config, args, e );
    }
  }

  /**
   * The error message lists the signature of every constructor the location declares, to show
   * which argument lists would match.
   */
  private void addBadContructorError( PCFVerificationContext context, LocationConfig config, String args, Exception e )
  {
    List<String> constructorsFound = new ArrayList<String>( config.getConstructors().size() );
    for (ConstructorConfig constructorConfig : config.getConstructors())
    {
      String signature = constructorConfig.getSignature();
      constructorsFound.add( signature );
    }
    context.addError( "Invalid java LocationConstructor : " + _location + args + ". possible matches are " + constructorsFound, e );
  }

  public String getLocationTypeName()
  {
    return _typeName;
  }

  public String getLocationId()
  {
    return _location;
  }
}
