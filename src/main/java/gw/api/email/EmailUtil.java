/*
 * Sends email through the platform's email message generator and checks an Email for missing
 * fields. The send overloads differ in how the Email is built and in the last flag passed to
 * sendEmail: those that build the Email pass false, and the one taking a ready Email passes true.
 */
package gw.api.email;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Contact;
import entity.KeyableBean;

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for sending {@link Email}s
 */
@PublishInGosu
public class EmailUtil {

  /**
   * Sends an email message to the contact with the provided subject and body
   */
  public static void sendEmailWithBody( final KeyableBean entity, final Contact to , final Contact from , final String subject, final String body) {
    PLDependencies.getEmailMessageGenerator().sendEmail(entity, new Email(to, from, subject, body), false);
  }

  public static void sendEmailWithBody( final KeyableBean entity, final String toEmailAddress, final String toName , final String fromEmailAddress , final String fromName , final String subject, final String body) {
    // Builds both sender and recipient as EmailContact from a raw address and name, so no Contact
    // entity is needed.
    PLDependencies.getEmailMessageGenerator().sendEmail(entity, new Email(new EmailContact(toEmailAddress, toName), new EmailContact(fromEmailAddress, fromName), subject, body), false);
  }

  /**
   * Sends the given email message.
   */
  public static void sendEmailWithBody(final KeyableBean kb, final Email email) {
    PLDependencies.getEmailMessageGenerator().sendEmail(kb, email, true);
  }

  /**
   * Returns an empty string when every check passes; otherwise localized warnings joined by "; ",
   * e.g. no To recipients and a blank subject give the NoRecipients text, then "; ", then the
   * NoSubject text.
   */
  public static String emailContentsValid(final Email email) {
    StringBuilder warnings = new StringBuilder();
    if (email.getToRecipients().size() == 0) {
      warnings.append(DisplayKey.get("Java.Email.NoRecipients"));
    } else {
      for (int i = 0; i != email.getToRecipients().size(); i++) {
        if (StringUtils.isBlank(email.getToRecipients().get(i).getEmailAddress())) {
          // Positions are reported 1-based, so a blank address on the second recipient passes 2 to
          // the display key.
          warnings.append(warnings.length() == 0 ? "" : "; ").append(DisplayKey.get("Java.Email.No_To_Email", i + 1));
        }
      }
    }

    // CC and BCC addresses are checked even when the To list is empty.
    for (int i = 0; i != email.getCcRecipients().size(); i++) {
      if (StringUtils.isBlank(email.getCcRecipients().get(i).getEmailAddress())) {
        warnings.append(warnings.length() == 0 ? "" : "; ").append(DisplayKey.get("Java.Email.No_CC_Email", i + 1));
      }
    }

    for (int i = 0; i != email.getBccRecipients().size(); i++) {
      if (StringUtils.isBlank(email.getBccRecipients().get(i).getEmailAddress())) {
        warnings.append(warnings.length() == 0 ? "" : "; ").append(DisplayKey.get("Java.Email.No_BCC_Email", i + 1));
      }
    }

    if (StringUtils.isBlank(email.getSubject())) {
      warnings.append(warnings.length() == 0 ? "" : "; ").append(DisplayKey.get("Java.Email.NoSubject"));
    }

    if (StringUtils.isBlank(email.getBody())) {
      warnings.append(warnings.length() == 0 ? "" : "; ").append(DisplayKey.get("Java.Email.NoBody"));
    }

    return warnings.toString();
  }
}
