/*
 * Puts one text message with string properties onto a JMS queue. send calls setupPTP, which looks
 * up the connection factory and queue in JNDI and opens a connection and session. It keeps them in
 * the three fields, builds and sends the message, then calls stop in a finally block. The fields
 * are replaced on every send.
 */
package eu.zalsatro.openeprior.peppolintegration.ejb;

import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class OpenEPriorJmsClient {
	
	QueueConnection conn;
	QueueSession session;
	Queue sendQueue;
	 
	public void setupPTP() throws JMSException, NamingException {
		InitialContext ctx = new InitialContext();
		QueueConnectionFactory qcf = (QueueConnectionFactory) ctx.lookup("ConnectionFactory"); 
		conn =  qcf.createQueueConnection();        
		sendQueue = (Queue) ctx.lookup("queue/jmsInterfaceInQueue");
		// Because transacted is false, sender.send delivers the message without a session commit.
		session = conn.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
		conn.start();       
	}
	 
	public void send(String data, Map<String,String> properties) throws JMSException, NamingException{
		System.out.println("[OpenEPriorJMSClient] Sending to JMS Queue...");
		// Each send opens its own connection and session, and stop closes them, also when the send
		// fails, so nothing stays open between sends.
		setupPTP();
		try {
			QueueSender sender = session.createSender(sendQueue);
		    TextMessage msg = session.createTextMessage(data);
		    // Each map entry becomes a string property of the message. An empty map sends the text
		    // with no properties.
		    Iterator<String> it = properties.keySet().iterator();
		    String key;
		    while(it.hasNext()){
		    	key = it.next();
		    	msg.setStringProperty(key, properties.get(key));
		    }
		    sender.send(msg);
		    sender.close();
		} finally {
			stop();
		}
	    System.out.println("[OpenEPriorJMSClient] Message sent to JMSQueue");
	}
	
	/**
	 * Uses the conn and session set by setupPTP. Called before setupPTP, it throws
	 * NullPointerException.
	 */
	public void stop() throws JMSException{
		conn.stop();       
		session.close();
		conn.close();
	}
	
}
