/*
 * Defines the RuleSetType typelist key. TYPE names the typelist, each TC_ constant caches the key
 * for one code, and getTypeKey and getAllTypeKeys look keys up through TYPE. readResolve replaces
 * a deserialized instance with the registered key that has the same code.
 */
package com.elnovio.pl.domain.rule.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName( name =  "typekey.RuleSetType"  )
public final class RuleSetType extends TypeKeyImpl
{
  /**
   * get() casts whatever getKey() returns, so the cast holds only for caches built from the
   * RuleSetType TYPE.
   */
  public static class RuleSetTypeCache extends TypeKeyCache {
    public RuleSetTypeCache(TypeListIntrinsicTypeCache parentCache, String code)
    {
      super(parentCache, code);
    }

    public RuleSetType get()
    {
      return (RuleSetType) getKey();
    }
  }

  /**
   * TYPE must stay above the TC_ constants. Static fields initialize in textual order, so moving
   * it below them would hand each cache a null typelist cache.
   */
  public static final TypeListIntrinsicTypeCache<RuleSetType> TYPE = new TypeListIntrinsicTypeCache<RuleSetType>("RuleSetType");
  /**
   * Codes are passed exactly as written, so a lookup must use the same string, for example
   * getTypeKey("AP") for TC_AP.
   */
  public static final RuleSetTypeCache TC_A = new RuleSetTypeCache(TYPE, "A");
  public static final RuleSetTypeCache TC_AP = new RuleSetTypeCache(TYPE, "AP");
  public static final RuleSetTypeCache TC_AR = new RuleSetTypeCache(TYPE, "AR");
  public static final RuleSetTypeCache TC_C = new RuleSetTypeCache(TYPE, "C");
  public static final RuleSetTypeCache TC_E = new RuleSetTypeCache(TYPE, "E");
  public static final RuleSetTypeCache TC_EM = new RuleSetTypeCache(TYPE, "EM");
  public static final RuleSetTypeCache TC_L = new RuleSetTypeCache(TYPE, "L");
  public static final RuleSetTypeCache TC_PO = new RuleSetTypeCache(TYPE, "PO");
  public static final RuleSetTypeCache TC_PR = new RuleSetTypeCache(TYPE, "PR");
  public static final RuleSetTypeCache TC_PU = new RuleSetTypeCache(TYPE, "PU");
  public static final RuleSetTypeCache TC_TAR = new RuleSetTypeCache(TYPE, "TAR");
  public static final RuleSetTypeCache TC_V = new RuleSetTypeCache(TYPE, "V");
  public static final RuleSetTypeCache TC_WP = new RuleSetTypeCache(TYPE, "WP");

  public RuleSetType(ITypeList owner, String code)
  {
    super(owner, code);
  }

  public static RuleSetType getTypeKey(String code)
  {
    // Assumes every key in this typelist is a RuleSetType.
    return TYPE.get().getTypeKey(code);
  }

  public static List<RuleSetType> getAllTypeKeys()
  {
    return TYPE.get().getTypeKeys( true );
  }
  
  @Override
  public Object readResolve()
  {
    // Returning the registered key keeps identity comparisons against the TC_ constants working
    // after deserialization.
    return RuleSetType.getTypeKey(getCode());
  }
}
