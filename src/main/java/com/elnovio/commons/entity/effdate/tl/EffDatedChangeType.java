/*
 * Typekey class for the EffDatedChangeType typelist: a shared TypeListIntrinsicTypeCache names the
 * typelist, and nested cache objects hold the keys for the codes merge, slice, slice_merged and
 * window. The static lookups and readResolve all go through the typelist that TYPE.get() returns.
 */
package com.elnovio.commons.entity.effdate.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

 @TypeListName(name="typekey.EffDatedChangeType")
@SuppressWarnings("serial")
public final class EffDatedChangeType extends TypeKeyImpl
{

   public static class EffDatedChangeTypeCache extends TypeKeyCache
   { 

      public EffDatedChangeTypeCache(TypeListIntrinsicTypeCache cache, String code)
      {
         super(cache, code);
      } 

      /**
       * Casts whatever TypeKeyCache.getKey returns for this code, so the typelist must supply
       * EffDatedChangeType instances or a ClassCastException follows.
       */
      public EffDatedChangeType get()
      {
         return (EffDatedChangeType) super.getKey();
      }
   } 
   
   
   public static final TypeListIntrinsicTypeCache< EffDatedChangeType> TYPE = 
          new TypeListIntrinsicTypeCache<EffDatedChangeType>("EffDatedChangeType");
          
   /**
    * Each constant is bound to TYPE, so TYPE must be initialized first, which its position above
    * these fields guarantees.
    */
   public static final  EffDatedChangeTypeCache TC_MERGE = new EffDatedChangeTypeCache(TYPE, "merge");
   public static final  EffDatedChangeTypeCache TC_SLICE = new EffDatedChangeTypeCache(TYPE, "slice");
   public static final  EffDatedChangeTypeCache TC_SLICE_MERGED = new EffDatedChangeTypeCache(TYPE, "slice_merged");
   public static final  EffDatedChangeTypeCache TC_WINDOW = new EffDatedChangeTypeCache(TYPE, "window");

     
   /** *  Constructor, using a typelist name and a typecode code. */
   public EffDatedChangeType( final ITypeList type, final String code) { super(type, code); }
   
   /** *  Returns an instance of {@link EffDatedChangeType} for a given code. */
   public static EffDatedChangeType getTypeKey(final String code)
   { return TYPE.get().<EffDatedChangeType>getTypeKey(code); }
   
   /** *  Returns all type keys from a typelist. */
   public static List<EffDatedChangeType> getAllTypeKeys()
   { return TYPE.get().<EffDatedChangeType>getTypeKeys(true); }
   
   
   /**
    * Replaces a deserialized instance with the key the typelist returns for the same code, so
    * deserialization yields the instance held by the typelist rather than a separate copy.
    */
   public Object readResolve() { return getTypeKey(getCode());  }

}
