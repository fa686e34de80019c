package gw.plugin.email;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.i18n.ILocale;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.util.Map;

/**
 * <p>
 * Plugin interface for a source of Email templates that can be used with a Mail provider. 
 * The plugin returns a list of templates which match certain restrictions, and then it 
 * is possible to query that list for an individual template by name.
 * 
 * <p>Only to be used to write an implementation of this plugin. If you use the plugin API
 * directly, it is not guaranteed that you will be compatible with future releases.
 * 
 * <p>Typical use:
 * <ul>
 * <li>Query for a set of template descriptors that satisfy certain criteria.
 * This returns the name, topic, and keywords for each template found.
 * Per Template this operation is expensive as it might imply reading templates from disk.
 * <li>Pick a template from the list and send it to the mail provider. To complete this 
 * operation, a second call is necessary to get the body and subject of the template.
 * Most the work from the previous operation has been cached and cost here is low.
 * If this template is not picked from the list, this cost is avoided. 
 * </ul>
 * 
 * <p>Only one implementation of this Plugin at a time is installed.  If implementing this Plugin, all the methods must be
 * implemented.  No default templates included as an option as well.
 * <p>
 * Note :
 * <ul>
 *  <li> These methods are run in the context of the app server.
 *  <li> For the UI: The list of available templates and topics for the new document wizard will be
 * populated by calling this plugin.  The Gosu rules are allowed to modify the list.
 *  <li> For Rules: The Gosu rules in most cases will use either the list for determining if the email
 * template source should be consulted, or for searching for a brief description of documents
 * that are required to be generated.  This will be done without causing the load of the 
 * body and subject.
 * <li> Additionally the body and subject need to be available. The subject and body are not part
 * of the result when listing email templates. Instead it is expected that these 
 * items are lazyloadable. The lookup by name API returns templates with subject and body
 * set.
 * <li> A caching or lazy-loading internal mechanism is expected to be implemented
 * Since this source of templates might have extensive usage of
 * resources in order to load them, the implementation is expected to introduce a mechanism
 * by which some reusable objects (templates and their subjects and bodies) can be cached or 
 * lazy loaded. A typical implementation will retain some information (such as the name) 
 * at load time and use a consultation to a model of the Templates for the rest.
 * <li>Resource Management between sub-systems
 * The different sources of templates might.
 * depending on the implementation, perform resources which have to be released
 * when they are no longer needed. It is not wise to have many caches in place for reusable
 * resources. Moreover, since this Plugin is being implemented as a pre-requisite for the the
 * option of caching. It is possible that a way to release resources are needed (such as connections).
 * For a reference implementation, see how a version is being implemented for a filesystem.
 * <li>this:
 * Plugin implementations should use the scope of just one call to hold on resources over multiple 
 * contacts with a provider.
 * Scope of calls and application calls to plugin methods
 *  <li> Proxying the calls to the service provider is not valid in this context.
 * <li> Internationalization
 * The implementation should provide a way to retrieve a template/multiple templates 
 * for a given locale. This implies that some templates might be found for a certain locale
 * but not others.
 * </ul>
 */
@PublishInGosu
public interface IEmailTemplateSource extends InternalPlugin
{
  /**
   * Returns a set of templates that apply for the topic and keywords.
   *
   * @param topic email template topic
   * @param keywords list of keywords
   * @return set of templates that apply for this topic and keywords
   */
  @Scriptable
  public IEmailTemplateDescriptor[] getEmailTemplates(String topic, String[] keywords);

  /**
   * Returns a set of templates that apply for the locale and referencedEntities.
   * 
   * @param locale In {@link ILocale} format
   * @param referencedEntities where each entity has a name prefix attached to be used in gosu within the template.
   * @return collection of {@link IEmailTemplateDescriptor} where each is guaranteed to be "CanBeUsedFor"
   * the given entities.
   */
  @Scriptable
  public IEmailTemplateDescriptor[] getEmailTemplates(ILocale locale, Map referencedEntities);

  /**
   * Gets a template that is named <em>name</em>
   *
   * @param name email template name
   * @return email template descriptor
   */
  @Scriptable
  public IEmailTemplateDescriptor getEmailTemplate(String name);

  /**
   * Gets a template that is named <em>name</em> in the requested locale. When no template is able to be found in the given
   * locale, the default locale is used instead.
   *
   * @param locale defines the locale for which to retrieve the email template.
   * @param name email template name
   * @return email template descriptor
   */
  @Scriptable
  public IEmailTemplateDescriptor getEmailTemplate(ILocale locale, String name);
}
