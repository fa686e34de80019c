/*
 * Supplies web service hooks: expanding ${code} placeholders into product base URLs from the suite
 * configuration, choosing XML target namespaces for Gosu types, and applying settings from
 * webservice collection files. Those settings come through a cache keyed by service name, port
 * name and resource URI. As a result, configure() and getOverrideAddress() share one
 * WebserviceCollectionCache for each distinct triple.
 */
package gw.internal.xml.ws;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.pl.system.server.Version;

import gw.api.suite.ElnovioProductInfo;
import gw.api.suite.ElnovioSuiteUtil;
import gw.entity.ITypeList;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
import gw.util.concurrent.LockingLazyVar;
import gw.xml.ws.WsdlConfig;
import gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl;

import java.net.URI;
import java.util.List;

import javax.xml.namespace.QName;

public class PLWsiAdditions extends UtilWsiAdditions {

  /**
   * Resolved by name on the first get() and reused by every instance afterward.
   */
  private static final LockingLazyVar<IType> _exportableAnnoType = new LockingLazyVar<IType>() {
    @Override
    protected IType init() {
      return TypeSystem.getByFullName("gw.xml.ws.annotation.WsiExportable");
    }
  };

  protected static LockingLazyVar<IType> _wsdlConfigType = new LockingLazyVar<IType>() {
    protected IType init() {
      return TypeSystem.getByFullName("gw.xml.ws.WsdlConfig");
    }
  };

  public String substituteProductCode(String location)
  {
    int count = 0;

    while (true) {

      // Checks with count 0 to 250 pass, so the 252nd check throws and ends a cyclic substitution.
      if (count++ > 250) {
        throw new RuntimeException("substituteProductCode() encountered too many iterations (recursive substitution?)");
      }

      int sidx = location.indexOf("${");

      if (sidx < 0) {
        break;
      }

      int eidx = location.indexOf('}', sidx);
      String productCode = location.substring(sidx + 2, eidx);
      ElnovioProductInfo productInfo = ElnovioSuiteUtil.getProductInfo(productCode);

      if (productInfo == null) {
        throw new RuntimeException("Product '" + productCode + "' not found in suite-config.xml");
      }

      String baseUrl = productInfo.getUrl();

      location = location.substring(0, sidx) + baseUrl + location.substring(eidx + 1);
    }

    return location;
  }

  @Override
  public String getTargetNamespace(IType type) {
    if (type instanceof ITypeList) {
      return "http://elnovio.com/" + Version.getAppCode() + "/typekey";
    }

    if (type.getNamespace() == null) {
      return null;
    }

    IAnnotationInfo annoInfo = type.getTypeInfo().getAnnotation(_exportableAnnoType.get());

    String namespace;
    if (annoInfo != null) {
      namespace = (String) _exportableAnnoType.get().getTypeInfo().getProperty("TargetNamespace").getAccessor().getValue(annoInfo.getInstance());
    } else {
      namespace = "http://elnovio.com/" + type.getNamespace().replace(".", "/");
    }

    return (namespace != null) ? namespace : super.getTargetNamespace(type);
  }

  /**
   * An entry is built on the first getUnchecked for its key, and the builder sets no size or
   * expiry limit.
   */
  private LoadingCache<CacheKey, WebserviceCollectionCache> _webserviceCollections = CacheBuilder.newBuilder().build(new CacheLoader<CacheKey, WebserviceCollectionCache>() {
    @Override
    public WebserviceCollectionCache load(CacheKey key) throws Exception {
      return new WebserviceCollectionCache(key._uri, key._serviceName, key._portName);
    }
  });

  /**
   * On every call, each listed provider type is instantiated through its no-arg constructor, and
   * its configure(QName, QName, WsdlConfig) is invoked reflectively in the order the collection
   * lists them.
   */
  public void configure( QName serviceName, QName portName, URI resourceURI, WsdlConfig config) {
    for (IType providerType : _webserviceCollections.getUnchecked(new CacheKey(serviceName, portName, resourceURI)).getConfigurationProviders()) {
      Object instance = providerType.getTypeInfo().getConstructor(new IType[0]).getConstructor().newInstance(new Object[0]);
      providerType.getTypeInfo().getMethod("configure", JavaTypes.QNAME(), JavaTypes.QNAME(), _wsdlConfigType.get()).getCallHandler().handleCall(instance, serviceName, portName, config);
    }
  }

  public String getOverrideAddress( QName serviceName, QName portName, URI resourceURI ) {
    List<OverrideUrl> urlSetting = _webserviceCollections.getUnchecked(new CacheKey(serviceName, portName, resourceURI)).getSettings(OverrideUrl.class);
    // Null when no OverrideUrl applied; the cache adds at most one, so the last entry is that
    // single winner.
    return (urlSetting == null) ? null : (urlSetting.get(urlSetting.size()-1).getUrl());
  }

  /**
   * Equality and hash cover all three fields, which must be non-null because both methods
   * dereference them.
   */
  private static class CacheKey {

    private QName _serviceName;
    private QName _portName;

    private URI _uri;

    private CacheKey(QName serviceName, QName portName, URI uri) {
      _serviceName = serviceName;
      _portName = portName;
      _uri = uri;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CacheKey that = (CacheKey) o;

      if (!_portName.equals(that._portName)) return false;
      if (!_serviceName.equals(that._serviceName)) return false;
      if (!_uri.equals(that._uri)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = _serviceName.hashCode();
      result = 31 * result + _portName.hashCode();
      result = 31 * result + _uri.hashCode();
      return result;
    }
  }
}
