/*
 * Gives typed access to one profiler history entry stored as a JsonObject. The entry holds links,
 * start and complete dates, id, name, serverId and a ProfilerConfig type. HistoryPage.getitems
 * builds these through wrap, and the static parse methods build them directly from text checked
 * against FQN. Each getter casts the value stored under its key to the declared Java type, and
 * each setter puts its argument under the same key, so all accessors work on one shared object.
 * Null text or a null object gives null.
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

import java.util.Date;
import java.util.List;

import jsonschema.gw.pl.framework.linking.v1_0.Links;

import typekey.ProfilerConfig;

@SimplePropertyProcessing
public class Occurrence extends JsonWrapper
{
  /**
   * Definition path handed to JsonParser so the text is read as an occurrence.
   */
  private final static String FQN = "gw.pl.system.server.profiler.base-1.0#/definitions/Occurrence";

  public Occurrence()
  {
    super();
  }
  private Occurrence(JsonObject obj)
  {
    super(obj);
  }
  /**
   * Turns a null object into a null result, which HistoryPage.getitems relies on when it wraps its
   * elements.
   */
  public static Occurrence wrap(JsonObject obj)
  {
    if(obj== null) return null;
    else
    {
      return new Occurrence(obj);
    }

  }
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  public static Occurrence parse(String jsonString)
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
  public static Occurrence parse(String jsonString, JsonValidationResult validationResult, JsonDeserializationOptions options)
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
  public static List<Occurrence> parseArray(String jsonString)
  {
    // A null string short-circuits to null without parsing.
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      return new JsonWrapperList<Occurrence>(JsonParser.OBJECT.parseArray(jsonString, FQN), Occurrence::wrap);
    }

  }
  public static List<Occurrence> parseArray(String jsonString, JsonValidationResult validationResult, JsonDeserializationOptions options)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      return new JsonWrapperList<Occurrence>(JsonParser.OBJECT.parseArray(jsonString, FQN, validationResult, options), Occurrence::wrap);
    }

  }

 @Autocreate
public Links get_links()
  {
    return Links.wrap((JsonObject) getTyped("_links"));
  }
  public void set_links(Links newValue)
  {
    // Stores the raw JsonObject, and checks for null first since unwrap on null would throw
    // NullPointerException.
    put("_links", newValue==null?null:newValue.unwrap());
  }



  public Date getcomplete()
  {
    // Casts the stored value to Date; a value of any other type throws ClassCastException, and so
    // does start below.
    return (Date) getTyped("complete");
  }
  public void setcomplete(Date newValue)
  {
    put("complete", newValue);
  }



  public String getid()
  {
    // Read as a String; id, name and serverId all use the same unchecked cast.
    return (String) getTyped("id");
  }
  public void setid(String newValue)
  {
    put("id", newValue);
  }



  public String getname()
  {
    return (String) getTyped("name");
  }
  public void setname(String newValue)
  {
    put("name", newValue);
  }



  public String getserverId()
  {
    return (String) getTyped("serverId");
  }
  public void setserverId(String newValue)
  {
    put("serverId", newValue);
  }



  public Date getstart()
  {
    return (Date) getTyped("start");
  }
  public void setstart(Date newValue)
  {
    put("start", newValue);
  }



  public ProfilerConfig gettype()
  {
    // The stored value must already be a ProfilerConfig typekey; a different type fails the cast
    // with ClassCastException.
    return (ProfilerConfig) getTyped("type");
  }
  public void settype(ProfilerConfig newValue)
  {
    // Puts the typekey object itself under type, with no conversion.
    put("type", newValue);
  }


}
