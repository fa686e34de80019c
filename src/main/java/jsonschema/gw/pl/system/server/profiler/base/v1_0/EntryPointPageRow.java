/*
 * Gives typed access to one row of an entry-point page, reading and writing the _links and name
 * keys of a single JsonObject. The static parse and parseArray methods parse text against FQN and
 * hand each resulting object to wrap. EntryPointPage.getitems also builds its rows through wrap,
 * so a row read from a page and a row parsed directly have the same shape. A null input string or
 * object returns null at every entry point.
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
public class EntryPointPageRow extends JsonWrapper
{
  /**
   * Type path given to JsonParser so the text is parsed as a row definition rather than a page.
   */
  private final static String FQN = "gw.pl.system.server.profiler.base-1.0#/definitions/EntryPointPageRow";

  public EntryPointPageRow()
  {
    super();
  }
  /**
   * Reached only through wrap, which turns a null object into a null result instead of an empty
   * row.
   */
  private EntryPointPageRow(JsonObject obj)
  {
    super(obj);
  }
  public static EntryPointPageRow wrap(JsonObject obj)
  {
    if(obj== null) return null;
    else
    {
      return new EntryPointPageRow(obj);
    }

  }
  public static String getFullyQualifiedName()
  {
    return FQN;
  }
  public static EntryPointPageRow parse(String jsonString)
  {
    // Null text is answered with null without calling the parser.
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      return wrap(JsonParser.OBJECT.parse(jsonString, FQN));
    }

  }
  public static EntryPointPageRow parse(String jsonString, JsonValidationResult validationResult, JsonDeserializationOptions options)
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
  public static List<EntryPointPageRow> parseArray(String jsonString)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      // Each parsed array element is converted through EntryPointPageRow::wrap as
      // JsonWrapperList's element converter.
      return new JsonWrapperList<EntryPointPageRow>(JsonParser.OBJECT.parseArray(jsonString, FQN), EntryPointPageRow::wrap);
    }

  }
  public static List<EntryPointPageRow> parseArray(String jsonString, JsonValidationResult validationResult, JsonDeserializationOptions options)
  {
    if(jsonString==null)
    {
      return null;
    }
    else
    {
      return new JsonWrapperList<EntryPointPageRow>(JsonParser.OBJECT.parseArray(jsonString, FQN, validationResult, options), EntryPointPageRow::wrap);
    }

  }

 @Autocreate
public Links get_links()
  {
    return Links.wrap((JsonObject) getTyped("_links"));
  }
  public void set_links(Links newValue)
  {
    // Stores the raw JsonObject, and guards null because unwrap cannot be called on it.
    put("_links", newValue==null?null:newValue.unwrap());
  }



  public String getname()
  {
    // Cast to String; a non-string value under name throws ClassCastException.
    return (String) getTyped("name");
  }
  public void setname(String newValue)
  {
    put("name", newValue);
  }


}
