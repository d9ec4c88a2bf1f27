package ejbs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.Test;

/**
 * The rule that keeps a JNDI_CF name within the local JNDI namespace, seen
 * through onMessage and the exception handler's report on standard error.
 */
public class IVTMDBTest
{
  private static final String REJECTED = "JNDI_CF name outside the local JNDI namespace";

  // ----------------------------------------------------------------------
  // Delivers a message with the JNDI_CF name to a new bean, outside a host,
  // and returns what the handler reported.
  // ----------------------------------------------------------------------
  private static String deliver(String cfName) throws Exception
  {
    ActiveMQTextMessage message = new ActiveMQTextMessage();
    message.setStringProperty("JNDI_CF", cfName);
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream systemErr = System.err;
    System.setErr(new PrintStream(err, true));
    try
    {
      new IVTMDB().onMessage(message);
    }
    finally
    {
      System.setErr(systemErr);
    }
    return err.toString();
  }

  @Test
  public void onlyLocalJndiNamesAreLookedUp() throws Exception
  {
    // A URL scheme name must be rejected.
    assertTrue(deliver("ldap://host/cf").contains(REJECTED));
    // Bare names, a leading colon, a colon after a slash and an upper-case JAVA: prefix must all
    // pass the rule.
    for (String local : new String[] {"IVTCF", ":IVTCF", "jms/a:b", "JAVA:comp/env/IVTCF"})
    {
      String reported = deliver(local);
      assertFalse(local, reported.contains(REJECTED));
      // Outside a host the lookup itself fails, so some exception is still reported.
      assertTrue(local, reported.contains("Exception"));
    }
  }
}
