/*
 * Exposes the inherited HTML email class to Gosu, so scripts can build one from only an SMTP host
 * and port.
 */
package gw.plugin.email;

import gw.lang.PublishInGosu;

import javax.mail.MessagingException;

/**
 * Email class for html messages.
 */
@PublishInGosu
public class HtmlEmail extends com.elnovio.pl.system.email.HtmlEmail
{
  public HtmlEmail(String smtpHost, String smtpPort) throws MessagingException
  {
    super(smtpHost, smtpPort, "");
  }
}
