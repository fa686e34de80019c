/*
 * Checks incoming Solr index messages against recorded per-document version information and
 * corrects them when they arrive out of order. maybeCorrectMessage parses the raw JSON and hands
 * it to an update or delete processor, each of which is given this tracker. Version records live
 * as JSON strings in a timed LRU cache keyed by strings from the key generator. When a version
 * comparison finds a message stale or partial, the message is either dropped or rebuilt from beans
 * loaded by public ID and passed to the reconstructor.
 */
package gw.solr.consistency;

import com.elnovio.pl.system.cache.GlobalCache;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.query.CoreFinder;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Procedure1;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Key;
import gw.pl.util.JSONMultiObject;
import gw.plugin.management.SolrMessageMonitor;
import gw.solr.utils.ConsistencyAction;
import gw.solr.utils.EntityKey;
import gw.solr.utils.JSONMultiKeyParser;
import gw.solr.utils.PLSolrUtils;
import gw.solr.utils.TimedLRUCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import manifold.internal.runtime.Bootstrap;

import org.apache.solr.client.solrj.request.UpdateRequest;
import org.json.simple.JSONArray;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public final class ConsistencyTracker implements IGosuClassObject {
  final CoreFinder<KeyableBean> _coreFinder = PLDependencies.getCoreFinder();
  final GlobalCache _globalCache = PLDependencies.getGlobalCache();
  /**
   * Holds consistency records as JSON text; written by storeConsistencyInfo and read by
   * findConsistencyInfo.
   */
  final TimedLRUCache<String, String> _consistencyCache;
  final IReconstructor _reconstructor;
  final IKeyGenerator _keyGenerator;
  /**
   * Only returned by getExpireDuration here; the builder sets it to the same span as the cache's
   * entry timing.
   */
  final Duration _expireDuration;
  boolean _enabled = true;

  final static String ENTITY_NAMESPACE = "entity";

  static {
    // Runs once when the class is loaded, before any constructor.
    Bootstrap.init();
  }

  public ConsistencyTracker(IReconstructor reconstructor, TimedLRUCache<String, String> cache, Duration expireDuration) {
    this(reconstructor, new UrnKeyGenerator(), cache, expireDuration);
  }

  public ConsistencyTracker(IReconstructor reconstructor, IKeyGenerator keyGenerator, TimedLRUCache<String, String> cache, Duration expireDuration) {
    _reconstructor = reconstructor;
    _keyGenerator = keyGenerator;
    _consistencyCache = cache;
    _expireDuration = expireDuration;
  }

  public Duration getExpireDuration() {
    return _expireDuration;
  }

  public boolean isEnabled() {
    return _enabled;
  }

  public void setEnabled(boolean enabled) {
    _enabled = enabled;
  }

  public final void enable() {
    setEnabled(true);
  }

  public final void disable() {
    setEnabled(false);
  }

  /**
   * Returns the corrected request, or null when the message parses to null. A JSON array is
   * handled as a batch of document updates and a multi-key object as a delete; any other parsed
   * type throws IllegalStateException.
   */
  public UpdateRequest maybeCorrectMessage(String msg) {
    //Only allows Update or Delete
    ConsistencyProcessor processor = null;
    var jsonParser = new JSONMultiKeyParser();
    var msgObj = jsonParser.parse(new LazyTypeResolver(() -> TypeSystem.getByFullName("org.json.simple.JSONAware", "_default_")), msg);
    if(msgObj instanceof JSONArray) {
      //Update request
      processor = new UpdateProcessor((JSONArray) msgObj, this);
      // Counts every document in the batch, while a delete adds one whatever its contents.
      SolrMessageMonitor.getInstance().incrementTotalUpdatedDocuments(((JSONArray) msgObj).size());
    }else if(msgObj instanceof JSONMultiObject) {
      //Delete request
      processor = new DeleteProcessor((JSONMultiObject) msgObj, this);
      SolrMessageMonitor.getInstance().incrementTotalDeletes();
    }else if(msgObj != null) {
      IType type = GosuRuntimeMethods.typeof(msgObj);
      throw new IllegalStateException("Solr message parsed as wrong type.  Expected JSONArray or JSONMultiObject.  Got " + (type == null ? null : type.getName()));
    }
    return processor != null ? processor.process() : null;
  }

    public String createCacheKey(JSONObject docObj, String urnTag) {
      var key = _keyGenerator.createKey(docObj, urnTag);
      return key;
    }


    /**
     * Parses the raw JSON string stored for the key with the caller's parser; a parsed value that
     * is not a JSONObject fails the cast, and any failure, checked or not, is rethrown unwrapped.
     */
    public JSONObject findConsistencyInfo(String key, JSONMultiKeyParser parser) {
      try {
        var info = _consistencyCache.findEntry(key);
        return (JSONObject) parser.parse(new LazyTypeResolver(() -> TypeSystem.getByFullName("org.json.simple.JSONObject", "_default_")), info);
      } catch (Throwable t) {
        throw sneakyThrow(t);
      }
    }


    /**
     * Moves a record from oldKey to newKey. The old entry is removed only when the keys differ, so
     * storing under the same key overwrites in place, and a null newKey just drops the old record.
     * The info is stored as its JSON string, or null when infoObj is null.
     */
    public void storeConsistencyInfo(String oldKey, String newKey, JSONAware infoObj){
      try {
        if(!Objects.equals(oldKey, newKey)){
          // The guard keeps the extra cache read for the log line from happening unless trace
          // logging is on.
          if(PLLoggerCategory.SOLR_INDEX != null && PLLoggerCategory.SOLR_INDEX.isTraceEnabled()) {
            PLLoggerCategory.SOLR_INDEX.trace("Removing old consistency record for {} which was {}", oldKey, _consistencyCache.findEntry(oldKey));
          }

          _consistencyCache.removeEntry(oldKey);
        }

         if(newKey != null){
          if(PLLoggerCategory.SOLR_INDEX != null && PLLoggerCategory.SOLR_INDEX.isTraceEnabled()) {
            PLLoggerCategory.SOLR_INDEX.trace("Storing new consistency record for {} which is {}", newKey, infoObj);
          }

          _consistencyCache.storeEntry(newKey, infoObj == null ? null : infoObj.toJSONString());
         }
      } catch (Throwable t) {
        throw sneakyThrow(t);
      }
    }

    /**
     * Compares the stored record's versions (oldInfo) with the incoming message's (newInfo) and
     * returns docObj unchanged, null to drop the message, or a rebuilt document. Any operation
     * other than SOLR_UPDATE counts as a delete, and a delete following a delete leaves docObj as
     * is.
     */
    public JSONObject checkAndUpdateVersion(JSONObject docObj, JSONObject newInfo, JSONObject oldInfo){
      var result = docObj;
      var newVersion = (JSONArray) newInfo.get(PLSolrUtils.VERSIONS_TAG);
      var oldVersion = (JSONArray) oldInfo.get(PLSolrUtils.VERSIONS_TAG);
      var updatedVersions = new HashMap<EntityKey, Integer>();

      if(PLSolrUtils.SOLR_UPDATE.equals(oldInfo.get(PLSolrUtils.OPERATION_TAG))){
        //Old Operation is an update for this record
        if(PLSolrUtils.SOLR_UPDATE.equals(newInfo.get(PLSolrUtils.OPERATION_TAG))){
          //UPDATE -> UPDATE
          if(isOutdatedUpdate(convert(oldVersion), convert(newVersion), updatedVersions) == ConsistencyAction.RECONSTRUCT){
            PLLoggerCategory.SOLR_INDEX.info("Solr update inconsistency found for record, urn={}.  Reconstructing update message.", docObj.get("urn"));
            result = reconstructMessage(docObj, updatedVersions);
          }
        }else {
          // UPDATE -> DELETE
          switch(isOutdatedDelete(convert(newVersion), convert(oldVersion), updatedVersions, false)) {
            case NOCHANGE: break;
            case IGNORE: {
              PLLoggerCategory.SOLR_INDEX.info("Solr update inconsistency found for record, urn={}.  Ignoring delete of updated record.", docObj.get("urn"));
              // Just ignore the delete message
              result = null;
              break;
            }
            case RECONSTRUCT: {
              PLLoggerCategory.SOLR_INDEX.info("Solr update inconsistency found for record, urn={}.  Reconstructing update message.", docObj.get("urn"));
              result = reconstructMessage(docObj, updatedVersions);
              break;
            }
          }
        }
      }else if(PLSolrUtils.SOLR_UPDATE.equals(newInfo.get(PLSolrUtils.OPERATION_TAG))){
        // DELETE -> UPDATE
          switch(isOutdatedDelete(convert(oldVersion), convert(newVersion), updatedVersions, true)){
            case NOCHANGE: break;
            case IGNORE: {
              PLLoggerCategory.SOLR_INDEX.info("Solr update inconsistency found for record, urn={}.  Ignoring update of deleted record.", docObj.get("urn"));
              // Just ignore the update message
              result = null;
              break;
            }
            case RECONSTRUCT: {
              PLLoggerCategory.SOLR_INDEX.info("Solr update inconsistency found for record, urn={}.  Reconstructing update message.", docObj.get("urn"));
              result = reconstructMessage(docObj, updatedVersions);
              break;
            }
          }
      }
      return result;
    }


    /**
     * Compares versions for each bean key in the delete. Either map null gives IGNORE. When the
     * delete comes first, an update with newer beans gives NOCHANGE, or RECONSTRUCT if it also has
     * older ones; otherwise the loop's result stands. Example: delete {A:3,B:5}, update {A:4,B:4}
     * gives RECONSTRUCT. When the update comes first, any newer bean gives IGNORE, else NOCHANGE.
     */
    public ConsistencyAction isOutdatedDelete(Map<EntityKey, Integer> deleteVersion, Map<EntityKey, Integer> updateVersion, Map<EntityKey, Integer> updated, boolean deletePrecedesUpdate) {
      // A delete after an update containing newer beans is ignored.
      // An update after a delete that has both newer and older beans is reconstructed.

      var result = ConsistencyAction.IGNORE;
      if(deleteVersion != null && updateVersion != null){
        var updateContainsOlder = false;
        var updateContainsNewer = false;
        if(PLLoggerCategory.SOLR_INDEX != null && PLLoggerCategory.SOLR_INDEX.isTraceEnabled()) {
          PLLoggerCategory.SOLR_INDEX.trace("Comparing delete {} against update {}", deleteVersion, updateVersion);
        }
        for(var delete : deleteVersion.entrySet()){
          var update = updateVersion.get(delete.getKey());
          if(update != null){
            // Integer.compareTo yields exactly -1, 0 or 1 here, so these cases cover every
            // outcome.
            switch(update.compareTo(delete.getValue())){
              case 0: break;
              case 1: updateContainsNewer = true;
                break;
              case -1: updateContainsOlder = true;
                break;
            }
          }else {
            // A deleted bean the update lacks sets NOCHANGE, though the branch below may replace
            // it.
            result = ConsistencyAction.NOCHANGE;
          }
        }

        if(deletePrecedesUpdate) {
          if(updateContainsNewer == true) {
            result = updateContainsOlder ? ConsistencyAction.RECONSTRUCT : ConsistencyAction.NOCHANGE;
          }
        }else{
          if(updateContainsNewer == true) {
            result = ConsistencyAction.IGNORE;
          }else {
            result = ConsistencyAction.NOCHANGE;
          }
        }

        if(result == ConsistencyAction.RECONSTRUCT){
          //Now we'll need to collect the version information so we can determine which beans went away...

          for(var update : updateVersion.entrySet()){
            var other = updated.get(update.getKey());
            if(other == null){
              updated.put(update.getKey(), update.getValue());
            }
          }

        }
      }
      return result;
    }


      /**
       * For each old bean, stores the new version when it is equal or higher, else keeps the old
       * version and flags RECONSTRUCT; beans only in the new message are added only on
       * RECONSTRUCT. Example: old {A:2,B:3}, new {A:3} gives A:3, B:3 and RECONSTRUCT. Null maps
       * give NOCHANGE.
       */
      public ConsistencyAction isOutdatedUpdate(Map<EntityKey, Integer> oldVersion, Map<EntityKey, Integer> newVersion, Map<EntityKey, Integer> updated) {
        // All beans on the new version have the same version or greater -> NOCHANGE
        // Any bean is missing from or older on the new version -> RECONSTRUCT

      var result = ConsistencyAction.NOCHANGE;
      if(oldVersion != null && newVersion != null){
        if(PLLoggerCategory.SOLR_INDEX != null && PLLoggerCategory.SOLR_INDEX.isTraceEnabled()) {
          PLLoggerCategory.SOLR_INDEX.trace("Comparing old {} against new {}", oldVersion, newVersion);
        }
        for(var old : oldVersion.entrySet()){
          var other = newVersion.get(old.getKey());
          if(other != null && other.compareTo(old.getValue()) >= 0){
            updated.put(old.getKey(), other);
          }else {
            updated.put(old.getKey(), old.getValue());
            result = ConsistencyAction.RECONSTRUCT;
          }
        }

        if(result == ConsistencyAction.RECONSTRUCT){
          //Now we'll need to collect the version information so we can determine which beans went away...

          for(var other : newVersion.entrySet()){
            var existing = updated.get(other.getKey());
            if(existing == null){
              updated.put(other.getKey(), other.getValue());
            }
          }

        }
      }
      return  result;
    }

    /**
     * Never returns null: a null array yields an empty map, so comparisons always get non-null
     * maps.
     */
    public Map<EntityKey, Integer> convert(JSONArray eva) {
      // Single-element array so the collector can fill the map
      @SuppressWarnings("unchecked")
      HashMap<EntityKey, Integer>[] result = new HashMap[1];
      result[0] = new HashMap<EntityKey, Integer>();
      if(eva != null) {
        CoreIterableEnhancement.each(eva, new VersionCollector(result));
      }

      return result[0];
    }

    /**
     * A later element with an equal EntityKey overwrites the earlier version; an element that is
     * not a JSONObject, or a version that is not an Integer, raises ClassCastException.
     */
    public class VersionCollector extends Procedure1{
      // Each element is a JSONObject describing a bean; its version is stored by EntityKey
      final HashMap<EntityKey, Integer>[] result;

      public VersionCollector(HashMap<EntityKey, Integer>[] result){
        this.result = result;
      }

      @Override
      public final void invoke(Object val){
        var bean = (JSONObject) val;
        result[0].put(new EntityKey(bean), (Integer) bean.get(PLSolrUtils.BEAN_VERSION_TAG));
      }
    }

    /**
     * Loads every bean keyed in beanVersions, in the map's iteration order, and hands them with
     * the original document to the reconstructor; the version numbers themselves are not used.
     */
    public JSONObject reconstructMessage(JSONObject docObj, Map<EntityKey, Integer> beanVersions) {
      var updatedBeans = new ArrayList<KeyableBean>();

      for(var k : beanVersions.entrySet()){
        var entityType = (IEntityType) TypeSystem.getByFullNameIfValid(ENTITY_NAMESPACE + "." + k.getKey().getEntityType());
        // The ID must parse as a long, else NumberFormatException propagates.
        var key = new Key(entityType, Long.parseLong(k.getKey().getID()));
        // Evicts the bean from the global cache by its internal ID, while the lookup below goes by
        // public ID.
        _globalCache.evictBean(key);
        var thing = entityByPublicId(new LazyTypeResolver(() -> TypeSystem.getByFullName("entity.KeyableBean", "_default_")), entityType, k.getKey().getPublicID());


        updatedBeans.add(thing);
      }

      return _reconstructor.reconstructDocument(docObj, updatedBeans);
    }

    /**
     * Finds the bean by public ID and coerces the result to the type the resolver yields, here
     * KeyableBean; the cast to T is unchecked at runtime.
     */
    @SuppressWarnings("unchecked")
    public <T extends KeyableBean> T entityByPublicId(LazyTypeResolver typeResolver, IEntityType entityType, String publicID) {
      return (T) TypeAsTransformer.coerceValue(_coreFinder.baseFindByPublicId(entityType, publicID), typeResolver.get(), TypeVariableCoercer.instance());
    }

    public IType getIntrinsicType() {
      return GosuRuntimeMethods.getType(this);
    }

    /**
     * The cast to the erased type variable lets checked exceptions escape without wrapping; the
     * RuntimeException return type only lets callers write throw sneakyThrow(t), and no value is
     * ever returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
}
