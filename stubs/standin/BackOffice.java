/*
 * Stand-in for the back office, which talks to the program only over JMS, through the embedded
 * broker on localhost:61616.
 *   send FILE KEY=VALUE...  sends the file's text (an XML fragment without its declaration) as a
 *                           text message with each KEY=VALUE as a string property to
 *                           queue/jmsInterfaceOutQueue;
 *   receive                 prints every message waiting on queue/jmsInterfaceInQueue.
 * Run: mvn -q exec:java -Dexec.mainClass=standin.BackOffice -Dexec.args="send FILE KEY=VALUE..."
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

public class BackOffice {

	public static void main(String[] args) throws Exception {
		Connection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			if (args.length > 1 && args[0].equals("send")) {
				TextMessage message = session.createTextMessage(new String(Files.readAllBytes(Paths.get(args[1])), "UTF-8").trim());
				for (int i = 2; i < args.length; i++) {
					String[] property = args[i].split("=", 2);
					message.setStringProperty(property[0], property[1]);
				}
				session.createProducer(session.createQueue("queue/jmsInterfaceOutQueue")).send(message);
				System.out.println("Sent to queue/jmsInterfaceOutQueue.");
			} else if (args.length == 1 && args[0].equals("receive")) {
				MessageConsumer consumer = session.createConsumer(session.createQueue("queue/jmsInterfaceInQueue"));
				for (Message m = consumer.receive(2000); m != null; m = consumer.receive(500)) {
					for (Enumeration<?> names = m.getPropertyNames(); names.hasMoreElements();) {
						String name = (String) names.nextElement();
						System.out.println(name + ": " + m.getStringProperty(name));
					}
					System.out.println(((TextMessage) m).getText() + "\n");
				}
			} else {
				System.out.println("Usage: send FILE KEY=VALUE... | receive");
			}
		} finally {
			connection.close();
		}
	}

}
