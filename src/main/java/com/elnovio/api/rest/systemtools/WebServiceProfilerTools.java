/*
 * Supplies the SOAP web-service details for ServerProfilerToolsBase: SoapCallHistory queries, a
 * property map, the web-service profiler type key and two JSON shapes for recorded calls. Entry
 * points take the form service#operation. Known services and entry points come from the deployed
 * web-service types, merged with entry points from stored web-service profiler configs, then
 * memoized. applyRestrictions, createOccurrence and getWebServiceNameFromEntryPoint all rely on
 * that '#' convention.
 */
package com.elnovio.api.rest.systemtools;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elnovio.pl.system.profiler.ProfilerConfiguration;

import entity.SoapCallHistory;

import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerDataSource;
import gw.api.rest.RequestContext;
import gw.api.rest.framework.v1.LinkUtil;
import gw.api.rest.framework.v1.QueryPropertiesConfig;
import gw.api.webservice.WebServiceDiscoveryAPIHelper;
import gw.entity.IEntityType;
import gw.internal.xml.ws.server.WebservicesServletBase;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.util.concurrent.LocklessLazyVar;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import jsonschema.gw.pl.system.server.profiler.base.v1_0.Occurrence;
import jsonschema.gw.pl.system.server.profiler.web_services.v1_0.WebServiceOccurrence;

import org.jetbrains.annotations.NotNull;

import typekey.ProfilerConfig;

