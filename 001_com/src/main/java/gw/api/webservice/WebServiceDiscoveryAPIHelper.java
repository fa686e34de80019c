/*
 * Lists the public web services in the WSDL registry and, for one service, the names of its
 * operations that have no enabled web-service profiler config. getAllOperationNames resolves the
 * service type by its full name under soap.local.api. It keeps the public, scriptable methods
 * declared on that type itself and removes the names that findEnabledOperations collects from
 * profiler configs matching the service's entry-point prefix.
 */
package gw.api.webservice;

import com.elnovio.pl.system.profiler.ProfilerConfig;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;
import com.elnovio.pl.system.profiler.gen.ProfilerConfigIntSubtype;
import com.elnovio.pl.system.webservices.wsdl.WSDL;
import com.elnovio.pl.system.webservices.wsdl.WSDLRegistry;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class WebServiceDiscoveryAPIHelper {
  public static String[] getWebServices() {
    List<String> serviceNames = new ArrayList<String>();
    Collection<WSDL> publicAPIWSDL = WSDLRegistry.getWSDLRegistry().getAllPublicAPIWSDL();
    for (WSDL wsdl : publicAPIWSDL) {
      serviceNames.add(wsdl.getName());
    }
    return serviceNames.toArray(new String[serviceNames.size()]);
  }

  public static List<String> getAllOperationNames(String serviceName) {
    // A null or empty name returns an empty list without consulting the type system.
    if(StringUtils.isEmpty(serviceName))
      return Collections.emptyList();
    try {
      IType type = TypeSystem.getByFullName("soap.local.api." + serviceName);
      Set<String> enabledOperations = findEnabledOperations(serviceName);
      List<? extends IMethodInfo> methodInfos = type.getTypeInfo().getMethods();
      Set<String> methodNames = new HashSet<String>(methodInfos.size());
      for (IMethodInfo methodInfo : methodInfos) {
        // Inherited methods and display names starting with @ are skipped. The HashSet merges
        // overloads that share a display name before the list is sorted.
        if(methodInfo.isPublic() && methodInfo.isScriptable()
            && methodInfo.getOwnersType().equals(type)
            && !methodInfo.getDisplayName().startsWith("@")
            && !enabledOperations.contains(methodInfo.getDisplayName())){
            methodNames.add(methodInfo.getDisplayName());
        }
      }

      List<String> methodNamesList = new ArrayList<String>(methodNames);
      Collections.sort(methodNamesList);
      return methodNamesList;
    } catch (Throwable t) {
      return Collections.emptyList();
    }
  }

  private static Set<String> findEnabledOperations(String serviceName) {
    // Entry points found under the prefix serviceName# have that prefix cut off. For example,
    // ClaimAPI#getClaim becomes getClaim, which can then be matched against method display names.
    String entryPointNamePrefix = serviceName + "#";
    List<ProfilerConfig> profilerConfigs = ProfilerConfiguration.getProfilerConfigs(ProfilerConfigIntSubtype.TC_WSPROFILERCONFIG.get(), entryPointNamePrefix);

    Set<String> enabledOperations = new HashSet<String>(profilerConfigs.size());
    for (ProfilerConfig profilerConfig : profilerConfigs) {
      if(profilerConfig.isProfilerEnabled())
        enabledOperations.add(profilerConfig.getEntryPoint().substring(entryPointNamePrefix.length()));
    }
    return enabledOperations;
  }
}
