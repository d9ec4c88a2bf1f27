/*
 * Starts the embedded EJB container once for the class, connects to its in-VM broker, and drives
 * the bean through IVTQueue with a temporary queue for replies. Both tests share the static
 * connection, session, producer and reply consumer that start sets up. The second test captures
 * standard error to catch the handler's report for a request that has no reply-to queue.
 */
package ejbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IVTMDB deployed by its ejb-jar.xml in the embedded OpenEJB container and
 * answering requests sent to IVTQueue.
 */
public class IVTMDBContainerTest
{
  private static EJBContainer container;
  private static Connection connection;
  private static Session session;
  private static MessageProducer producer;
  private static TemporaryQueue replyQueue;
  private static MessageConsumer replies;

  @BeforeClass
  public static void start() throws Exception
  {
    container = EJBContainer.createEJBContainer();
    // With create=false the vm transport joins the broker the container already runs instead of
    // creating one, so the container must be created first.
    connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
    connection.start();
    session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
    producer = session.createProducer(session.createQueue("IVTQueue"));
    replyQueue = session.createTemporaryQueue();
    replies = session.createConsumer(replyQueue);
  }

  @AfterClass
  public static void stop() throws Exception
  {
    connection.close();
    container.close();
  }

  // ----------------------------------------------------------------------
  // Sends a request with the reply queue set, and checks its reply.
  // ----------------------------------------------------------------------
  private static void assertAnswered() throws Exception
  {
    Message request = session.createTextMessage("IVT request");
    request.setJMSReplyTo(replyQueue);
    producer.send(request);
    // After 30 seconds receive returns null, and the next line then fails the test with a
    // NullPointerException.
    TextMessage reply = (TextMessage) replies.receive(30000);
    // send assigns the request's message ID, which the reply must carry as its correlation ID.
    assertEquals(request.getJMSMessageID(), reply.getJMSCorrelationID());
    assertEquals(DeliveryMode.NON_PERSISTENT, reply.getJMSDeliveryMode());
    assertTrue(reply.getText().contains("IVT test response message"));
  }

  @Test
  public void aRequestGetsItsReply() throws Exception
  {
    assertAnswered();
  }

  @Test
  public void aRequestWithoutReplyToIsReportedAndGetsNoReply() throws Exception
  {
    String noReplyTo = "does not have a replyTo queue set";
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream systemErr = System.err;
    System.setErr(new PrintStream(err, true));
    try
    {
      producer.send(session.createTextMessage("IVT request without reply-to"));
      // Polls at most 300 times at 100 ms, about 30 seconds, and stops once the report appears.
      for (int i = 0; i < 300 && !err.toString().contains(noReplyTo); i++)
      {
        Thread.sleep(100);
      }
    }
    finally
    {
      // Restoring in finally keeps a failure from leaving standard error redirected.
      System.setErr(systemErr);
    }
    assertTrue(err.toString().contains(noReplyTo));
    // Checks that the bean still answers after a failed request.
    assertAnswered();
  }
}
