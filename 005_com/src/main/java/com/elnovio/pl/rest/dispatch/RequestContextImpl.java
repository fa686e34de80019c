/*
 * Holds the state of one REST request as it passes through dispatch: the servlet request, its
 * start time, raw and deserialized path, query and header parameters, the body, content types, the
 * matched operation and per-request properties. Raw values are read from the servlet request on
 * demand, the body and query string through suppliers built by Suppliers.memoize and headers
 * through a per-name cache. Deserialized values, content types and the operation are pushed in by
 * setters and put methods for later reads. Properties override headers wherever
 * getPropertyOrHeader is used, which shapes the JSON options. Closeables registered during the
 * request run on close, and counters go to the shared RestMBean and, after start receives a key,
 * to a per-operation bean.
 */
package com.elnovio.pl.rest.dispatch;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.elnovio.pl.rest.dispatch.handler.ResponseSchema;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.util.Suppliers;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonSerializationOptions;
import gw.api.json.UnknownPropertyHandlingOption;
import gw.api.rest.MediaType;
import gw.api.rest.RequestContext;
import gw.api.rest.swagger.SwaggerOperation;
import gw.util.CiHashMap;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

public class RequestContextImpl implements RequestContext, AutoCloseable {

	private final HttpServletRequest _servletRequest;

	/**
	 * Captured once in the constructor, so every later read returns the same instant.
	 */
	private final Date _requestStartTime;

	/**
	 * Starts empty rather than null, so getRawPathParameters has a map to return before
	 * setPathParameters runs.
	 */
	private Map<String, String> _pathParameters = Collections.emptyMap();

	/**
	 * The query string is parsed only through this supplier, by parseQueryParameters, into an
	 * immutable map of immutable lists.
	 */
	private final Supplier<Map<String, List<String>>> _queryParameters = Suppliers.memoize(this::parseQueryParameters);

	/**
	 * Cache of header values, keyed by the requested name, filled by getRawHeaderValue.
	 */
	private final CiHashMap<String, String> _rawHeaderValues = new CiHashMap<>();

	/**
	 * Built from getBodyAsBytes, so the string and byte forms share one read of the input stream.
	 */
	private final Supplier<String> _bodyString = Suppliers.memoize(this::readBodyAsString);

	private final Supplier<byte[]> _bodyBytes = Suppliers.memoize(this::readBodyBytes);

	private final Map<String, Object> _deserializedQueryParameters = new HashMap<>();
	private final Map<String, Object> _deserializedPathParameters = new HashMap<>();
	private final Map<String, Object> _deserializedHeaderParameters = new CiHashMap<>();

	private Object _deserializedBody;

	private MediaType _responseContentType;
	private MediaType _requestContentType;

	private ResponseSchema _responseSchema;

	private String _pathTemplate;
	private String _apiFqn;

	private Map<String, Object> _properties = new HashMap<>();

	/**
	 * Built by parseJsonDeserializationOptions from the GW-UnknownPropertyHandling property or
	 * header.
	 */
	private Supplier<JsonDeserializationOptions> _jsonDeserializationOptionsSupplier = Suppliers.memoize(this::parseJsonDeserializationOptions);

	private Logger _logger;

	private JsonSerializationOptions _jsonSerializationOptions;

	/**
	 * Run by close from front to back: pushCloseable adds at the front and addLastCloseable at the
	 * back, so pushed blocks close first, most recent first.
	 */
	private Deque<AutoCloseable> _finally = new ArrayDeque<>();

	private RestMBean _restMBean;
	/**
	 * Stays null until start receives a non-null profiler key, which is why every per-operation
	 * update checks it.
	 */
	private RestOperationMBean _operationMBean;

	private SwaggerOperation _operation;

	public RequestContextImpl(HttpServletRequest servletRequest) {
		_servletRequest = servletRequest;
		SystemClock systemClock = PLDependencies.getSystemClock();
		// Falls back to the JVM clock when no SystemClock dependency is available.
		_requestStartTime = systemClock == null ? new Date() : systemClock.getDateTime();
		_restMBean = RestMBean.getInstance();
	}

	@Override
	public HttpServletRequest getRawRequest() {
		return _servletRequest;
	}

	@Override
	public Date getRequestStartTime() {
		return _requestStartTime;
	}

	@Override
	public Map<String, String> getRawPathParameters() {
		return _pathParameters;
	}

	@Override
	public byte[] getBodyAsBytes() {
		return _bodyBytes.get();
	}

	@Override
	public String getBodyAsString() {
		return _bodyString.get();
	}

	public Object getDeserializedBody() {
		return _deserializedBody;
	}

	@Override
	public List<String> getRawQueryParameterValues(String name) {
		// Gives null for a name absent from the query string; a name given with no value maps to
		// an empty list.
		return _queryParameters.get().get(name);
	}

	@Override
	public String getRawHeaderValue(String name) {
		// Each name is read from the servlet request once and then served from the cache. Under
		// the Map.computeIfAbsent contract a null result is not stored, so an absent header is
		// looked up again on each call.
		return _rawHeaderValues.computeIfAbsent(name, this::computeRawHeaderValue);
	}

