package ejbs;

import Exceptions.ExceptionHandler;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

/**
 * A Message Driven Bean for use in the MQ EE Connector Architecture
 * Installation Verification Test (IVT).
 */
public class IVTMDB implements MessageListener, MessageDrivenBean
{
  private static final long serialVersionUID = -8070254332864574796L;
  private static final String sccsid = "@(#) MQMBID sn=p930-017-240404 su=_qxwxlfKTEe6mUKqTP0CEtw pn=com.ibm.mq.connector/IVT/ejbs/IVTMDB.java";

  /** Default JNDI name for the ConnectionFactory */
  private String cfJNDIName = "java:comp/env/IVTCF";

  // ----------------------------------------------------------------------
  // Empty implementation of MessageDrivenBean methods.
  // ----------------------------------------------------------------------
  public void ejbCreate() {}
  public void ejbRemove() throws EJBException {}
  public void setMessageDrivenContext(MessageDrivenContext context) throws EJBException {}

  // ----------------------------------------------------------------------
  // Method of MessageListener which is called by the Java EE Server when
  // a Message is delivered to the IVT.
  // ----------------------------------------------------------------------
  public void onMessage(Message message)
  {
    Connection  connection = null;
    Session     session    = null;
    MessageProducer producer = null;

    try
    {
      // The JNDI name of the ConnectionFactory may be piggy backed onto the message.
      String tempCf = message.getStringProperty("JNDI_CF");
      if (tempCf != null)
      {
        // A name with a foreign URL scheme is rejected before any lookup, so the message cannot
        // direct the lookup outside the server's own namespace.
        if (!isLocalJndiName(tempCf))
        {
          throw new IllegalArgumentException(
              "The IVTMDB received a message with a JNDI_CF name outside the local JNDI namespace");
        }
        // The name stays in this instance, so later messages without JNDI_CF reuse it.
        cfJNDIName = tempCf;
      }

  	  // Look up the ConnectionFactory via JNDI, then create a JMS Connection, a
  	  // non-transacted, auto-acknowledging Session and a MessageProducer which
  	  // sends the reply.
      InitialContext ctx = new InitialContext();
      ConnectionFactory cf  = (ConnectionFactory) ctx.lookup(cfJNDIName);

      // The replyTo for the rebound message is taken from the JMSReplyTo of the received message.
      Destination dest = message.getJMSReplyTo();
      // This is checked before a connection is created, so a message without a reply-to never
      // opens one.
      if (null == dest)
      {
        throw new IllegalArgumentException(
            "The IVTMDB received a message which does not have a replyTo queue set");
      }

      connection = cf.createConnection();
      connection.start();

      session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
      producer = session.createProducer(dest);
      producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

      // Send the response! The reply Message is tagged with the message ID of the message to
      // which it responds and sent to the replyTo queue.
      TextMessage response    = session.createTextMessage(
          "IBM MQ Java EE Connector Architecture IVT test response message from the WMQ_IVT_MDB");

      // The requester matches the reply by its correlation ID, which equals the request's message
      // ID.
      response.setJMSCorrelationID(message.getJMSMessageID());
      producer.send(response);
	}
    catch (Exception je)
    {
      // Every failure, including a rejected name or a missing reply-to, goes to the handler and is
      // not rethrown, so onMessage returns normally.
      ExceptionHandler.getExceptionHandler().handleException(je);
    }
    finally
    {
      // Close the JMS Connection if it is open.
      if (connection != null)
      {
        try
        {
          // Closing the connection also closes its session and producer.
          connection.close();
        }
        catch (JMSException je)
        {
          ExceptionHandler.getExceptionHandler().handleException(je);
        }
      }
    }
  }

  // ----------------------------------------------------------------------
  // Returns true if the name has no URL scheme, or uses the "java:" scheme,
  // so that it is resolved within the server's own JNDI namespace.
  // ----------------------------------------------------------------------
  private static boolean isLocalJndiName(String name)
  {
    int colon = name.indexOf(':');
    // A missing colon (-1) or a leading colon (0) means there is no scheme.
    if (colon <= 0)
    {
      return true;
    }
    int slash = name.indexOf('/');
    // A colon after the first slash is in the path, not the scheme: "a/b:c" is local.
    if (slash >= 0 && slash < colon)
    {
      return true;
    }
    // The check ignores case, so "JAVA:x" passes and "ldap:x" does not.
    return "java".equalsIgnoreCase(name.substring(0, colon));
  }
}
