package com.elnovio.pl.system.typelist;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.transaction.BootstrapTransaction;

import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.pl.util.GWRunnable;
import gw.util.concurrent.LockingLazyVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class TypeKeyIDResolverBase implements TypeKeyIDResolver {
   private TypeKeyIDSource _source;
   private TypeKeyIDFactory _factory;
   /**
    * Keyed by the type list's relative name. Each map is built on its first get(), not when it is
    * registered.
    */
   private Map<String, LockingLazyVar<TypeKeyIDMap>> _typeKeyIDMapByTypeListName;

   /**
    * @param source - a source for the existing type key -> DB id mappings
    * @param factory - a factory for any NEW mappings
    */
   public TypeKeyIDResolverBase( TypeKeyIDSource source, TypeKeyIDFactory factory) {
      init(source, factory);
   }

   protected TypeKeyIDResolverBase() { }

   protected final void init(TypeKeyIDSource source, TypeKeyIDFactory factory) {
     _source = source;
     _factory = factory;
     _typeKeyIDMapByTypeListName = new HashMap<String, LockingLazyVar<TypeKeyIDMap>>();
   }

   @Override
   public Integer getTypeKeyID(TypeKey typeKey) {
     // A type list never passed to loadTypeKeyIDMap yields null rather than an error.
     LockingLazyVar<TypeKeyIDMap> typeKeyIDMapLazyVar = _typeKeyIDMapByTypeListName.get(typeKey.getIntrinsicType().getRelativeName());
     if (typeKeyIDMapLazyVar == null) {
       return null;
     }
     TypeKeyIDMap idMap = typeKeyIDMapLazyVar.get();
     if (idMap != null && idMap.contains(typeKey.getCode())) {
       return idMap.getId(typeKey.getCode());
     }
     return null;
   }

   @Override
   public TypeKey getTypeKeyByID(ITypeList typeList, Integer id) {
     // The type list must already be registered through loadTypeKeyIDMap, since this lookup is not
     // null-checked.
     TypeKeyIDMap idMap = _typeKeyIDMapByTypeListName.get(typeList.getRelativeName()).get();
     if (idMap != null && idMap.contains(id)) {
       String code = idMap.getCode(id);
       return typeList.getTypeKey(code);
     }
     return null;
   }

   public void eagerlyResolveAllTypekeys(ThreadPoolExecutor executor) {

     // Each map is forced in its own task inside a bootstrap transaction, so the loads can run in
     // parallel. The method returns without waiting for them.
     for (final LockingLazyVar<TypeKeyIDMap> typeKeyIDMap : _typeKeyIDMapByTypeListName.values()) {
       executor.execute(new Runnable() {
         @Override
         public void run() {
           try {
           ServerDependencies.getTransactionManager().execute(new BootstrapTransaction(new GWRunnable() {
                     @Override
                     public void run() throws Exception {
                       typeKeyIDMap.get();
                     }
                   }));
           } catch (TransactionException e) {
             // A transaction failure surfaces in the executor's thread, not in the caller.
             throw new RuntimeException(e);
           }
         }
       });
     }
   }

   public void loadTypeKeyIDMap(ITypeList list) {
     // Registering the same list again replaces its lazy map, and any IDs already loaded are
     // dropped.
     _typeKeyIDMapByTypeListName.put(list.getRelativeName(), createTypeKeyIDMap(list));
   }

   private LockingLazyVar<TypeKeyIDMap> createTypeKeyIDMap(final ITypeList<?> list) {
     return new LockingLazyVar<TypeKeyIDMap>() {
       @Override
       protected TypeKeyIDMap init() {
         // Get all the existing type key -> ID mappings
         TypeKeyIDMap existingIds = _source.loadTypeKeyIDs(list);

         // Create a Map in which to store mappings for all of the type keys
         TypeKeyIDMap idMap = new TypeKeyIDMap();

         // Split out the ones that exist into the map and new ones that need ID's minted for them
         List<? extends TypeKey> typeKeys = list.getTypeKeys(true);
         List<TypeKey> newTypeKeys = new ArrayList<TypeKey>();
         for(TypeKey typeKey : typeKeys) {
           String code = typeKey.getCode();
           Integer id = existingIds.getId(code);
           if(id == null) {
             newTypeKeys.add(typeKey);
           } else {
             idMap.add(code, id);
           }
         }

         // Mint new ID's for the new Type Keys
         List newIDs = _factory.mintTypeKeyIDs(newTypeKeys, existingIds);

         // Put them in the map along with the existing type keys and ID's
         for(int i = 0; i < newTypeKeys.size(); i++) {
           TypeKey typeKey = newTypeKeys.get(i);
           String code = typeKey.getCode();
           // The factory's IDs must follow the order of newTypeKeys. For example, new keys [a, b]
           // with IDs [7, 8] map a to 7 and b to 8.
           Integer id = (Integer) newIDs.get(i);
           idMap.add(code, id);
         }

         return idMap;
       }
     };
   }
 }
