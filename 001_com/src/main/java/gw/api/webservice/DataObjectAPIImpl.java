/*
 * Generic web-service operations that read and write entity beans by type name and public ID. Path
 * values go through XPathBeanHandler. The single-bean writes take a copy placed in a fresh bundle
 * by getBean, and each write sets the handler's unsafe-data mode from the call context around the
 * change and commits the resulting bundle afterwards. Queries are built as a find script that
 * ScriptHost evaluates, and result sizes are capped by a per-call maximum or 100. The find and
 * lookup calls store the caller's field filter in the call context.
 */
package gw.api.webservice;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.plugin.script.internal.ScriptHost;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.QueryProcessorImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.ConvertToSOAPException;
import com.elnovio.pl.system.integration.xpath.XPathBeanChanges;
import com.elnovio.pl.system.integration.xpath.XPathBeanHandler;
import com.elnovio.pl.system.webservices.SOAPAuthAndContextHandler;
import com.elnovio.pl.system.webservices.SOAPRuntimeException;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.webservice.exception.BadIdentifierException;
import gw.api.webservice.exception.SOAPException;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.TypeSystem;

import java.util.Iterator;
import java.util.Map;

/**
 * Provides API for generic read and write access to entity objects.
 */
@PublishInGosu
public class DataObjectAPIImpl {
  /**
   * Result cap used when the call context supplies no maximum object count.
   */
  public static final int DEFAULT_MAX_OBJECT_RETRIEVAL = 100;

  /**
   * Private constructor, since every member is static.
   */
  private DataObjectAPIImpl() {
  }

