/*
 * Holds the paging settings for one list request and builds the JSON page object with its items,
 * counts and navigation links. The context constructor reads the start offset from pageToken
 * (default 0) and the page size from pageSize (default 100). It takes the fetch limit from the
 * operation's fetchLimit extension (default 1000) and the total count flag from includeTotalCount
 * or pageTotal. Callers count items with testAndIncrementCnt or setCnt and may record a total
 * before calling createPage. createPage resets the count from the item list and, when a context
 * exists, adds first, prev, next and self links through LinkUtil. The with methods rename output
 * keys, and a null name leaves that key out.
 */
package gw.api.rest.framework.v1;

import gw.api.exception.GWIllegalArgumentException;
import gw.api.json.JsonObject;
import gw.api.json.JsonWrapper;
import gw.api.rest.RequestContext;
import gw.api.rest.exceptions.InternalServerErrorException;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jsonschema.gw.pl.framework.linking.v1_0.LinkObject;
import jsonschema.gw.pl.framework.linking.v1_0.Links;

import org.jetbrains.annotations.NotNull;

/**
 * Common parameters and logic for returning results as a page-able sequence of values
 */
public class PageInfo
{

  private final RequestContext _requestContext;
  private final int _start;
  private final int _pageSize;
  private final boolean _totalCountDesired;
  /**
   * This is the number of items on the current page; createPage overwrites it with the list size.
   */
  private int _cnt = 0;
  private int _totalCnt = 0;
  /**
   * The constructors replace this default, and withFetchLimit can change it afterwards.
   */
  private int _fetchLimit = 1000;
  private String _itemsName = "items";
  private String _countName = "count";
  private String _totalCountName = "totalCount";
  private String _linksName = "_links";

  public static final String PAGE_SIZE = "pageSize"; // Maximum items to return
  public static final String PAGE_INCLUDE_TOTAL_COUNT = "includeTotalCount";
  public static final String PAGE_TOTAL = "pageTotal";
  /**
   * The page token is read as an integer and holds the zero-based start offset of the page.
   */
  public static final String PAGE_TOKEN = "pageToken";
  public static final String FETCH_SIZE_EXTENSION_NAME = "fetchLimit";

  public PageInfo() {
    // With no context every default applies: start 0, page size 100, fetch limit 1000 and no total
    // count. createPage also adds no links.
    this( null );
  }

  public PageInfo( RequestContext context ) {
    // For each parameter the first listed name that has a value wins, so includeTotalCount is
    // checked before pageTotal.
    this(  extractIntParameter( context, 0, PAGE_TOKEN ),
           extractIntParameter( context, 100, PAGE_SIZE ),
           // Fetch limit from the operation's extension, if set
           extractIntExtension( context, PageInfo.FETCH_SIZE_EXTENSION_NAME, 1_000 ),
           extractBooleanParameter( context, PAGE_INCLUDE_TOTAL_COUNT, PAGE_TOTAL ),
           context );
  }

  public PageInfo( int start, int pageSize, int fetchLimit, boolean totalCountDesired, RequestContext requestContext ) {
    _start = start;
    _pageSize = pageSize;
    _fetchLimit = fetchLimit;
    _totalCountDesired = totalCountDesired;
    _requestContext = requestContext;

    // A page size of zero is allowed only when the request asks for the total count alone.
    if( (pageSize == 0) && !totalCountDesired ) {
      throw new GWIllegalArgumentException().withDisplayKey( "Java.REST.Page.Size.Zero" );
    }
  }

  public PageInfo withFetchLimit( int value ) {
    _fetchLimit = value;
    return this;
  }

  public PageInfo withItemsName( String itemsName ) {
    _itemsName = itemsName;
    return this;
  }

  public PageInfo withCountName( String countName ) {
    _countName = countName;
    return this;
  }

  public PageInfo withTotalCountName( String totalCountName ) {
    _totalCountName = totalCountName;
    return this;
  }

  public PageInfo withLinksName( String linksName ) {
    _linksName = linksName;
    return this;
  }


  public RequestContext getRequestContext() {
    return _requestContext;
  }

  public int getStart() {
    return _start;
  }

  public int getPageSize() {
    // A negative page size is reported as 0. testAndIncrementCnt treats any size of zero or less
    // as unlimited.
    return _pageSize < 0 ? 0 : _pageSize;
  }

  public int getCnt() {
    return _cnt;
  }

  /**
   * Logic to control when to stop fetching, so increments to signal fetch additional. When not a paged query,
   * will not stop if true returned.
   * @return false if not incremented, otherwise true
   */
  public boolean testAndIncrementCnt() {
    // With a page size of 2, successive calls return true, true and then false. A page size of
    // zero or less never stops the count.
    if( (_pageSize > 0) && (_cnt >= _pageSize) ) {
      return false;
    } else {
      _cnt++;
      return true;
    }
  }

  public int getTotalCnt() {
    return _totalCnt;
  }

  public void setCnt( int size ) {
    _cnt = size;

    // For an unpaged request the total is derived, so start 0 with setCnt(37) gives a total of 37.
    if( _totalCountDesired && (_pageSize <= 0) ) {
      _totalCnt = getStart() + size;
    }
  }

