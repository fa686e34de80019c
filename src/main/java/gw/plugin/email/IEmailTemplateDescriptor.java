package gw.plugin.email;

import gw.i18n.ILocale;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.plugin.ISimpleTemplateDescriptor;

/**
 * This interface describes the information about an email template that is available from an email template source.
 * An Email template source plugin would implement this interface, grabbing information from some source and generating
 * an object.  This is an alternative to keeping the XML file on disk that could be used by a file-based source.
 *
 * Note that you will not have to implement this interface if you do not implement a custom email template source.
 */
public interface IEmailTemplateDescriptor extends ISimpleTemplateDescriptor
{
  /**
   * @return The logical name of the email template.  This is what you'll use with
   * {@link IEmailTemplateSource#getEmailTemplate(String)} to retrieve it.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String getName();

  /**
   * @return The topic this email template is relevant to.  Internally, you probably won't care much about this
   * (especially if you just have 1 plugin) but it's one way to differentiate between email templates being
   * displayed to users.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String getTopic();

  /**
   * @return The keywords this email template is relevant to.  Internally, you probably won't care much about this
   * (especially if you just have 1 plugin) but it's one way to differentiate between email templates being
   * displayed to users.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String[] getKeywords();

  /**
   * @return The "required symbols" -- the Symbol objects that can be filled in using symbols in the email template
   * (either the subject or body).  If you use the symbols that are returned from the descriptor, you can use a
   * UI to show a user what information is necessary to put into a dialog used by a user to fill in the template.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String[] getRequiredSymbols();

  /**
   * @return The subject to be used in the templated-email.  <code>null</code> in some cases where the list of email
   * templates is generated but the body and subject were not imported yet.  This is used to make it faster to display
   * what email templates might be available (since you probably don't need the content until the user asks you to
   * render the template).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String getSubject();

  /**
   * @return The body to be used in the templated-email.  <code>null</code> in some cases where the list of email
   * templates is generated but the body and subject were not imported yet.  This is used to make it faster to display
   * what email templates might be available (since you probably don't need the content until the user asks you to
   * render the template).
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String getBody();

  /**
   * Counterpart of getBody, whose value may still be null when the descriptor was only listed.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void setBody(String body);

  /**
   * @return If the output filename for a templated email is know beforehand, it will be stored here.  If not, this
   * will be <code>null</code>.  This could come up in a case where the where you'll rename email attachments
   * (pdf-templated documents, for example) and you might want to do a little pre-templating:   render the email and
   * see what it has to say about filenames.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  String getFilename();

  /**
   * Counterpart of getFilename; null means the output filename is not known beforehand.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void setFilename(String filename);

  /**
   * IEmailTemplateSource.getEmailTemplate(ILocale, String) falls back to the default locale, so
   * this can differ from the locale that was asked for.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  ILocale getLocale();

  /**
   * Counterpart of getLocale.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void setLocale(ILocale locale);
}