public class WebServiceProfilerTools
    extends ServerProfilerToolsBase<ProfilerConfig, SoapCallHistory, WebServiceOccurrence>
{
  /**
   * Both suppliers compute once on first use. _allEntryPoints reads _allServiceNames while it
   * initialises, so asking for entry points also fixes the service-name set.
   */
  private static Supplier<Set<String>> _allEntryPoints = Suppliers.memoize(WebServiceProfilerTools::initAllEntryPoints);
  private static Supplier<Set<String>> _allServiceNames = Suppliers.memoize(WebServiceProfilerTools::initAllWebServices);

  private static Set<String> initAllEntryPoints()
  {
    TreeSet<String> wsEntryPoints = new TreeSet<>();
    Set<String> webservices = _allServiceNames.get();
    webservices.stream()
        .forEach(serviceName ->
        {
          // Each non-null operation yields one entry point. For example, service OrderAPI with
          // operations submit and cancel adds OrderAPI#cancel and OrderAPI#submit, kept sorted by
          // the TreeSet.
          WebServiceDiscoveryAPIHelper.getAllOperationNames(serviceName).stream()
              .filter(Objects::nonNull)
              .forEach(operation -> wsEntryPoints.add(serviceName + "#" + operation));
        });

    List<entity.ProfilerConfig> profilerConfigs = ProfilerConfiguration.getProfilerConfigs(
        ProfilerConfig.TC_WSPROFILERCONFIG,
        null,
        true);
    // Entry points of stored web-service profiler configs are added too, so a configured entry
    // point appears even when discovery did not find it; the TreeSet drops duplicates.
    Set<String> existingProfilingEnabledEntryPoints = profilerConfigs.stream()
        .map(entity.ProfilerConfig::getEntryPoint)
        .collect(Collectors.toSet());
    wsEntryPoints.addAll(existingProfilingEnabledEntryPoints);

    return wsEntryPoints;
  }

  private static final LocklessLazyVar<QueryPropertiesConfig<SoapCallHistory>> CONFIG = new LocklessLazyVar<QueryPropertiesConfig<SoapCallHistory>>()
  {
    @Override
    protected QueryPropertiesConfig<SoapCallHistory> init()
    {
      QueryPropertiesConfig<SoapCallHistory> work = new QueryPropertiesConfig<>(SoapCallHistory.TYPE.get());
      // Exposes name, webservice, complete, server, start and traceability as query properties;
      // name maps only to the operation, not to the combined service#operation string.
      QueryPropertiesConfig.populateConfigMaps(work, "name", SoapCallHistory.TYPE.get(), SoapCallHistory.OPERATIONNAME_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "webservice", SoapCallHistory.TYPE.get(), SoapCallHistory.SERVICENAME_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "complete", SoapCallHistory.TYPE.get(), SoapCallHistory.COMPLETEDATE_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "server", SoapCallHistory.TYPE.get(), SoapCallHistory.SERVERNAME_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "start", SoapCallHistory.TYPE.get(), SoapCallHistory.STARTDATE_PROP.get(), true);
      QueryPropertiesConfig.populateConfigMaps(work, "traceability", SoapCallHistory.TYPE.get(), SoapCallHistory.TRACEABILITYID_PROP.get(), true);

      return work.getImmutableCopy();
    }
  };

  private static Set<String> initAllWebServices()
  {
    TreeSet<String> webservices = new TreeSet<>();
    for (String typeName : WebservicesServletBase.getAllWebserviceTypesStatic())
    {
      IType type = TypeSystem.getByFullNameIfValid(typeName);
      // A null or non-Gosu type fails the instanceof check, and a Gosu class is kept only when
      // checkWebServiceForErrors returns null.
      if ((type instanceof IGosuClass) && (WebservicesServletBase.checkWebServiceForErrors(type) == null))
      {
        String serviceName = type.getName();
        webservices.add(serviceName);
      }
    }

    List<entity.ProfilerConfig> profilerConfigs = ProfilerConfiguration.getProfilerConfigs(
        ProfilerConfig.TC_WSPROFILERCONFIG,
        null,
        true);
    // Service names are also taken from stored config entry points, keeping just the part before
    // '#'.
    Set<String> existingProfilingEnabledWebServices = profilerConfigs.stream()
        .map(entity.ProfilerConfig::getEntryPoint)
        .map(WebServiceProfilerTools::getWebServiceNameFromEntryPoint)
        .collect(Collectors.toSet());
    webservices.addAll(existingProfilingEnabledWebServices);

    return webservices;
  }

  private static String getWebServiceNameFromEntryPoint(String entryPoint)
  {
    // For example, "OrderAPI#submit" splits into ["OrderAPI", "submit"] and returns "OrderAPI"; a
    // value with no '#' is returned whole.
    String[] entrypointSplit = entryPoint.split("#");
    return entrypointSplit[0];
  }

  @Override
  protected IEntityType getHistoryEntityType()
  {
    return SoapCallHistory.TYPE.get();
  }

  @Override
  protected void applyRestrictions(Query<SoapCallHistory> query, String entrypointName)
  {
    applyRestrictionsForInboundHistory(query);
    if (entrypointName != null)
    {
      // With a '#', both service and operation must match: "OrderAPI#submit" filters on service
      // OrderAPI and operation submit. Without one, every operation of the named service matches.
      // Text after a second '#' is ignored.
      if (entrypointName.contains("#"))
      {
        String[] entrypointSplit = entrypointName.split("#");
        query.compare(SoapCallHistory.SERVICENAME_PROP.get(), Relop.Equals, entrypointSplit[0])
            .compare(SoapCallHistory.OPERATIONNAME_PROP.get(), Relop.Equals, entrypointSplit[1]);
      }
      else
      {
        query.compare(SoapCallHistory.SERVICENAME_PROP.get(), Relop.Equals, entrypointName);
      }
    }
  }

  @Override
  protected ProfilerConfig getProfilerConfigTypeKey()
  {
    return ProfilerConfig.TC_WSPROFILERCONFIG;
  }

  @Override
  protected Set<String> getAllEntryPoints()
  {
    return _allEntryPoints.get();
  }

  @Override
  protected ProfilerDataSource getProfilerDataSource(@NotNull SoapCallHistory result)
  {
    // SoapCallHistory is itself a ProfilerDataSource, so the bean is returned unchanged.
    return result;
  }

  @Override
  protected QueryPropertiesConfig<SoapCallHistory> getHistoryConfig()
  {
    return CONFIG.get();
  }

  public Set<String> getAllWebServices()
  {
    return _allServiceNames.get();
  }

  @Override
  public WebServiceOccurrence createOccurrence(SoapCallHistory history, RequestContext requestContext)
  {
    WebServiceOccurrence webServiceOccurrence = new WebServiceOccurrence();
    // The name is rebuilt in the service#operation form used for entry points, so it is a value
    // applyRestrictions accepts.
    webServiceOccurrence.setname(history.getServiceName() + "#" + history.getOperationName());
    webServiceOccurrence.setid(getExternalIdForHistoryBean(history));
    webServiceOccurrence.settype(getProfilerConfigTypeKey());
    webServiceOccurrence.setcomplete(history.getCompleteDate());

    webServiceOccurrence.set_links(LinkUtil.createLinks()
      .with("download", LinkUtil.createLinkForApiPath(requestContext, "webservices/history/" + getExternalIdForHistoryBean(history)))
      .with("delete", LinkUtil.createLinkForApiPath(requestContext, "webservices/history/" + getExternalIdForHistoryBean(history), "delete"))
    );

    // The server id comes from the history's server name column, the same column the "server"
    // query property maps to.
    webServiceOccurrence.setserverId(history.getServerName());
    webServiceOccurrence.setstart(history.getStartDate());
    // These two fields are the only difference from createStandardOccurrence, which builds the
    // plain Occurrence shape.
    webServiceOccurrence.setoperationName(history.getOperationName());
    webServiceOccurrence.settraceabilityId(history.getTraceabilityId());

    return webServiceOccurrence;
  }

  @Override
  public Occurrence createStandardOccurrence(SoapCallHistory history, RequestContext requestContext)
  {
    Occurrence webServiceOccurrence = new Occurrence();
    webServiceOccurrence.setname(history.getServiceName() + "#" + history.getOperationName());
    webServiceOccurrence.setid(getExternalIdForHistoryBean(history));
    webServiceOccurrence.settype(getProfilerConfigTypeKey());
    webServiceOccurrence.setcomplete(history.getCompleteDate());

    webServiceOccurrence.set_links(LinkUtil.createLinks()
      .with("download", LinkUtil.createLinkForApiPath(requestContext, "webservices/history/" + getExternalIdForHistoryBean(history)))
      .with("delete", LinkUtil.createLinkForApiPath(requestContext, "webservices/history/" + getExternalIdForHistoryBean(history), "delete"))
    );

    webServiceOccurrence.setserverId(history.getServerName());
    webServiceOccurrence.setstart(history.getStartDate());

    return webServiceOccurrence;
  }

  @Override
  @NotNull
  protected String getLinkRootPath()
  {
    return "webservices";
  }
}