  public void setTotalCnt( int totalCnt ) {
    _totalCnt = totalCnt;
  }

  public long incTotalCnt() {
    // Returns the total as it was before the increment.
    long result = _totalCnt;
    _totalCnt++;
    return result;
  }

  public int getFetchLimit() {
    return _fetchLimit;
  }

  public boolean isTotalCountDesired() {
    return _totalCountDesired;
  }

  /**
   * Unwraps the items and creates a page from them
   */
  public <I extends JsonWrapper> JsonObject createPage( Stream<I> items ) {

    // Consumes the stream and unwraps each wrapper to its JSON object.
    List<JsonObject> itemsList = items.map( e -> e.unwrap() ).collect( Collectors.toList() );
    return createPage( itemsList );
  }


  /**
   * Assumes items already prepared
   */
  public JsonObject createPage( List<JsonObject> items ) {
    JsonObject rtn = new JsonObject();

    if (_itemsName != null) {
      rtn.put( _itemsName, items );
    }
    // The count always comes from the list, whatever earlier counting calls recorded.
    _cnt = items.size();

    if (_countName != null) {
      rtn.put( _countName, _cnt );
    }

    // The total is written only when requested. It is whatever setTotalCnt, setCnt or incTotalCnt
    // left behind, or 0 if none of them ran.
    if (isTotalCountDesired() && (_totalCountName != null) ) {
      rtn.put( _totalCountName, _totalCnt );
    }

    // Links need the raw request, so they are skipped when there is no context.
    if (_requestContext != null && _linksName != null) {
      rtn.put( _linksName, createPageLinks() );
    }

    return rtn;
  }

  private JsonObject createPageLinks() {
    Links links = new Links();

    // The first and prev links appear only when the page does not start at offset 0.
    if (_start != 0) {

      LinkObject firstPageLink = LinkUtil.getLinkObjectFromRewrite(_requestContext,Collections.singletonMap( PAGE_TOKEN, 0 ) );
      links.setAdditionalProperty( LinkUtil.FIRST, firstPageLink );
      // The previous page starts one page size back. For example, start 200 with page size 100
      // gives 100. A result of zero or less reuses the first link.
      int prevValue = _start - _pageSize;
      links.setAdditionalProperty( LinkUtil.PREV, prevValue <= 0 ? firstPageLink : LinkUtil.getLinkObjectFromRewrite(_requestContext,Collections.singletonMap( PAGE_TOKEN, prevValue )) );
    }

    // A full page means there may be a next page
    if (_cnt >=_pageSize) {
      // With a page size of 100, a start of 0 and 100 items, the next link gets token 100. An
      // exactly full final page also gets a next link.
      links.setAdditionalProperty( LinkUtil.NEXT, LinkUtil.getLinkObjectFromRewrite(_requestContext,Collections.singletonMap( PAGE_TOKEN, _start + _pageSize)) );
    }

    final LinkObject link = new LinkObject();
    // The self link repeats the current URL, including its query.
    link.sethref( LinkUtil.getFullRequestUrl(_requestContext) );

    links.setAdditionalProperty( LinkUtil.SELF, link );

    return links.unwrap();
  }

  private static int extractIntParameter( RequestContext context, @NotNull Integer defaultValue, String... names ) {
    if ( context != null )
    {
      for ( String name : names )
      {
        // Query values arrive already typed, so only an Integer is accepted, and any other
        // non-null value raises an illegal argument error.
        final Object queryParameterValue = context.getQueryParameterValue( name );
        if ( queryParameterValue instanceof Integer )
        {
          return (Integer) queryParameterValue;
        }

        if ( queryParameterValue != null )
        {
          throw new GWIllegalArgumentException().withPropertyName( name )
                                                .withIllegalValue( (String) queryParameterValue );
        }
      }
    }
    return defaultValue;
  }

  private static boolean extractBooleanParameter( RequestContext context, String... names ) {
    if ( context != null )
    {
      for ( String name : names )
      {
        final Object queryParameterValue = context.getQueryParameterValue( name );
        if ( queryParameterValue instanceof Boolean )
        {
          return (Boolean) queryParameterValue;
        }

        if ( queryParameterValue != null )
        {
          throw new GWIllegalArgumentException().withPropertyName( name )
                                                .withIllegalValue( (String) queryParameterValue );
        }
      }
    }
    return false;
  }

  private static int extractIntExtension( RequestContext context, String name, Integer defaultValue ) {
    if ( context != null )
    {
      // A missing extension yields the default, and a non-Integer value falls through to the
      // default below.
      final Object queryParameterValue = context.getOperation().getExtensions().getOrDefault(name, defaultValue);
      if ( queryParameterValue instanceof Integer )
      {
        return (Integer) queryParameterValue;
      }
    }

    // The throw is reached only when the default is null.
    if ( defaultValue != null )
    {
      return defaultValue;
    }

    throw new InternalServerErrorException("Error in x-gw-extension property '" + name + "': Expected integer");
  }
}