  /**
   * With a null public ID and only introspection paths, a new unsaved bean of the type is made in
   * a fresh bundle, so type metadata can be read without a stored record. For example, paths
   * ["_properties", "x_typekeys"] take that route, while adding "Name" forces a lookup of the
   * stored bean.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String[][] getPathValues(String entityType, String publicId, String[] paths) throws SOAPException {
    try {
      KeyableBean bean = null;
      if (publicId == null) {
        boolean onlyIntrospection = true;
        for (String path : paths) {
          // Any path that is not introspection ends the scan. An empty paths array leaves
          // onlyIntrospection true.
          if (path.startsWith("_properties") || path.endsWith("_typekeys")) {
              continue;
          }
          onlyIntrospection = false;
          break;
        }

        if (onlyIntrospection) {
          IEntityType type = getType(entityType);
          EntityBundle bundle = new EntityBundleImpl();
          bean = (KeyableBean) bundle.newBeanInstance(type);
        }
      }
      if (bean == null) {
        bean = getBean(entityType, publicId);
      }

      return XPathBeanHandler.getPathValues(bean, paths);
    } catch (RuntimeException ex) {
      // Runtime exceptions that know their SOAP form are rethrown as SOAPException; others pass
      // through unchanged.
      if (ex instanceof ConvertToSOAPException) {
        throw ((ConvertToSOAPException) ex).convertToSOAPException();
      } else {
        throw ex;
      }

    }
  }

  /**
   * getBean runs outside the try, so its exceptions are not converted.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void setPathValues(String entityType, String publicId, IPathValue[] pathValues) throws SOAPException {
    KeyableBean bean = getBean(entityType, publicId);
    try {
      setUnsafeMode();
      XPathBeanHandler.setPathValues(bean, pathValues);
    } catch (RuntimeException ex) {
      if (ex instanceof ConvertToSOAPException) {
        throw ((ConvertToSOAPException) ex).convertToSOAPException();
      } else {
        throw ex;
      }

    } finally {
      // Cleared in finally so the handler's unsafe flag does not outlive this call when the write
      // fails.
      clearUnsafeMode();
    }

    // Commits the copy bundle made by getBean; this is reached only if setting the values
    // succeeded.
    bean.getBundle().commit();
  }

  /**
   * Applies inserts, updates and removals as one change set, then commits the bundle the handler
   * returns. It hands back the inserted beans keyed by their reference IDs.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static Map<String, KeyableBean> setPathValues(String entityType, String publicId, IInsertPathValue[] add, IPathValue[] update, String[] remove) throws BadIdentifierException {
    KeyableBean root = null;
    // If either argument is null, the handler receives a null root.
    if (entityType != null && publicId != null) {
      root = getBean(entityType, publicId);
    }

    XPathBeanChanges setResult = null;
    try {
      setUnsafeMode();
      setResult = XPathBeanHandler.setPathValues(root, add, update, remove);
    } finally {
      clearUnsafeMode();
    }

    setResult.getBundle().commit();
    Map<String, KeyableBean> beansByRefId = setResult.getInsertedBeansByRefId();
    return beansByRefId;
  }

  /**
   * getCount sizes the array first, then a select of public IDs alone fills it in order. For
   * example, 250 matches under the default cap yield 100 IDs.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String[] findIdsAndReturnArray(String entityType, String alias, String whereClause) throws BadIdentifierException {
    IEntityType type = getType(entityType);

    QueryProcessorImpl q = getQueryProcessor(alias, entityType, whereClause);
    int numResults = q.getCount();

    int maxResult = getMaxObjectAllowed();
    if (numResults > maxResult) {
      numResults = maxResult;
    }
    // Only the public ID column is selected, so column 0 of each row is the ID string.
    IQueryResult<KeyableBean, QueryRow> processor = q.select(new QueryColumnBeanPath(Sourceable.PUBLICID_DYNPROP.get(type)));
    String[] publicIDs = new String[numResults];
    Iterator it = processor.iterator();
    for (int i = 0; i < publicIDs.length; i++) {
      QueryRow row = (QueryRow) it.next();
      publicIDs[i] = (String) row.getColumn(0);
    }

    return publicIDs;
  }


  /**
   * Returns the matching beans themselves in an array of the entity type, capped the same way as
   * findIdsAndReturnArray.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static KeyableBean[] find(String entityType, String alias, String whereClause, IFieldFilter[] filter) throws BadIdentifierException {
    IEntityType type = getType(entityType);

    IQueryBeanResult qp = getQueryProcessor(alias, entityType, whereClause);
    int numResults = qp.getCount();

    int maxResult = getMaxObjectAllowed();
    if (numResults > maxResult) {
      numResults = maxResult;
    }

    KeyableBean[] beans = (KeyableBean[]) type.makeArrayInstance(numResults);
    Iterator it = qp.iterator();
    for (int i = 0; i < beans.length; i++) {
      beans[i] = (KeyableBean) it.next();
    }

    // The filter is only stored in the call context; the returned array itself is not filtered
    // here.
    setObjectFilter(filter);
    return beans;
  }

  /**
   * Unlike getBean, returns the finder's bean as it is: it is not copied into a new bundle and
   * there is no null check.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static KeyableBean getObjectById(String entityType, String publicId, IFieldFilter[] filter) throws BadIdentifierException {
    IEntityType type = getType(entityType);
    KeyableBean bean = PLDependencies.getCoreFinder().baseFindByPublicId(type, publicId);
    setObjectFilter(filter);
    return bean;
  }

  /**
   * Draws the next value of the named sequence, no lower than minValue, passing a retry limit of
   * 10.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static long getNextSequenceNumber(String sequenceKey, long minValue) {
    long next = PLDependencies.getSequenceGenerator().next(getMaxSequenceRetry(), minValue, sequenceKey);
    return next;
  }

  private static int getMaxSequenceRetry() {
    return 10;
  }


  private static void setUnsafeMode() {
    String unsafeStr = SOAPAuthAndContextHandler.getUnsafeDataAPIMode();
    // Unsafe mode is on only when the context string equals "true", ignoring case. Null or any
    // other text means off.
    boolean unsafeMode = unsafeStr != null && Boolean.valueOf(unsafeStr);
    XPathBeanHandler.setUnsafeDataAPIMode(unsafeMode);
  }

  private static void clearUnsafeMode() {
    XPathBeanHandler.clearUnsafeDataAPIMode();
  }

  /**
   * Maps the external name through EntityUtil to a full type name and looks it up. A null name and
   * an unknown type both raise BadIdentifierException.
   */
  private static IEntityType getType(String entityType) throws BadIdentifierException {
    IEntityType type = null;
    if (entityType != null) {
      type = (IEntityTypeInternal) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityType));
    }

    if (type == null) {
      throw BadIdentifierException.badEntityType(entityType);
    }

    return type;
  }

  private static QueryProcessorImpl getQueryProcessor(String alias, String entityType, String whereClause) {


    // Alias and where clause go into the script text unchanged. For example, alias "a", type
    // "Account" and where "a.Status == 1" give "find( var a in Account where a.Status == 1 )".
    String script = "find( var " + alias + " in " + entityType + " where " + whereClause + " )";

    ScriptHost scriptHost = new ScriptHost();
    try {
      QueryProcessorImpl qp = (QueryProcessorImpl) scriptHost.evaluate(script);
      return qp;
    } catch (Exception e) {
      throw new SOAPRuntimeException("Error executing script: " + script, e);
    }


  }

  /**
   * Looks up the stored bean and returns the copy that bundle.add gives back, so callers' edits
   * are committed only through the new bundle. A missing bean raises BadIdentifierException.
   */
  private static KeyableBean getBean(String entityType, String publicId) throws BadIdentifierException {
    IEntityType type = getType(entityType);
    KeyableBean bean = PLDependencies.getCoreFinder().baseFindByPublicId(type, publicId);
    if (bean == null) {
      throw BadIdentifierException.badPublicId(entityType, publicId);
    }

    // copy into a new EntityBundle
    EntityBundle bundle = new EntityBundleImpl();
    bean = bundle.add(bean);
    return bean;
  }

  private static void setObjectFilter(IFieldFilter[] filter) {
    // Publishes the filter, even when it is null, under OBJECT_FILTER for later use within the
    // same call.
    SOAPAuthAndContextHandler.putInCallContext("OBJECT_FILTER", filter);
  }

  private static int getMaxObjectAllowed() {
    String maxObjects = SOAPAuthAndContextHandler.getMaxObjectRetrieval();
    if (maxObjects == null) {
      return DEFAULT_MAX_OBJECT_RETRIEVAL;
    } else {
      // Non-numeric text in the context makes Integer.parseInt throw NumberFormatException.
      return Integer.parseInt(maxObjects);
    }
  }
}
