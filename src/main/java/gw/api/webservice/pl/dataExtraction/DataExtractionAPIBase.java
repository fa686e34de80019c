package gw.api.webservice.pl.dataExtraction;

import gw.api.webservice.exception.SOAPException;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.rmi.Remote;

@PublishInGosu
public interface DataExtractionAPIBase extends Remote
{
  public static final String API_NAME = "dataextraction";

  /**
   * A common special variable name for the main bean that is being acted on.
   */
  public static final String ENTITY_ROOT_NAME = "entityRoot";

  /**
   * Find an entity and render it with a template. The template itself can't
   * be a file, but is rather just a template string.
   *
   * @param entityType     The typekey of the entity.
   * @param entityId        The bean's the public ID.
   * @param params          A set of named parameters .
   * @param template        The template to render.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String findEntityAndRenderWithTemplate( String entityType,
                                                 String entityId,
                                                 NVParam[] params,
                                                 String template )
          throws SOAPException;

  /**
   * Find an entity and render it with a named template file. The template file is
   * located in the data extraction configuration directory.
   *
   * @param entityType                 The typekey of the entity.
   * @param entityId                    The bean's the public ID.
   * @param parametersAsNameValuePairs  A set of named parameters .
   * @param templateFileName            The template file name, located in the data extraction configuration directory.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String findEntityAndRenderWithTemplateByName( String entityType,
                                                       String entityId,
                                                       NVParam[] parametersAsNameValuePairs,
                                                       String templateFileName )
          throws SOAPException;
}
