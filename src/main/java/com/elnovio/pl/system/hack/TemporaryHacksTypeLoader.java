package com.elnovio.pl.system.hack;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeLoaderBase;
import gw.lang.reflect.TypeSystem;
import gw.util.CaseInsensitiveHashMap;
import gw.util.concurrent.LazyVar;
import gw.xml.IXMLNode;
import gw.xml.XMLNode;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Placeholder for all the wire-integration hacks that we need to
 * support to make wire work with the rest of the new type-system stack.  
 */
public class TemporaryHacksTypeLoader extends TypeLoaderBase {
  
  /**
   * List of all temporary-hack types that we currently support.  For 
   * convenience, all of these types are loaded lazily as needed.
   */
  private CaseInsensitiveHashMap<String,LazyVar<IType>> _allTypes;
  
  /**
   * Registers the lazily loaded types.
   */
  public TemporaryHacksTypeLoader() {
    // Case-insensitive, so "gw.api.xml.xmlnode" finds the same entry as "gw.api.xml.XMLNode".
    _allTypes = new CaseInsensitiveHashMap<String,LazyVar<IType>>();

    // Add all of the API XML node objects here
    _allTypes.put("gw.api.xml.IXMLNode", new LazyVar<IType>() {
      // TypeSystem.get runs only when this name is first requested through getType, not when the
      // loader is built.
      @Override
      protected IType init() {
        return TypeSystem.get(IXMLNode.class);
      }
    });
    _allTypes.put("gw.api.xml.XMLNode", new LazyVar<IType>() {
      @Override
      protected IType init() {
        return TypeSystem.get(XMLNode.class);
      }
    });
  }
  
  /**
   * The only namespace reported, and it matches the prefix of both registered names.
   */
  public Set<String> getAllNamespaces() {
    return Collections.singleton("gw.api.xml");
  }

  /**
   * @see gw.lang.reflect.TypeLoaderBase#getAllTypeNames()
   */
  @Override
  public Set<? extends CharSequence> getAllTypeNames() {
    // No names are listed, so these types are reached only by asking getType for one of the
    // registered names.
    return Collections.<CharSequence>emptySet();
  }
  
  public List<String> getHandledPrefixes() {
    return Collections.<String>emptyList();
  }

  /**
   * An unregistered name returns null. A registered name is resolved through its LazyVar.
   */
  public IType getType(String fullyQualifiedName) {
    LazyVar<IType> type = _allTypes.get(fullyQualifiedName);
    return type == null ? null : type.get();
  }
}
