/*
 * Resolves "pcf"-prefixed type names into PCFType references for the type system, backed by the
 * PCF node map from PLDependencies. Known names are listed lazily from the top elements of every
 * PCF node. The name cache is dropped whenever a type is created or deleted. Per-type local
 * resource loaders registered through setLocalResourceLoader take precedence when judging whether
 * a name is legal. initMe and uninit add and remove this loader from the global loaders, plus a
 * smoke test loader when test mode finds one.
 */
package com.elnovio.pl.web.config.metadata;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.navigation.EntryPointConfig;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.current.AbstractTopElementNode;
import com.elnovio.pl.web.schema.current.EntryPointNode;
import com.elnovio.pl.web.schema.current.PCFNode;
import com.elnovio.util.StringUtil;

import gw.lang.reflect.IIdeLoadableTypeLoader;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeLoaderBase;
import gw.lang.reflect.TypeSystem;
import gw.lang.tidb.ITypeInfoDatabaseIndexableTypeLoader;
import gw.util.concurrent.LazyVar;
import gw.util.fingerprint.FP64;
import gw.xml.parser2.PLXMLNode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PCF2TypeLoader extends TypeLoaderBase implements ITypeInfoDatabaseIndexableTypeLoader, IIdeLoadableTypeLoader
{ 
  /**
   * Process-wide flag set through setRunningInStudio, shared by all loader instances.
   */
  private static boolean _runningInStudio;

  public static void setRunningInStudio(boolean prop) {
    _runningInStudio = prop;
  }

  public static boolean isRunningInStudio() {
    return _runningInStudio;
  }


  /**
   * Built on first get under the type system's global lock, and rebuilt from the current node map
   * after refresh clears it. A top element with id "Claim" and mode "edit|view" adds "pcf.Claim"
   * and "pcf.Claim_edit". Elements without an id add nothing.
   */
  private LazyVar<HashSet<String>> _allTypeNames = new LazyVar<HashSet<String>>(TypeSystem.getGlobalLock()) {
    @Override
    protected HashSet<String> init()
    {
      HashSet<String> typeNames = new HashSet<String>();
      for(PCFNode node : PLDependencies.getPCFService().getPCFNodeMap().getAllPCFNodes())
      {
        for(AbstractTopElementNode child : node.getTopElements())
        {
          String id = child.getAttributeValue("id");
          if(id != null)
          {
            if(child instanceof EntryPointNode)
            {
              id = EntryPointConfig.convertEntryPointClassName(id).toString();
            }

            String typeName = PCF_FQN_PREFIX + "." + id;
            typeNames.add(typeName);

            String modeName = "mode";
            String mode = child.getAttributeValue(modeName);
            // Only the mode text before the first '|' is kept. A null mode adds no suffix, because
            // StringUtils.contains returns false and isEmpty returns true for null.
            if(StringUtils.contains(mode, "|"))
            {
              mode = mode.substring(0, mode.indexOf("|"));
            }

            if(!StringUtils.isEmpty(mode))
            {
              int barIndex = mode.indexOf('|');
              if(barIndex != -1)
              {
                mode = mode.substring(0, barIndex);
              }

              typeNames.add(typeName + "_" + mode);
            }
          }
        }
      }

      return typeNames;
    }
  };

  public static String PCF_FQN_PREFIX = "pcf";

  // Local resource loaders, keyed by type name
  private Map<String,LocalResourceLoader> _localResourceLoader;

  /**
   * Both the case-insensitive "pcf" check and a length over four must pass before isLegalTypeName
   * runs. Otherwise null tells the type system this loader does not handle the name.
   */
  public IType getType( String fullyQualifiedTypeName )
  {
    if ( StringUtil.startsWithIgnoreCase( fullyQualifiedTypeName, "pcf" ) &&
            fullyQualifiedTypeName.length() > 4  &&
            isLegalTypeName( fullyQualifiedTypeName ) )
    {
      PCFType type = new PCFType( this, fullyQualifiedTypeName );
      return TypeSystem.getOrCreateTypeReference(type);
    }
    return null;
  }

  private boolean isLegalTypeName( String fullyQualifiedTypeName )
  {
    synchronized (this)
    {
      // A local resource loader registered for this exact name decides alone: the name is legal
      // only if that loader has a config for it. Without such a loader, the name must start with
      // "pcf." (case-sensitive) and be valid in the shared node map.
      if (this._localResourceLoader != null)
      {
        LocalResourceLoader loaderForType = this.getLocalResourceLoader(fullyQualifiedTypeName);
        if (loaderForType != null)
        {
          PCFElementConfig configElement = loaderForType.getConfigForType(fullyQualifiedTypeName);
          return configElement != null;
        }
      }
    }
    return fullyQualifiedTypeName.startsWith( "pcf." ) &&
           PLDependencies.getPCFService().getPCFNodeMap().isValidType( fullyQualifiedTypeName );
  }

  @Override
  public Set<? extends CharSequence> getAllTypeNames()
  {
    return _allTypeNames.get();
  }

  public Runnable createdType( String fullyQualifiedTypeName )
  {
    // refresh ignores its flag and only clears the name cache; no follow-up Runnable is returned.
    refresh( true );
    return null;
  }

  public void deletedType( String fullyQualifiedTypeName )
  {
    refresh( true );
  }

  @Override
  public void refresh( boolean clearCachedTypes )
  {
    _allTypeNames.clear();
  }

  public List<String> getHandledPrefixes()
  {
    return Collections.emptyList();
  }

  public FP64 getFingerprint( String fullyQualifiedTypeName )
  {
    // Strips the first four characters, the "pcf." prefix, so shorter names fail here.
    String rootID = fullyQualifiedTypeName.substring("pcf.".length());
    int start = rootID.length();
    int lastIdx = -1;
    // Tries the ID, then its entry point form, then IDs cut at the last underscore. For
    // "pcf.A_B_C" it looks up "A_B_C", then "A_B", then "A", and returns null if none has nodes.
    // All nodes found for one ID are fingerprinted into a single FP64.
    do
    {
      List<PLXMLNode> nodes = PLDependencies.getPCFService().getPCFNodeMap().getNodesByID(rootID);
      if(!nodes.isEmpty())
      {
        FP64 fingerprint = new FP64();
        for(PLXMLNode node : nodes)
        {
          node.fingerprint(fingerprint);
        }
        return fingerprint;
      }
      // An ID ending in "EntryPoint" with no direct nodes is retried as an entry point without
      // that suffix, e.g. "HomeEntryPoint" looks up entry point "Home".
      if(rootID.endsWith("EntryPoint"))
      {
        String possibleEntryPointId = rootID.substring( 0, rootID.length() - "EntryPoint".length() );
        PLXMLNode entryPointNode = PLDependencies.getPCFService().getPCFNodeMap().getEntryPointByID( possibleEntryPointId );
        if( entryPointNode != null )
        {
          FP64 fingerprint = new FP64();
          entryPointNode.fingerprint(fingerprint);
          return fingerprint;
        }
      }

      lastIdx = rootID.lastIndexOf('_', start);
      if(lastIdx != -1)
      {
        // Moving start before the cut underscore makes the next lastIndexOf search only the
        // shorter ID.
        start = lastIdx - 1;
        rootID = rootID.substring(0, lastIdx);
      }

    } while(lastIdx != -1);

    return null;
  }

  public boolean shouldIndex( String fullyQualifiedTypeName )
  {
    return ( fullyQualifiedTypeName != null && fullyQualifiedTypeName.startsWith( "pcf." ) );
  }

  // Registers this loader and, in test mode, the smoke test loader if it is available
  public static void initMe()
  {
    PCF2TypeLoader pcf2TypeLoader = new PCF2TypeLoader();
    TypeSystem.pushGlobalTypeLoader( pcf2TypeLoader );
    // In test mode the smoke test loader is loaded reflectively through this class's class loader.
    // If it is absent or cannot be instantiated, the exception is dropped and only this loader
    // stays registered.
    if (ConfigFileAccess.INSTANCE.get().isTestModuleInConfigFileAccess()) {
      try {
        Class<?> smokeTestTypeLoaderClass = Class.forName("gw.smoketest.platform.web.PCF2SmokeTestTypeLoader", true, pcf2TypeLoader.getClass().getClassLoader());
        ITypeLoader smokeTestTypeLoader = (ITypeLoader) smokeTestTypeLoaderClass.newInstance();
        TypeSystem.pushGlobalTypeLoader(smokeTestTypeLoader);
      } catch (ClassNotFoundException e) {
      } catch (IllegalAccessException e) {
      } catch (InstantiationException e) {
      } 
    }
  }

  public static void uninit()
  {
    TypeSystem.removeGlobalTypeLoader(PCF2TypeLoader.class);
    try {
      TypeSystem.removeGlobalTypeLoader(Class.forName("gw.smoketest.platform.web.PCF2SmokeTestTypeLoader"));
    } catch (ClassNotFoundException e) {
    }
  }

  public Collection<? extends CharSequence> getAllIdeLoadableTypeNames(boolean internalMode) {
    Collection<CharSequence> retValue = new HashSet<CharSequence>();

    for (CharSequence charSequence : getAllTypeNames()) {
      String value = charSequence.toString();
      // Drops the prefix and its dot, so "pcf.Claim_edit" is looked up as "Claim_edit". Each
      // matching node, cast to AbstractPCFXMLNode, adds its own type name, and the set removes
      // duplicates.
      List<PLXMLNode> nodesById = PLDependencies.getPCFService().getPCFNodeMap().getNodesByID( value.substring(PCF_FQN_PREFIX.length() + 1));

      for (PLXMLNode node : nodesById) {
        retValue.add(((AbstractPCFXMLNode) node).getTypeName());
      }
    }

    return retValue;
  }

  public LocalResourceLoader getLocalResourceLoader( String typeName )
  {
    synchronized (this)
    {
      // The map stays null until the first setLocalResourceLoader call; both accessors lock on
      // this loader.
      if (this._localResourceLoader == null)
      {
        return null;
      }

      return this._localResourceLoader.get(typeName);
    }
  }

  public void setLocalResourceLoader( LocalResourceLoader localResourceLoader, String typeName )
  {
    synchronized (this)
    {
      if (this._localResourceLoader == null)
      {
        this._localResourceLoader = new HashMap<String, LocalResourceLoader>();
      }

      // Registering again for the same type name replaces the earlier loader.
      this._localResourceLoader.put(typeName, localResourceLoader);
    }
  } 
}
