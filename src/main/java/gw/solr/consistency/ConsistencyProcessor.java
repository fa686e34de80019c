package gw.solr.consistency;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.function.Procedure1;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.solr.utils.JSONMultiKeyParser;
import gw.solr.utils.PLSolrUtils;

import java.util.Collection;
import java.util.Objects;

import manifold.internal.runtime.Bootstrap;

import org.apache.solr.client.solrj.request.UpdateRequest;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * Walks the child JSON documents, applies consistency checks, strips the consistency tag, and
 * batches surviving documents into one UpdateRequest.
 */
public abstract class ConsistencyProcessor implements IGosuClassObject {

  protected JSONMultiKeyParser _parser = new JSONMultiKeyParser();
  protected ConsistencyTracker _tracker;
  protected JSONAware _msgObj;
  protected JSONAware _newMsgObj;
  protected String _urnTag;
  protected boolean _modified = false;

  static {
    // Runs once at class load, before any instance exists.
    Bootstrap.init();
  }

  public ConsistencyProcessor(JSONAware msgObj, JSONAware newMsgObj, String urnTag, ConsistencyTracker tracker) {
    _msgObj = msgObj;
    _newMsgObj = newMsgObj;
    _urnTag = urnTag;
    _tracker = tracker;
  }

  public abstract Collection<Object> children();

  public abstract void addChild(UpdateRequest request, JSONObject doc);


  public UpdateRequest process() {
    // A one-element array lets the anonymous Procedure1 assign the request. It stays null, and
    // null is returned, when no child survives processing.
    final UpdateRequest[] ur = new UpdateRequest[] {null};

    CoreIterableEnhancement.each(children(), new Procedure1() {
      public void invoke(Object d) {
        if (d instanceof JSONObject) {
          // processDocument returns null when the tracker drops this job, so it is never added to
          // the batch.
          d = processDocument((JSONObject) d, _urnTag, _parser);
          if (d != null) {
            if(ur[0] == null) {
              ur[0] =  new UpdateRequest();
            }
            addChild(ur[0], (JSONObject) d);
          }

        } else {
          // A null element is logged with the void type, because typeof cannot be asked of null.
          PLLoggerCategory.SOLR_INDEX.error("Expected message document type is JSONObject.  Actual was {}",
              d == null ? TypeSystem.get(void.class) : GosuRuntimeMethods.typeof(d));
        }
      }
    });

    return ur[0];
  }

  /**
   * Mutates docObj. Returns it without the consistency tag, or null if the tracker drops the job.
   */
  public JSONObject processDocument(JSONObject docObj, final String urnTag, final JSONMultiKeyParser parser) {
    final var metadataObj = (JSONObject) docObj.get(PLSolrUtils.CONSISTENCY_TAG);
    // If the document contains a consistency tagged object, then perform consistency verifications or
    // updates....
    if (metadataObj != null) {
      if (_tracker != null && _tracker.isEnabled()) {
        final var cacheKey = _tracker.createCacheKey(docObj, urnTag);
        var updatedCacheKey = cacheKey;
        // Determine whether we have a prior job update in process for the same data,
        // which holds value of prior processed job update...
        var priorMetadataObj = _tracker.findConsistencyInfo(cacheKey, parser);
        //  If prior information exists, then run it through consistency checks...
        if (priorMetadataObj != null) {
          // A non-null updatedJob is an updated job, a null value indicates this job update
          // is being removed (ignored) from the current update batch
          var updatedJob = _tracker.checkAndUpdateVersion(docObj, metadataObj, priorMetadataObj);
          // Update the metadata object on the updated job and compute an update cache key to
          // be retained....
          if (!Objects.equals(updatedJob, docObj)) {
            if (updatedJob != null) {
              updateConsistencyTag(metadataObj, updatedJob);
              updatedCacheKey = _tracker.createCacheKey(updatedJob, urnTag);
            } else {
              // A null updated key tells the tracker that this job was removed from the batch.
              updatedCacheKey = null;
            }
            docObj = updatedJob;
          }
        }
        // Store metadata object value on cache ready for the next pass....
        _tracker.storeConsistencyInfo(cacheKey, updatedCacheKey, metadataObj);
      }

      // Remove the metadata object from the updated job (if present) in order to prevent
      // its persistence...
      if (docObj != null) {
        docObj.remove(PLSolrUtils.CONSISTENCY_TAG);
      }
      // Set whenever the consistency tag was present, even when the tracker is disabled or the job
      // was dropped.
      _modified = true;
    }
    return docObj;
  }
  /**
   * Adjust consistency metadata object using the updated job's version value.
   * @param metadataObj    the original job metadata object (mutated by this method)
   * @param updatedJob the job whose version is to be adopted for the new metadata version
   * @return            the mutated metadata object.
   */
  public JSONObject updateConsistencyTag(final JSONObject metadataObj, final JSONObject updatedJob) {
    // Retrieve the updated versions value and retain in saved metadata object...
    final var updatedVersion = updatedJob.get(PLSolrUtils.VERSIONS_TAG);
    if (updatedVersion != null) {
      metadataObj.remove(PLSolrUtils.VERSIONS_TAG);
      metadataObj.put(PLSolrUtils.VERSIONS_TAG, updatedVersion);
    }
    // Remove the updated version JSON object from the updated job to prevent it from being indexed...
    updatedJob.remove(PLSolrUtils.VERSIONS_TAG);
    return metadataObj;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }

}
