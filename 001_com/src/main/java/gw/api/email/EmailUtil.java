/*
 * Sends emails linked to an entity through the platform email message generator, and checks an
 * email's fields before sending. Each send overload builds or takes an Email and passes it with
 * the entity, while the checker collects localized warnings into one string.
 */
package gw.api.email;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import org.apache.commons.lang.StringUtils;

@PublishInGosu
public class EmailUtil {
  @Scriptable(ScriptabilityModifier.ALL)
  public static void sendEmailWithBody(KeyableBean entity, Contact to, Contact from, String subject, String body) {
    // Builds the Email from two Contact entities; the final flag is false here, as in the
    // address-based overload.
    PLDependencies.getEmailMessageGenerator().sendEmail(entity, new Email(to, from, subject, body), false);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static void sendEmailWithBody(KeyableBean entity, String toEmailAddress, String toName, String fromEmailAddress, String fromName, String subject, String body) {
    PLDependencies.getEmailMessageGenerator().sendEmail(entity,
            new Email(new EmailContact(toEmailAddress, toName), new EmailContact(fromEmailAddress, fromName), subject,
                    body), false);
  }
  @Scriptable(ScriptabilityModifier.ALL)
  public static void sendEmailWithBody(KeyableBean entity, Email email) {
    // Passes true as the final flag, the only overload in this class that does so.
    PLDependencies.getEmailMessageGenerator().sendEmail(entity, email, true);
  }

  /**
   * Returns an empty string when nothing is wrong, otherwise the warnings joined by "; " in the
   * order To, CC, BCC, subject, body.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static String emailContentsValid(Email email) {
    StringBuilder warnings = new StringBuilder();

    // With no To recipients only this one warning is added and the per-recipient checks are
    // skipped.
    if (email.getToRecipients().size() == 0) {
      warnings.append(PLDisplayKeys.Java_Email_NoRecipients.localize());
    } else {
      for (int i = 0; i != email.getToRecipients().size(); i++) {
        if (StringUtils.isBlank(email.getToRecipients().get(i).getEmailAddress())) {
          // The separator goes in only once a warning exists; the position passed to localize is
          // 1-based, so the first recipient is reported as 1.
          warnings.append (warnings.length() == 0 ? "" : "; ").append(
              PLDisplayKeys.Java_Email_No_To_Email.localize(i + 1));
        }
      }
    }

    for (int i = 0; i != email.getCcRecipients().size(); i++) {
      if (StringUtils.isBlank(email.getCcRecipients().get(i).getEmailAddress())) {
        warnings.append (warnings.length() == 0 ? "" : "; ").append(
            PLDisplayKeys.Java_Email_No_CC_Email.localize(i + 1));
      }
    }

    for (int i = 0; i != email.getBccRecipients().size(); i++) {
      if (StringUtils.isBlank(email.getBccRecipients().get(i).getEmailAddress())) {
        warnings.append (warnings.length() == 0 ? "" : "; ").append(
            PLDisplayKeys.Java_Email_No_BCC_Email.localize(i + 1));
      }
    }

    if (StringUtils.isBlank(email.getSubject())) {
      warnings.append (warnings.length() == 0 ? "" : "; ").append(
          PLDisplayKeys.Java_Email_NoSubject.localize());
    }

    if (StringUtils.isBlank(email.getBody())) {
      warnings.append (warnings.length() == 0 ? "" : "; ").append(
          PLDisplayKeys.Java_Email_NoBody.localize());
    }

    return warnings.toString();
  }
}
