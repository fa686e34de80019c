/*
 * Gives typed access to one page of profiler history, holding _links, count, totalCount and a list
 * of Occurrence items inside one JsonObject. The parse methods run JSON text through
 * JsonParser.OBJECT with FQN, and wrap adopts the result. Reads of items convert each stored
 * element through Occurrence::wrap. Writes go back into the same object through putWrappedList or
 * addToListHelper, so setitems replaces the list under items while addToItems appends to it. Null
 * text or a null object yields null.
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
public class HistoryPage extends JsonWrapper
{
  /**
   * Type path used in all four parse calls below.
   */
  private final static String FQN = "gw.pl.system.server.profiler.base-1.0#/definitions/HistoryPage";

  public HistoryPage()
  {
    super();
  }
  /**
   * Private, so wrapping an existing object always passes through wrap's null check.
   */
  private HistoryPage(JsonObject obj)
  {
    super(obj);
  }
  public static HistoryPage wrap(JsonObject obj)
  {
    if(obj== null) return null;
    else
    {
      return new HistoryPage(obj);
    }

  }
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  public static HistoryPage parse(String jsonString)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      return wrap(JsonParser.OBJECT.parse(jsonString, FQN));
    }

  }
  /**
   * Same as the one-argument parse, but hands validationResult and options to the parser
   * unchanged.
   */
  public static HistoryPage parse(String jsonString, JsonValidationResult validationResult, JsonDeserializationOptions options)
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
  public static List<HistoryPage> parseArray(String jsonString)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      // JsonWrapperList takes the parsed array together with HistoryPage::wrap to turn each
      // element into this type.
      return new JsonWrapperList<HistoryPage>(JsonParser.OBJECT.parseArray(jsonString, FQN), HistoryPage::wrap);
    }

  }
  public static List<HistoryPage> parseArray(String jsonString, JsonValidationResult validationResult, JsonDeserializationOptions options)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      return new JsonWrapperList<HistoryPage>(JsonParser.OBJECT.parseArray(jsonString, FQN, validationResult, options), HistoryPage::wrap);
    }

  }

 @Autocreate
public Links get_links()
  {
    return Links.wrap((JsonObject) getTyped("_links"));
  }
  public void set_links(Links newValue)
  {
    // Null is passed through as null, because calling unwrap on it would throw.
    put("_links", newValue==null?null:newValue.unwrap());
  }



  public Integer getcount()
  {
    return (Integer) getTyped("count");
  }
  public void setcount(Integer newValue)
  {
    put("count", newValue);
  }



  public List<Occurrence> getitems()
  {
    // Elements are wrapped as Occurrence through Occurrence::wrap on every read.
    return getWrappedList("items", Occurrence::wrap);
  }
  public void setitems(List<Occurrence> newValue)
  {
    putWrappedList("items", newValue);
  }
  public void addToItems(Occurrence newValue)
  {
    // Appends to the list under items rather than replacing it as setitems does.
    addToListHelper ("items", newValue);
  }



  public Integer gettotalCount()
  {
    // The Integer cast fails with ClassCastException if totalCount holds another type.
    return (Integer) getTyped("totalCount");
  }
  public void settotalCount(Integer newValue)
  {
    put("totalCount", newValue);
  }


}
