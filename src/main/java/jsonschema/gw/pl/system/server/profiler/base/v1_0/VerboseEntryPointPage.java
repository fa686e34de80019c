/*
 * Gives typed access to a verbose page of entry points, holding _links, count, totalCount and a
 * list of EntryPoint items in one JsonObject. It has the same page layout as EntryPointPage, but
 * the items are full EntryPoint values rather than EntryPointPageRow rows. The parse methods parse
 * text against FQN and pass the object to wrap. Items are wrapped through EntryPoint::wrap on each
 * read, and are written back by putWrappedList or addToListHelper. Null text or a null object
 * gives null.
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
public class VerboseEntryPointPage extends JsonWrapper
{
  /**
   * Type path sent to JsonParser so the text is read as the verbose page definition.
   */
  private final static String FQN = "gw.pl.system.server.profiler.base-1.0#/definitions/VerboseEntryPointPage";

  public VerboseEntryPointPage()
  {
    super();
  }
  /**
   * Private, so objects are adopted only through wrap, after its null check.
   */
  private VerboseEntryPointPage(JsonObject obj)
  {
    super(obj);
  }
  public static VerboseEntryPointPage wrap(JsonObject obj)
  {
    if(obj== null) return null;
    else
    {
      return new VerboseEntryPointPage(obj);
    }

  }
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  public static VerboseEntryPointPage parse(String jsonString)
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
   * Passes validationResult and options straight to the parser, and returns null for null text
   * just like the one-argument form.
   */
  public static VerboseEntryPointPage parse(String jsonString, JsonValidationResult validationResult, JsonDeserializationOptions options)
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
  public static List<VerboseEntryPointPage> parseArray(String jsonString)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      // JsonWrapperList receives VerboseEntryPointPage::wrap as the converter applied to the
      // parsed array's elements.
      return new JsonWrapperList<VerboseEntryPointPage>(JsonParser.OBJECT.parseArray(jsonString, FQN), VerboseEntryPointPage::wrap);
    }

  }
  public static List<VerboseEntryPointPage> parseArray(String jsonString, JsonValidationResult validationResult, JsonDeserializationOptions options)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      return new JsonWrapperList<VerboseEntryPointPage>(JsonParser.OBJECT.parseArray(jsonString, FQN, validationResult, options), VerboseEntryPointPage::wrap);
    }

  }

 @Autocreate
public Links get_links()
  {
    return Links.wrap((JsonObject) getTyped("_links"));
  }
  public void set_links(Links newValue)
  {
    // Stores the unwrapped object, with a null guard because unwrap cannot be called on null.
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



  public List<EntryPoint> getitems()
  {
    // Wrapped as EntryPoint on each read.
    return getWrappedList("items", EntryPoint::wrap);
  }
  public void setitems(List<EntryPoint> newValue)
  {
    putWrappedList("items", newValue);
  }
  public void addToItems(EntryPoint newValue)
  {
    // Adds one element to the existing items list, unlike setitems, which replaces it.
    addToListHelper ("items", newValue);
  }



  public Integer gettotalCount()
  {
    // The Integer cast throws ClassCastException if totalCount was stored as another type.
    return (Integer) getTyped("totalCount");
  }
  public void settotalCount(Integer newValue)
  {
    put("totalCount", newValue);
  }


}