	private String computeRawHeaderValue(String name) {
		try {
			// The servlet API lets getHeaders return null when the container denies header access;
			// getHeader is then used instead.
			Enumeration<String> headerValues = _servletRequest.getHeaders(name);
			if (headerValues == null) {
				return _servletRequest.getHeader(name);
			}
			List<String> results = new ArrayList<>();
			while(headerValues.hasMoreElements()) {
				results.add(headerValues.nextElement());
			}

			if (results.isEmpty()) {
				return null;
			} else if (results.size() == 1) {
				return results.get(0);
			} else {
				// Repeated headers are joined with a comma and space, e.g. values "a" and "b" give
				// "a, b".
				return results.stream().collect(Collectors.joining(", "));
			}
		} catch(UnsupportedOperationException e) {
			// This fallback returns only a single value, even for repeated headers.
			return _servletRequest.getHeader(name);
		}
	}

	@Override
	public Object getQueryParameterValue(String name) {
		return _deserializedQueryParameters.get(name);
	}

	@Override
	public boolean hasQueryParameter(String name) {
		return _deserializedQueryParameters.containsKey(name);
	}

	@Override
	public Object getPathParameterValue(String name) {
		return _deserializedPathParameters.get(name);
	}

	@Override
	public Object getHeaderParameterValue(String name) {
		return _deserializedHeaderParameters.get(name);
	}

	@Override
	public MediaType getResponseContentType() {
		return _responseContentType;
	}

	@Override
	public MediaType getRequestContentType() {
		return _requestContentType;
	}

	@Override
	public String getPathTemplate() {
		return _pathTemplate;
	}

	@Override
	public SwaggerOperation getOperation() {
		return _operation;
	}

	@Override
	public String getApiFqn() {
		return _apiFqn;
	}

	@Override
	@NotNull
	public Logger getLogger() {
		// Defaults to the REST request logger category when none is set; setting null restores
		// that default on the next call.
		if (_logger == null) {
			_logger = PLLoggerCategory.REST_REQUEST;
		}
		return _logger;
	}

	@Override
	public void setLogger(Logger logger) {
		_logger = logger;
	}

	public JsonSerializationOptions getJsonSerializationOptions() {
		return _jsonSerializationOptions;
	}

	/**
	 * Either flag can create a fresh options object when null was passed in. Both checks only
	 * switch flags on and never off.
	 */
	public void setJsonSerializationOptions(JsonSerializationOptions jsonSerializationOptions) {
		_jsonSerializationOptions = jsonSerializationOptions;
		// Only the header is read here, while the validate check below also accepts a property.
		// parseBoolean treats null as false and accepts "true" in any case.
		String value = getRawHeaderValue("GW-IncludeSchemaProperty");
		if (Boolean.parseBoolean(value)) {
			if (_jsonSerializationOptions == null) {
				_jsonSerializationOptions = new JsonSerializationOptions();
			}
			_jsonSerializationOptions.setIncludeSchemaProperty(true);
		}
		String validateResponseHandling = getPropertyOrHeader("GW-ValidateResponseHandling");
		if (validateResponseHandling != null && validateResponseHandling.equalsIgnoreCase("true")) {
			if (_jsonSerializationOptions == null) {
				_jsonSerializationOptions = new JsonSerializationOptions();
			}
			_jsonSerializationOptions.setValidateOutput(true);
		}
	}

	private JsonDeserializationOptions parseJsonDeserializationOptions() {

		// IGNORE stays for a missing, empty or unrecognized value. Matching ignores case, e.g.
		// "Reject" gives REJECT.
		UnknownPropertyHandlingOption unknownPropertyHandlingOption = UnknownPropertyHandlingOption.IGNORE;

		String unknownPropertyHandlingHeader = getPropertyOrHeader("GW-UnknownPropertyHandling");
		if (unknownPropertyHandlingHeader != null && !unknownPropertyHandlingHeader.isEmpty()) {
			switch (unknownPropertyHandlingHeader.toLowerCase()) {
				case "log":
					unknownPropertyHandlingOption = UnknownPropertyHandlingOption.LOG;
					break;
				case "reject":
					unknownPropertyHandlingOption = UnknownPropertyHandlingOption.REJECT;
					break;
				default:
					unknownPropertyHandlingOption = UnknownPropertyHandlingOption.IGNORE;
					break;
			}
		}
		// Read-only properties are rejected whatever the unknown-property setting.
		return new JsonDeserializationOptions()
			.withUnknownPropertyHandlingOption(unknownPropertyHandlingOption)
			.withRejectReadOnlyProperties(true);
	}

	public JsonDeserializationOptions getJsonDeserializationOptions() {
		return _jsonDeserializationOptionsSupplier.get();
	}

	public void setPathTemplate(String pathTemplate) {
		_pathTemplate = pathTemplate;
	}

	public void setOperation(SwaggerOperation operation) {
		_operation = operation;
	}

	public void setApiFqn(String apiFqn) {
		_apiFqn = apiFqn;
	}

	public void setPathParameters(Map<String, String> pathParameters) {
		_pathParameters = pathParameters;
	}

