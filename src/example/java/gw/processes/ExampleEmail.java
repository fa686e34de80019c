package gw.processes;

import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.email.Email;
import gw.api.email.EmailContact;
import gw.api.email.EmailUtil;

import typekey.BatchProcessType;

/**
 * Example application code, not part of the platform (README): what an application's rule or script does to
 * send e-mail. The batch-process factory finds it by the type code "ExampleEmail" (its gw.processes.&lt;code&gt;
 * lookup), e.g. when the process is started over SOAP through the maintenance service. It queues one e-mail for each
 * group of addresses in the setting example.email.to (groups separated by ";", the addresses of a group by ",") on
 * the e-mail destination through EmailUtil; the messaging engine sends it.
 */
public class ExampleEmail extends BatchProcessBase {

  public ExampleEmail() {
    super(BatchProcessType.get("ExampleEmail"));
  }

  @Override
  protected void doWork() {
    for (String group : System.getProperty("example.email.to", "").split(";")) {
      Email email = new Email(null, null);
      for (String address : group.split(",", -1)) {
        email.addToRecipient(new EmailContact(address.trim(), address.trim().replaceAll("@.*", "")));
      }
      email.setSubject("Example e-mail to " + email.getToRecipients().size() + " recipients");
      email.setBody("<p>Sent by the ExampleEmail batch process to " + group + ".</p>");
      try {
        EmailUtil.sendEmailWithBody(null, email);
        incrementOperationsCompleted();
      } catch (UserDisplayableException invalid) {
        incrementOperationsFailed();
        incrementOperationsFailedReasons(invalid.getMessage());
      }
    }
  }
}
