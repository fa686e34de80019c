package gw.api.rest.pl.system.v1.server.profiler;

import com.elnovio.api.rest.systemtools.WebServiceProfilerTools;

import gw.api.rest.framework.v1.PageInfo;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.ArrayList;
import java.util.List;

import jsonschema.gw.pl.system.server.profiler.web_services.v1_0.WebServiceHistoryPage;

/**
 * Web Services Profiler APIHandler
 */
public class WebServicesAPIHandler implements IGosuClassObject
{
  /**
   * One tools instance is created per handler and every method below delegates to it; nothing else
   * in this class holds state.
   */
  WebServiceProfilerTools _webServicesProfilerTools = new WebServiceProfilerTools();

  /**
   * Retrieve SOAP call entry points.
   */
  public jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointPage getWebServiceEntryPoints(Boolean enabled, gw.api.rest.RequestContext requestContext)
  {
    return _webServicesProfilerTools.getEntryPoints(enabled, requestContext);
  }

  /**
   * Get the configuration for a SOAP call entry point.
   */
  public jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointConfig getConfigurationForWebServiceEntryPoint(String entrypoint, gw.api.rest.RequestContext requestContext)
  {
    return _webServicesProfilerTools.getEntryPointConfig(entrypoint);
  }

  /**
   * Update the configuration for a SOAP call entry point.
   */
  public jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointConfig updateConfigurationForWebServiceEntryPoint(String entrypoint, jsonschema.gw.pl.system.server.profiler.base.v1_0.EntryPointConfig body)
  {
    return _webServicesProfilerTools.updateConfigurationForEntryPoint(entrypoint, body);
  }


  /**
   * Retrieve web service occurrences for a SOAP call entry point.
   */
  public jsonschema.gw.pl.system.server.profiler.web_services.v1_0.WebServiceHistoryPage getOccurrencesForWebServiceEntryPoint(String entrypoint, List<String> filters, List<String> sort, gw.api.rest.RequestContext requestContext)
  {
    // The page info is built from the request before querying, so the same paging settings limit
    // the history stream and then shape the returned page.
    PageInfo pageInfo = new PageInfo(requestContext);
    var stream = _webServicesProfilerTools.getHistories(entrypoint, pageInfo, filters, sort);

    // Each history is turned into an occurrence only as the page consumes the stream, using the
    // caller's request context.
    return WebServiceHistoryPage.wrap(pageInfo.createPage(stream.map(h -> _webServicesProfilerTools.createOccurrence(h, requestContext))));
  }


  /**
   * Delete profiler analysis for a SOAP call entry point
   *
   * @param entrypoint SOAP method qualified name
   */
  public jsonschema.gw.pl.system.server.profiler.base.v1_0.DeleteHistoryOccurrencesResult deleteProfilerAnalysisForWebServiceEntryPoint(String entrypoint, List<String> filters, Boolean force, gw.api.rest.RequestContext requestContext)
  {
    // Same call and arguments as the all-entry-points delete below; only the entrypoint value
    // narrows what is removed.
    return _webServicesProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint, filters, force, requestContext);
  }

  /**
   * Retrieve web service occurrences.
   */
  public jsonschema.gw.pl.system.server.profiler.web_services.v1_0.WebServiceHistoryPage getOccurrencesForAllWebServiceEntryPoints(String entrypoint, List<String> filters, List<String> sort, gw.api.rest.RequestContext requestContext)
  {
    // Identical to the single-entry-point query, so both endpoints return the same page for the
    // same arguments.
    return getOccurrencesForWebServiceEntryPoint(entrypoint, filters, sort, requestContext);
  }

  /**
   * Delete profiler analysis for all web service occurrences that match
   */
  public jsonschema.gw.pl.system.server.profiler.base.v1_0.DeleteHistoryOccurrencesResult deleteProfilerAnalysisForAllWebServiceEntryPoints(String entrypoint, List<String> filters, Boolean force, gw.api.rest.RequestContext requestContext)
  {
    return _webServicesProfilerTools.deleteOccurrencesForAllEntryPoints(entrypoint, filters, force, requestContext);
  }


  /**
   * Get the analysis data for a SOAP call occurrence.
   */
  public byte[] getProfilerAnalysisForWebServiceOccurrence(String id)
  {
    return _webServicesProfilerTools.getProfilerAnalysisForId(id);
  }


  /**
   * Delete the analysis data for a web service occurrence
   */
  public void deleteProfilerAnalysisForWebServiceOccurrence(String id, Boolean force)
  {
    _webServicesProfilerTools.deleteProfilerAnalysisOccurrence(id, force);
  }

  /**
   * Retrieve a list of all of the methods (defined by Qualifed Names) that will produce Web Service occurrences
   */
  public java.util.Set<String> getAllWebServices()
  {
    // The field is package-visible and not final, so this returns null instead of throwing if it
    // has been set to null.
    return _webServicesProfilerTools == null ? null : _webServicesProfilerTools.getAllWebServices();
  }


  /**
   * Returns all the web service occurrences based upon the supplied definition
   */
  public jsonschema.gw.pl.system.server.profiler.web_services.v1_0.WebServiceHistoryPage getOccurrencesForWebService(String webService, List<String> filter, List<String> sort, gw.api.rest.RequestContext requestContext)
  {

    // Copies the caller's list so the added filter never changes it or fails on an unmodifiable
    // list; null becomes an empty list.
    var filters = filter != null ? new ArrayList<String>(filter) : new ArrayList<String>();

    // Filters take the form field:op:value, e.g. webService "Foo" gives "webservice:eq:Foo"; a
    // null webService becomes the text "null".
    filters.add("webservice:eq:" + webService);

    // With no entrypoint, selection rests on the filters alone.
    return getOccurrencesForWebServiceEntryPoint(null, filters, sort, requestContext);
  }

  public IType getIntrinsicType()
  {
    return GosuRuntimeMethods.getType(this);
  }

}