	public void putDeserializedQueryParameter(String name, Object value) {
		_deserializedQueryParameters.put(name, value);
	}

	public void putDeserializedPathParameter(String name, Object value) {
		_deserializedPathParameters.put(name, value);
	}

	public void putDeserializedHeaderParameter(String name, Object value) {
		_deserializedHeaderParameters.put(name, value);
	}

	public void setDeserializedBody(Object deserializedBody) {
		_deserializedBody = deserializedBody;
	}

	public void setResponseContentType(MediaType responseContentType) {
		_responseContentType = responseContentType;
	}

	public void setRequestContentType(MediaType requestContentType) {
		_requestContentType = requestContentType;
	}

	public ResponseSchema getResponseSchema() {
		return _responseSchema;
	}

	public void setResponseSchema(ResponseSchema responseSchema) {
		_responseSchema = responseSchema;
	}

	private byte[] readBodyBytes() {
		try {
			// A failing read is rethrown unchecked, so it surfaces as a RuntimeException from
			// getBodyAsBytes or getBodyAsString.
			return StreamUtil.getContent(_servletRequest.getInputStream());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private String readBodyAsString() {
		byte[] bodyBytes = getBodyAsBytes();
		if (bodyBytes == null) {
			return null;
		}
		String characterSet = _servletRequest.getCharacterEncoding();
		// Uses the request's declared charset, else UTF-8. An unknown charset name makes
		// Charset.forName throw.
		return new String(bodyBytes, characterSet == null ? StandardCharsets.UTF_8 : Charset.forName(characterSet));
	}

	private Map<String, List<String>> parseQueryParameters() {
		Map<String, List<String>> results = new HashMap<>();

		String queryString = _servletRequest.getQueryString();
		if (queryString != null) {
			// Repeated names gather their values in order, e.g. "x=1&x=2&flag" gives x mapped to
			// [1, 2] and flag mapped to an empty list; "a=" also splits to one part and yields an
			// empty list.
			for (String parameter : queryString.split("&")) {
				String[] parts = parameter.split("=");

				if (parts.length == 1) {
					// no value for the parameter
					results.computeIfAbsent(decode(parts[0]), key -> new ArrayList<>());
				} else {
					results.computeIfAbsent(decode(parts[0]), key -> new ArrayList<>()).add(decode(parts[1]));
				}
			}
		}

		// Copying into immutable collections keeps callers from changing the parsed result that
		// later calls return.
		return ImmutableMap.copyOf(Maps.transformValues(results, values -> ImmutableList.copyOf(values)));
	}

	private String decode(String queryPart) {
		try {
			// Names and values are decoded as UTF-8, and URLDecoder also turns '+' into a space.
			return URLDecoder.decode(queryPart, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(@NotNull String propertyName) {
		return (T)_properties.get(propertyName);
	}

	public String getPropertyOrHeader(@NotNull String propertyName) {
		// The generic cast is checked on this assignment to String, so a non-String property under
		// this name throws ClassCastException here.
		String value = getProperty(propertyName);
		// Headers are consulted only when no property exists, so a property put under the same
		// name overrides the request header.
		if (value == null) {
			value = getRawHeaderValue(propertyName);
		}
		return value;
	}

	@Override
	public <T> void putProperty(@NotNull String propertyName, T value) {
		_properties.put(propertyName, value);
	}

	@Override
	@SuppressWarnings("unused")
	public void pushCloseable(@NotNull AutoCloseable block) {
		_finally.push(block);
	}

	// for internal use only
	public void addLastCloseable(@NotNull AutoCloseable block) {
		// Added behind every pushed block, so it closes after them.
		_finally.addLast(block);
	}

	@Override
	public void close() {
		// Each block is closed even if earlier ones throw. Failures are logged, and any error from
		// logging is swallowed, so close itself never throws.
		_finally.forEach(block -> {
			try {
				block.close();
			} catch (Throwable t) {
				try {
					getLogger().error("On finally " + block + " caught", t);
				} catch (Throwable ignore) {
				}
			}
		});
	}

	public void start(String profilerKey) {
		// The global started count rises on every call. The per-operation bean is fetched and
		// counted only for a non-null key, and stays set for the later failure and timing methods.
		_restMBean.incStarted();
		if (profilerKey != null) {
			_operationMBean = _restMBean.getOperationMBean(profilerKey);
			_operationMBean.incStarted();
		}
	}

	public void incBadRequests() {
		// Counted only on the global bean, with no per-operation update.
		_restMBean.incBadRequests();
	}

	public void incOperationFailures() {
		_restMBean.incOperationFailures();
		if (_operationMBean != null) _operationMBean.incOperationFailures();
	}

	public void accSuccessfulTime(long time) {
		_restMBean.accSuccessfulTime(time);
		if (_operationMBean != null) _operationMBean.accSuccessfulTime(time);
	}

	public void incSendFailures() {
		_restMBean.incSendFailures();
		if (_operationMBean != null) _operationMBean.incSendFailures();
	}

	public void incSerializationFailures() {
		_restMBean.incSerializationFailures();
		if (_operationMBean != null) _operationMBean.incSerializationFailures();
	}
}
