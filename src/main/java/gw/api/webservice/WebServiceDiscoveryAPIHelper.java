/*
 * Lists the deployed web services and, for one service, the sorted names of operations that have
 * no enabled profiler config. Services come from the web service servlet registry and the Gosu
 * type system. Operation names come either from the declared methods of a type marked as a WSI web
 * service, or from the public scriptable methods of a type under soap.local.api. Both paths drop
 * any name that has an enabled profiler config whose entry point is the service name, a hash sign
 * and that name.
 */
package gw.api.webservice;

import com.elnovio.pl.system.profiler.ProfilerConfiguration;

import entity.ProfilerConfig;

import gw.internal.xml.ws.server.IWsiWebMethod;
import gw.internal.xml.ws.server.WebservicesServletBase;
import gw.internal.xml.ws.server.WsiUtilities;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IRelativeTypeInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class WebServiceDiscoveryAPIHelper {
  public static String[] getWebServices() {
    List<String> serviceNames = new ArrayList<String>();
    for (String typeName : WebservicesServletBase.getAllWebserviceTypesStatic()) {
      IType type = TypeSystem.getByFullNameIfValid(typeName);
      // Types that are not Gosu classes, or that report an error, are left out of the list.
      if (type instanceof IGosuClass && WebservicesServletBase.checkWebServiceForErrors(type) == null) {
        serviceNames.add(type.getName());
      }
    }
    return serviceNames.toArray(new String[serviceNames.size()]);
  }

  public static List<String> getAllOperationNames(String serviceName) {

    // Null or empty names give an empty list without touching the type system.
    if (StringUtils.isEmpty(serviceName)){
        return Collections.emptyList();
    }

    try {
      IType type = TypeSystem.getByFullNameIfValid(serviceName);
      if (type instanceof IGosuClass && type.getTypeInfo().getAnnotationsOfType(TypeSystem.getByFullName("gw.xml.ws.annotation.WsiWebService")).size() > 0) {
        return getOperationsFromWsiType((IGosuClass) type);
      } else {
        // Names without the WSI annotation are looked up under the soap.local.api prefix, e.g. Foo
        // becomes soap.local.api.Foo.
        type = TypeSystem.getByFullName("soap.local.api." + serviceName);
        return getOperationsFromSoapType(serviceName, type);
      }
    } catch (Throwable t) {
      return Collections.emptyList();
    }
  }

  private static List<String> getOperationsFromSoapType(String serviceName, IType type) {

    Set<String> enabledOperations = findEnabledOperations( serviceName );

    List<? extends IMethodInfo> methodInfos = type.getTypeInfo().getMethods();
    Set<String> methodNames = new HashSet<String>(methodInfos.size());
    for (IMethodInfo methodInfo : methodInfos) {
      // Only public scriptable methods declared on this type itself count, and names starting with
      // @ are skipped too.
      if (methodInfo.isPublic()
          && methodInfo.isScriptable()
          && (methodInfo.getOwnersType().equals(type))) {
        if (! methodInfo.getDisplayName().startsWith("@")
            && (! enabledOperations.contains( methodInfo.getDisplayName() )) ) {
          methodNames.add(methodInfo.getDisplayName());
        }
      }
    }

    // The set merges overloads that share a display name, and the sort gives an alphabetical
    // order.
    List<String> methodNamesList = new ArrayList<String>(methodNames);
    Collections.sort(methodNamesList);
    return methodNamesList;
  }

  private static List<String> getOperationsFromWsiType(IGosuClass type) {

    List<? extends IMethodInfo> methodInfos = ((IRelativeTypeInfo) type.getTypeInfo()).getDeclaredMethods();

    Set<String> enabledOperations = findEnabledOperations( type.getName() );

    Set<String> methodNames = new HashSet<String>(methodInfos.size());

    for (IMethodInfo m : methodInfos) {
      List<IAnnotationInfo> annotations = m.getAnnotationsOfType(WsiUtilities.WEB_METHOD_ANNOTATION_TYPE.get());
      // Only the first web method annotation, if there is one, is passed to the operation check.
      IWsiWebMethod annotation = annotations.size() >= 1 ? (IWsiWebMethod) annotations.get(0).getInstance() : null;
      if (WsiUtilities.isOperation(m, annotation)) {
        String operationName = m.getDisplayName();
        if (! enabledOperations.contains( operationName ) ) {
          methodNames.add(operationName);
        }
      }
    }
    List<String> methodNamesList = new ArrayList<String>(methodNames);
    Collections.sort(methodNamesList);
    return methodNamesList;
  }

  private static Set<String> findEnabledOperations(String serviceName) {
    String entryPointNamePrefix = serviceName + "#";

    List<ProfilerConfig> profilerConfigs = ProfilerConfiguration.getProfilerConfigs(
      typekey.ProfilerConfig.TC_WSPROFILERCONFIG.get(), entryPointNamePrefix
    );

    Set<String> enabledOperations = new HashSet<String>(profilerConfigs.size());

    for ( ProfilerConfig profilerConfig : profilerConfigs ) {

      if (profilerConfig.isProfilerEnabled()) {

        // For service Foo and entry point Foo#bar, removing the prefix leaves bar.
        enabledOperations.add(profilerConfig.getEntryPoint().substring(entryPointNamePrefix.length()));
      }
    }
    return enabledOperations;
  }

}
