/*
 * Finds the .wsc file that belongs to a resource's directory on the module source path. It keeps
 * only the settings that match the current server and environment and the given service and port,
 * and groups them by concrete setting class. The constructor does all loading and filtering, so
 * the service and port must be set before calcApplicableSettings runs; afterwards the map is only
 * read. Override URLs are reduced to a single winner, and configuration provider type names are
 * resolved to types lazily on first request.
 */
package gw.internal.xml.ws;

import com.google.gdata.util.common.base.StringUtil;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.util.GosuExceptionUtil;
import gw.util.concurrent.LockingLazyVar;
import gw.xsd.config.webservicecollection.WebserviceCollection;
import gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service;
import gw.xsd.config.webservicecollection.anonymous.types.complex.ConfigurationProvider;
import gw.xsd.config.webservicecollection.anonymous.types.complex.OverrideUrl;
import gw.xsd.config.webservicecollection.types.complex.Setting;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Holds the settings of a webservice collection (.wsc) file that apply to a given
 * service and port in the current environment.
 */
public class WebserviceCollectionCache {

  private QName _serviceName;
  private QName _portName;

  /**
   * Keyed by each setting's exact runtime class, with values in file order; a class with no
   * applicable setting has no key.
   */
  private final Map<Class<? extends Setting>, List<Setting>> _settings;

  /**
   * Resolved on the first get(); yields an empty list when no ConfigurationProvider setting
   * applied.
   */
  private final LockingLazyVar<List<IType>> _configurationProviders = new LockingLazyVar<List<IType>>() {
    @Override
    protected List<IType> init() {
      List<Setting> configurationProviders = _settings.get(ConfigurationProvider.class);
      if (configurationProviders == null) {
        return Collections.emptyList();
      }

      List<IType> providerTypes = new ArrayList<IType>(configurationProviders.size());
      for (Setting provider : configurationProviders) {
        providerTypes.add(TypeSystem.getByFullName(((ConfigurationProvider)provider).getTypeName()));
      }

      return providerTypes;
    }
  };

  public WebserviceCollectionCache(URI resourceURI, QName serviceName, QName portName)
  {
    _serviceName = serviceName;
    _portName = portName;

    WebserviceCollection wsc = loadWebserviceCollection(resourceURI);
    _settings = calcApplicableSettings(wsc);
  }

  /**
   * Returns null, not an empty list, when nothing of that exact class applied; the cast matches
   * because addSettings files each setting under its own class.
   */
  public <T extends Setting> List<T> getSettings(Class<T> settingType) {
    return (List<T>) _settings.get(settingType);
  }

  public List<IType> getConfigurationProviders() {
    return _configurationProviders.get();
  }

  private Map<Class<? extends Setting>, List<Setting>> calcApplicableSettings(WebserviceCollection webserviceCollection) {

    Map<Class<? extends Setting>, List<Setting>> ret = new HashMap<Class<? extends Setting>, List<Setting>>();

    if (webserviceCollection != null && webserviceCollection.getSettings() != null) {
      OverrideUrl winner = null;
      for (gw.xsd.config.webservicecollection.Setting setting : webserviceCollection.getSettings().getSetting()) {

        if (!PLDependencies.getEnvironment().matches(setting.getServer(), setting.getEnv())) {
          continue;
        }

        Setting_Service service = setting.getService();
        // A setting without a service element applies to every service. With one, the service name
        // must match, and an absent port name matches any port.
        if (service != null) {

          QName specifiedServiceName = service.getServiceName();
          if (!specifiedServiceName.equals(_serviceName)) {
            continue;
          }

          QName specifiedPortName = service.getPortName();
          if (specifiedPortName != null && !specifiedPortName.equals(_portName)) {
            continue;
          }
        }

        if (setting.get$TypeInstance_2() instanceof OverrideUrl) {
          // Keeps the first override URL with a non-empty env, else the last generic one. For
          // example, generic A, then env-specific B, then generic C leaves B, since only an
          // empty-env winner can be replaced.
          if (winner == null || StringUtil.isEmpty(winner.getEnv())) {
            winner = (OverrideUrl) setting.get$TypeInstance_2();
          }
        } else {
          addSettings(ret, setting.get$TypeInstance_2());
        }
      }
      // Added after the loop so at most one OverrideUrl enters the map.
      if (winner != null) {
        addSettings(ret, winner);
      }
    }

    return ret;
  }

  private void addSettings(Map<Class<? extends Setting>, List<Setting>> ret, Setting typeInstance) {
    Class<? extends Setting> typeInstanceClass = typeInstance.getClass();
    List<Setting> existingSettings = ret.get(typeInstanceClass);
    if (existingSettings == null) {
      existingSettings = new ArrayList<Setting>(1);
      ret.put(typeInstanceClass, existingSettings);
    }
    existingSettings.add(typeInstance);
  }

  /**
   * For resource "a/b/svc.wsdl" it looks for "a/b.wsc", and for "b/svc.wsdl" it looks for "b.wsc".
   * Source directories are checked in order and the first match is parsed; a resource with no
   * directory, or no match, yields an empty collection.
   */
  private WebserviceCollection loadWebserviceCollection(URI resourceUri) {
    List<IDirectory> sourceDirs = TypeSystem.getCurrentModule().getSourcePath();
    Path resourcePath = Paths.get(resourceUri.toString());

    if (resourcePath.getParent() == null) {
      return new WebserviceCollection();
    } else {
      Path resourceDir = resourcePath.getParent();

      Path possibleWscFile;
      if (resourceDir.getParent() != null) {
        possibleWscFile = resourceDir.getParent().resolve(resourceDir.getFileName().toString() + ".wsc");
      } else{
        possibleWscFile = Paths.get(resourceDir.getFileName().toString() + ".wsc");
      }

      for (IDirectory dir : sourceDirs) {
        if (dir.hasChildFile(possibleWscFile.toString())) {
          IFile wscFile = dir.file(possibleWscFile.toString());
          try {
            return WebserviceCollection.parse(wscFile.openInputStream());
          } catch (IOException ex) {
            throw GosuExceptionUtil.forceThrow(ex);
          }
        }
      }
      return new WebserviceCollection();
    }
  }
}
