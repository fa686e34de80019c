/*
 * Builds and serves the registry of extension implementations. At start it collects the expected
 * interfaces from the public, static, read-only, interface-typed properties of
 * ExtensionInterfaces. It then lets a mapper bind an object to each interface through a one-shot
 * config and copies the result into the lookup map used by getImplementation. The config rejects
 * unexpected interfaces, objects not assignable to their interface, and second bindings, and after
 * binding it fails if any expected interface is left unbound. stop clears the map, so lookups only
 * succeed between start and stop.
 */
package com.elnovio.pl.system.extension;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.Version;

import gw.api.extension.ExtensionInterfaces;
import gw.api.extension.ExtensionInterfacesConfig;
import gw.api.extension.ExtensionInterfacesMapper;
import gw.api.util.TypeUtil;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ReflectUtil;
import gw.lang.reflect.TypeSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

public final class ExtensionInterfacesManagerImpl implements ExtensionInterfacesManager {

  public static void init() {
    // Registers a new instance with the default mapper; its map stays empty, and every lookup
    // throws, until start runs.
    PLDependencies.setExtensionInterfacesManager( new ExtensionInterfacesManagerImpl() );
  }

  @VisibleForTesting
  ExtensionInterfacesManagerImpl() {
    this( ExtensionInterfacesManagerImpl::loadMapperInstance );
  }

  @VisibleForTesting
  ExtensionInterfacesManagerImpl( Supplier<? extends ExtensionInterfacesMapper> mapperSupplier ) {
    _mapperSupplier = mapperSupplier;
  }

  @Override
  public Object getImplementation( IType gosuInterface ) {
    //noinspection ConstantConditions
    Objects.requireNonNull( gosuInterface, "interfaceName is null" );
    // Lookup is by exact key in the map that start fills, so before start or after stop every
    // interface ends in the exception below.
    Object impl = _implementationsByType.get( gosuInterface );
    if( impl == null ) {
      throw new IllegalArgumentException( String.format( "No implementation bound to interface %s", gosuInterface ) );
    }
    return impl;
  }

  @Override
  public void start() throws Exception {
    Set<IType> expectedExtensionInterfaces = discoverExpectedExtensionInterfaces();

    ExtensionInterfacesMapper extensionInterfacesMapper = _mapperSupplier.get();
    ExtensionInterfacesConfigImpl extensionInterfacesConfig = new ExtensionInterfacesConfigImpl( expectedExtensionInterfaces );
    extensionInterfacesMapper.bindImplementations( extensionInterfacesConfig );
    // Must follow bindImplementations: it closes the config to later setImplementation calls and
    // throws if any expected interface is unbound, in which case the putAll below never runs.
    extensionInterfacesConfig.bindImplementationsComplete();
    _implementationsByType.putAll( extensionInterfacesConfig.getConfiguredImplementations() );
  }

  @Override
  public void stop() throws Exception {
    _implementationsByType.clear();
  }

  private Set<IType> discoverExpectedExtensionInterfaces() {
    HashSet<IType> result = new HashSet<>();
    IType gosuExtensionsType = TypeSystem.get( ExtensionInterfaces.class );
    for( IPropertyInfo property : gosuExtensionsType.getTypeInfo().getProperties() ) {
      // Only public static properties that cannot be written count; when such a property's
      // declared type is an interface it becomes an expected extension interface, and other types
      // are ignored.
      if( property.isStatic() && property.isPublic() && !property.isWritable() ) {
        IType valueType = property.getFeatureType();
        if( valueType.isInterface() ) {
          result.add( valueType );
        }
      }
    }
    return result;
  }

  private static String getMapperClassName( String prefix ) {
    // Example: prefix PL gives gw.api.extension.PLExtensionInterfacesMapper, that is the mapper
    // interface's package, a dot, the prefix and its simple name.
    return ExtensionInterfacesMapper.class.getPackage().getName() + "." + prefix + ExtensionInterfacesMapper.class.getSimpleName();
  }

  private static ExtensionInterfacesMapper loadMapperInstance() {
    String mapperClassName = getMapperClassName( Version.getAppCode().toUpperCase() );
    try {
      // Both mappers are built reflectively with no arguments; a failure in either is wrapped in
      // the IllegalStateException below.
      ExtensionInterfacesMapper platform = (ExtensionInterfacesMapper)ReflectUtil.construct(getMapperClassName("PL"), new Object[0]);
      ExtensionInterfacesMapper app = (ExtensionInterfacesMapper)ReflectUtil.construct(getMapperClassName(Version.getAppCode().toUpperCase()), new Object[0]);
      // The combined mapper binds platform implementations first and app ones second into the same
      // config, so the two may not bind the same interface, because the config throws on a second
      // binding.
      return (config) -> {
        platform.bindImplementations(config);
        app.bindImplementations(config);
      };
    } catch (Exception e) {
      throw new IllegalStateException(String.format("Unable to instantiate ExtensionInterfacesMapper class %s", mapperClassName), e);
    }
  }

  private static class ExtensionInterfacesConfigImpl implements ExtensionInterfacesConfig {

    private final Set<IType> _expectedExtensionInterfaces;
    private final HashMap<IType, Object> _configuredImplementations;

    /**
     * Set once binding ends; from then on setImplementation throws.
     */
    private boolean _finished;

    public ExtensionInterfacesConfigImpl( Set<IType> expectedExtensionInterfaces ) {
      _expectedExtensionInterfaces = expectedExtensionInterfaces;
      _configuredImplementations = new HashMap<>();
      _finished = false;
    }

    @Override
    public void setImplementation( IType gosuInterface, Object impl ) {
      //noinspection ConstantConditions
      Objects.requireNonNull( gosuInterface, "interfaceName is null" );
      //noinspection ConstantConditions
      Objects.requireNonNull( impl, "impl is null" );
      if( _finished ) {
        throw new IllegalStateException( "This configuration object is no longer valid" );
      }
      IType implType = TypeSystem.getFromObject( impl );
      if( !TypeUtil.isNominallyOrStructurallyAssignable( gosuInterface, implType ) ) {
        throw new IllegalArgumentException( String.format( "impl (type %s) is not an instance of %s", implType.getName(), gosuInterface ) );
      }

      if( !_expectedExtensionInterfaces.contains( gosuInterface ) ) {
        throw new IllegalArgumentException( String.format( "Interface %s is not an expected extension interface", gosuInterface ) );
      }

      // put returns any earlier binding for this interface, which is how a second binding is
      // detected and rejected.
      Object prevImpl = _configuredImplementations.put( gosuInterface, impl );
      if( prevImpl != null ) {
        throw new IllegalArgumentException( String.format( "Interface %s is already bound", gosuInterface ) );
      }
    }

    void bindImplementationsComplete() {
      // Set before the completeness check so the config is closed even when that check throws.
      _finished = true;
      HashSet<IType> unimplementedInterfaces = new HashSet<>( _expectedExtensionInterfaces );
      unimplementedInterfaces.removeAll( _configuredImplementations.keySet() );
      if( !unimplementedInterfaces.isEmpty() ) {
        throw new IllegalStateException( String.format( "Missing implementations for the following expected extension interfaces: %s", unimplementedInterfaces ) );
      }
    }

    Map<IType, Object> getConfiguredImplementations() {
      return _configuredImplementations;
    }

  }

  private final HashMap<IType, Object> _implementationsByType = new HashMap<>();

  private final Supplier<? extends ExtensionInterfacesMapper> _mapperSupplier;
}
