/*
 * Gives typed access to one page of entry-point results stored as a JSON object. The static parse
 * and parseArray methods turn JSON text into JsonObject values through JsonParser.OBJECT, using
 * FQN as the type, and wrap encloses each object in this class. Every getter and setter reads or
 * writes one key (_links, count, items, totalCount) on that single underlying object, so all
 * accessors share the same state. Items are EntryPointPageRow values, wrapped again on each read.
 * A null string or null object produces null rather than an empty page.
 */
package jsonschema.gw.pl.system.server.profiler.base.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.Autocreate;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

import jsonschema.gw.pl.framework.linking.v1_0.Links;

@SimplePropertyProcessing
public class EntryPointPage extends JsonWrapper
{
  /**
   * Schema definition path passed to every parser call so the text is parsed as this type;
   * getFullyQualifiedName exposes the same value.
   */
  private final static String FQN = "gw.pl.system.server.profiler.base-1.0#/definitions/EntryPointPage";

  public EntryPointPage()
  {
    super();
  }
  /**
   * Private, so existing objects are adopted only through wrap, which rejects null first.
   */
  private EntryPointPage(JsonObject obj)
  {
    super(obj);
  }
  public static EntryPointPage wrap(JsonObject obj)
  {
    if(obj== null) return null;
    else
    {
      return new EntryPointPage(obj);
    }

  }
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  public static EntryPointPage parse(String jsonString)
  {
    // A null string returns null before JsonParser is reached, so callers must check the result
    // instead of expecting an exception.
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      return wrap(JsonParser.OBJECT.parse(jsonString, FQN));
    }

  }
  public static EntryPointPage parse(String jsonString, JsonValidationResult validationResult, JsonDeserializationOptions options)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      return wrap(JsonParser.OBJECT.parse(jsonString, FQN, validationResult, options));
    }

  }
  public static List<EntryPointPage> parseArray(String jsonString)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      // JsonWrapperList pairs the parsed array with EntryPointPage::wrap as the element converter,
      // so list entries come back as this type.
      return new JsonWrapperList<EntryPointPage>(JsonParser.OBJECT.parseArray(jsonString, FQN), EntryPointPage::wrap);
    }

  }
  public static List<EntryPointPage> parseArray(String jsonString, JsonValidationResult validationResult, JsonDeserializationOptions options)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      return new JsonWrapperList<EntryPointPage>(JsonParser.OBJECT.parseArray(jsonString, FQN, validationResult, options), EntryPointPage::wrap);
    }

  }

 @Autocreate
public Links get_links()
  {
    return Links.wrap((JsonObject) getTyped("_links"));
  }
  public void set_links(Links newValue)
  {
    // Stores the unwrapped JsonObject rather than the wrapper, and tests for null first because
    // calling unwrap on null would throw NullPointerException.
    put("_links", newValue==null?null:newValue.unwrap());
  }



  public Integer getcount()
  {
    // The cast assumes the stored count is an Integer; any other stored type throws
    // ClassCastException here.
    return (Integer) getTyped("count");
  }
  public void setcount(Integer newValue)
  {
    put("count", newValue);
  }



  public List<EntryPointPageRow> getitems()
  {
    return getWrappedList("items", EntryPointPageRow::wrap);
  }
  public void setitems(List<EntryPointPageRow> newValue)
  {
    putWrappedList("items", newValue);
  }
  public void addToItems(EntryPointPageRow newValue)
  {
    addToListHelper ("items", newValue);
  }



  public Integer gettotalCount()
  {
    return (Integer) getTyped("totalCount");
  }
  public void settotalCount(Integer newValue)
  {
    put("totalCount", newValue);
  }


}
