/*
 * Servlet filter that adds a Cache-Control header to HTTP responses based on the requested
 * resource, then passes the request down the chain. init reads durations given in hours, converts
 * them to seconds, and parses two comma-separated name lists. doFilter strips the context path
 * from the URI. determineCacheDuration then checks, in order, the forever-cached file names, font
 * and image extensions, and generated directories. A resource matching none of these gets no
 * header.
 */
package gw.servlet.filter;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Configure Filter Parameters:
 *  font-cache-duration - Time in hours to cache font files. Defaults to 30 days (720 hours) if not set.
 *  image-cache-duration - Time in hours to cache image files. Defaults to 30 days (720 hours) if not set.
 *  generated-cache-duration - Time in hours to cache files found in the generated paths. Defaults to 1 day (24 hours) if not set. Disabled in dev mode.
 *  generated-paths - Directories containing generated web resources. Defaults to nothing if not set.
 *  cached-forever-files - Files that will be cached forever. Defaults to nothing if not set.
 */
public class CacheExpirationFilter implements Filter {

  private static final ImmutableSet<String> FONT_TYPES = ImmutableSet.of("woff", "ttf", "eot", "woff2", "svg");
  private static final ImmutableSet<String> IMAGE_TYPES = ImmutableSet.of("png", "jpg", "jpeg", "gif");

  public static final String FONT_CACHE_DURATION = "font-cache-duration";
  public static final String IMAGE_CACHE_DURATION = "image-cache-duration";
  public static final String GENERATED_CACHE_DURATION = "generated-cache-duration";
  public static final String GENERATED_PATHS = "generated-paths";
  public static final String CACHED_FOREVER_FILES = "cached-forever-files";

  /**
   * Exact file names, matched against the last path segment only.
   */
  private ImmutableSet<String> _cachedForeverFiles;
  /**
   * Directory paths with a trailing slash, compared exactly with getGeneratedPathDirectory's
   * result.
   */
  private ImmutableSet<String> _generatedPaths;

  private long _fontCacheDuration;
  private long _imageCacheDuration;
  private long _generatedCacheDuration;

  public void init(FilterConfig filterConfig) throws ServletException {
    // 720 hours, which readCacheParameter turns into 2,592,000 seconds.
    int defaultCacheHours = 24 * 30; // 30 Days
    _fontCacheDuration = readCacheParameter(filterConfig, FONT_CACHE_DURATION, defaultCacheHours);
    _imageCacheDuration = readCacheParameter(filterConfig, IMAGE_CACHE_DURATION, defaultCacheHours);
    // 24 hours becomes 86,400 seconds.
    _generatedCacheDuration = readCacheParameter(filterConfig, GENERATED_CACHE_DURATION, 1 * 24); // 1 Day

    // Values are split on commas and trimmed. A missing or empty parameter gives an empty set.
    _cachedForeverFiles = createSet(filterConfig.getInitParameter(CACHED_FOREVER_FILES));
    _generatedPaths = createSet(filterConfig.getInitParameter(GENERATED_PATHS));
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    if (response instanceof HttpServletResponse) {
      // The header is added before the chain runs, because headers added after downstream code
      // commits the response are ignored.
      String servletPath = getServletPath((HttpServletRequest) request);
      String cacheDuration = determineCacheDuration(servletPath);
      if (!Strings.isNullOrEmpty(cacheDuration)) {
        ((HttpServletResponse) response).addHeader("Cache-Control", cacheDuration);
      }
    }

    chain.doFilter(request, response);
  }

  public void destroy() {
  }

  /**
   * Returns the request URI without the context path first element
   */
  private String getServletPath(HttpServletRequest request) {
    String contextPath = request.getContextPath();
    String requestUri = request.getRequestURI();
    // For context "/app" and URI "/app/resources/a.png", start is 0, so the result is
    // "/resources/a.png".
    int start = requestUri.indexOf(contextPath);
    return requestUri.substring(start + contextPath.length());
  }

  private String determineCacheDuration(String servletPath) {
    // Text after the last slash, for example "a.png". A forever-listed name wins over every other
    // rule.
    String resourceName = servletPath.substring(servletPath.lastIndexOf('/') + 1);
    if (_cachedForeverFiles.contains(resourceName)) {
      // 365 days is 31,536,000 seconds.
      return maxAge(TimeUnit.SECONDS.convert(365, TimeUnit.DAYS));
    }

    // The extension is taken from the whole path; "a.png" gives "png". The set lookup is
    // case-sensitive, so "PNG" matches no rule.
    String fileSuffix = getFileTypeFromRequest(servletPath);
    if (FONT_TYPES.contains(fileSuffix)) {
      return maxAge(_fontCacheDuration);
    } else if (IMAGE_TYPES.contains(fileSuffix)) {
      return maxAge(_imageCacheDuration);
    } else if (isGeneratedFile(servletPath)) {
      // In dev server mode, generated files get no-cache instead of a max-age.
      if (isDev()) {
        return "no-cache";
      } else {
        return maxAge(_generatedCacheDuration);
      }
    }
    return null;
  }

  private String maxAge(long duration) {
    return "max-age=" + duration;
  }

  /**
   * Returns the parent directory with a trailing slash: "/gen/app.js" gives "/gen/". A root-level
   * path such as "/app.js" gives "", because the directory before the only slash is empty.
   */
  private String getGeneratedPathDirectory(String servletPath) {
    boolean pathIsEmpty = !servletPath.contains("/");
    if (pathIsEmpty) {
      return "";
    }
    String directory = servletPath.substring(0, servletPath.lastIndexOf("/"));
    if (!directory.isEmpty() && !directory.endsWith("/")) {
      directory = directory + "/";
    }
    return directory;
  }

  private boolean isGeneratedFile(String servletPath) {
    return _generatedPaths.contains(getGeneratedPathDirectory(servletPath));
  }

  private boolean isDev() {
    // A null server mode counts as not dev.
    return PLDependencies.getServerMode() != null && PLDependencies.getServerMode().isDev();
  }

  private String getFileTypeFromRequest(String resourceName) {
    // Text after the last dot, with any "?" suffix removed. A path with no dot returns the whole
    // path, which then matches no extension.
    String fileType = resourceName.substring(resourceName.lastIndexOf('.') + 1);
    if (fileType.contains("?")) {
      fileType = fileType.substring(0, fileType.indexOf("?"));
    }
    return fileType;
  }

  private long readCacheParameter(FilterConfig filterConfig, String parameterName, int defaultValue) {
    // A missing value keeps the default. A non-integer keeps it with a warning, and zero or a
    // negative value resets to it with a warning. For example, "48" becomes 172,800 seconds.
    int duration = defaultValue;
    String cacheDuration = filterConfig.getInitParameter(parameterName);
    if (cacheDuration != null) {
      try {
        duration = Integer.parseInt(cacheDuration);
        if (duration <= 0) {
          duration = defaultValue;
          PLLoggerCategory.SERVER.warn("The " + parameterName + " parameter value of " + cacheDuration + " should be a positive integer");
        }
      } catch (NumberFormatException e) {
        PLLoggerCategory.SERVER.warn("The " + parameterName + " parameter value of " + cacheDuration + " is not a valid integer value", e);
      }
    }
    // Converting as long keeps large hour counts from overflowing int when multiplied into
    // seconds.
    return TimeUnit.SECONDS.convert(duration, TimeUnit.HOURS);
  }

  private ImmutableSet<String> createSet(String commaSeparatedValues) {
    if (!Strings.isNullOrEmpty(commaSeparatedValues)) {
      return ImmutableSet.copyOf(Splitter.on(',').trimResults().split(commaSeparatedValues));
    }
    return ImmutableSet.of();
  }
}
