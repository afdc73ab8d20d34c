/*
 * Integration tests that boot the container through Main.start. They drive the access point bean
 * directly or through the out-queue, then check the outcome in PAP_TB_MESSAGE rows and on the
 * in-queue. boot sets up the shared static state once: the JNDI context, the data source, the
 * bean, a supplier row mapping GLN 1234567890123 to supplier1, and a Python HTTP server on port
 * 8090 serving stubs/smp as the metadata publisher. Lookup is off by default, and a test that
 * turns it on restores it in finally because the settings file is shared. All tests except
 * storedMessageReadsBack use fresh UUID message ids.
 */
package eu.zalsatro.openeprior.peppolintegration;

import static org.junit.Assert.*;

import eu.zalsatro.openeprior.peppolintegration.dao.PapMessageDAOImpl;
import eu.zalsatro.openeprior.peppolintegration.domain.PapMessageVO;
import eu.zalsatro.openeprior.peppolintegration.ejb.PeppolOpenEPriorIntegrationEjbRemote;
import eu.zalsatro.openeprior.peppolintegration.mappings.PeppolToOpenEPriorHeaderMapper;
import eu.zalsatro.openeprior.peppolintegration.mappings.PeppolToVOMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nordatix.transport.smp.MetadataLookupException;
import org.nordatix.transport.soapheader.MessageMetaData;
import org.nordatix.transport.start.Main;
import org.nordatix.transport.start.ejb.PeppolAccessPointBeanLocal;
import org.nordatix.transport.start.server.exception.PingMessageException;
import org.w3._2009._02.ws_tra.Create;
import org.w3._2009._02.ws_tra.CreateResponse;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import standin.RemoteAccessPoint;

/**
 * The jobs of the program, run in the embedded container as Main starts it, on MariaDB, the
 * container's broker and the stand-ins of stubs/.
 */
public class JobsTest {

	/**
	 * This document is sent as the body; tests find it again by its <ID>42</ID> fragment.
	 */
	static final String DOC = "<Invoice xmlns=\"urn:test:invoice\"><ID>42</ID></Invoice>";
	/**
	 * Messages to this recipient end as IN rows delivered to the in-queue, whether sent directly
	 * or routed through a lookup.
	 */
	static final String LOCAL_RECIPIENT = "0088:5790000435975";
	/**
	 * Lookup resolves this recipient to an endpoint that only answers after RemoteAccessPoint.main
	 * has run.
	 */
	static final String REMOTE_RECIPIENT = "0088:7315458756324";
	static Context context;
	static DataSource dataSource;
	static PeppolAccessPointBeanLocal accessPoint;
	static Process smp;

	@BeforeClass
	public static void boot() throws Exception {
		context = Main.start();
		dataSource = (DataSource) context.lookup("openejb:Resource/JbpmDS");
		accessPoint = (PeppolAccessPointBeanLocal) context.lookup("PeppolAccessPoint/PeppolAccessPointBean/local");
		// REPLACE keeps this insert repeatable across runs. inboundLocalDelivery expects this GLN
		// to yield Username supplier1.
		sql("REPLACE INTO PAP_TB_SUPPLIER (SUP_GLN_CODE, SUP_EPRIOR_USER) VALUES ('1234567890123', 'supplier1')");
		// The server is bound to loopback only, at the URL that setLookup writes.
		smp = new ProcessBuilder("python3", "-m", "http.server", "8090", "--bind", "127.0.0.1", "--directory", "stubs/smp").start();
		// Polls the port until the server accepts, at most 51 tries 200 ms apart (about 10
		// seconds). After the last try it rethrows the connect failure.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", 8090)) {
				break;
			} catch (Exception e) {
				if (i == 50) throw e;
				Thread.sleep(200);
			}
		}
		// Every run starts with lookup off, whatever an aborted earlier run left in the file.
		setLookup(false);
		// Drains messages left on the in-queue, so each test counts only its own.
		inQueue();
	}

	@AfterClass
	public static void stop() {
		smp.destroy();
	}

	/** Writes the settings file of the test classpath, which comes first; ConfigFile reads it at each call. */
	static void setLookup(boolean on) throws Exception {
		// The directory the test classes were loaded from; this requires a directory code source,
		// not a jar.
		File file = new File(new File(JobsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "peppol.properties");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Both keys are written on every call, so each call replaces the whole file.
			out.write(("org.nordatix.transport.metadatapublisher.enableLookup=" + on
					+ "\norg.nordatix.transport.metadatapublisher.url=http://localhost:8090\n").getBytes());
		}
	}

	static void sql(String statement) throws Exception {
		try (Connection c = dataSource.getConnection()) {
			c.createStatement().execute(statement);
		}
	}

	/** Direction/status of each stored row of the message. */
	static List<String> rows(String messageId) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = dataSource.getConnection()) {
			// Ordering by direction lists a message with two rows IN first, for example [IN/SENT,
			// OUT/SENT].
			PreparedStatement st = c.prepareStatement("SELECT MSG_DIRECTION, MSG_STATUS FROM PAP_TB_MESSAGE WHERE MSG_ID=? ORDER BY MSG_DIRECTION");
			st.setString(1, messageId);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				rows.add(rs.getString(1) + "/" + rs.getString(2));
			}
		}
		return rows;
	}

	/** Waits until the message's rows are as expected, or 20 seconds have passed. */
	static void awaitRows(String messageId, String... expected) throws Exception {
		// Up to 100 polls 200 ms apart. On timeout, the assert below reports the rows actually
		// found.
		for (int i = 0; i < 100 && !rows(messageId).equals(List.of(expected)); i++) {
			Thread.sleep(200);
		}
		assertEquals(List.of(expected), rows(messageId));
	}

	/** Takes every message waiting on the in-queue. */
	static List<Message> inQueue() throws Exception {
		List<Message> messages = new ArrayList<Message>();
		QueueConnection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createQueueConnection();
		try {
			connection.start();
			// AUTO_ACKNOWLEDGE removes each received message from the queue.
			QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = session.createConsumer((Queue) context.lookup("queue/jmsInterfaceInQueue"));
			// The loop waits one second for the first message and half a second for each next one.
			// An empty queue therefore costs one second, and the loop stops at the first gap.
			for (Message m = consumer.receive(1000); m != null; m = consumer.receive(500)) {
				messages.add(m);
			}
		} finally {
			connection.close();
		}
		return messages;
	}

	/** Sends the document to the out-queue as the back office does. */
	static void sendOut(Map<String, String> headers) throws Exception {
		// The connection is never started, because only receiving needs a started connection.
		QueueConnection connection = new ActiveMQConnectionFactory("tcp://localhost:61616").createQueueConnection();
		try {
			QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			TextMessage m = session.createTextMessage(DOC);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				// Each header travels as a string property of the JMS message.
				m.setStringProperty(h.getKey(), h.getValue());
			}
			session.createSender((Queue) context.lookup("queue/jmsInterfaceOutQueue")).send(m);
		} finally {
			connection.close();
		}
	}

	static Map<String, String> headers(String messageId, String sender, String recipient) {
		Map<String, String> h = new HashMap<String, String>();
		h.put("MessageID", messageId);
		h.put("SenderIDScheme", "iso6523-actorid-upis");
		h.put("SenderID", sender);
		h.put("RecipientIDScheme", "iso6523-actorid-upis");
		h.put("RecipientID", recipient);
		h.put("DocumentTypeScheme", "nordatix-docid-qns");
		h.put("DocumentType", "urn:oasis:names:specification:ubl:schema:xsd:Invoice-2::Invoice##UBL-2.0");
		h.put("ProcessTypeScheme", "cenbii-procid-ubl");
		h.put("ProcessType", "urn:www.cenbii.eu:profile:bii04:ver1.0");
		return h;
	}

	static Map<String, String> headers(String messageId) {
		// Uses the GLN inserted in boot as sender, so inbound delivery finds user supplier1.
		return headers(messageId, "0088:1234567890123", LOCAL_RECIPIENT);
	}

	static MessageMetaData mmd(Map<String, String> headers) {
		return new PeppolToOpenEPriorHeaderMapper().fromOpenEPriorToPeppol(headers);
	}

	static Element document() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// Parsed namespace-aware so the element keeps urn:test:invoice when added to Create.
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(DOC))).getDocumentElement();
	}

	static Create body() throws Exception {
		Create create = new Create();
		create.getAny().add(document());
		return create;
	}

	static String id() {
		return UUID.randomUUID().toString();
	}

	@Test
	public void ping() throws Exception {
		// The complete set of ping headers, which the bean answers without storing a row.
		Map<String, String> h = new HashMap<String, String>();
		h.put("MessageID", id());
		h.put("SenderIDScheme", "nordatix-actorid-transport");
		h.put("SenderID", "nordatix:sender");
		h.put("RecipientIDScheme", "nordatix-actorid-transport");
		h.put("RecipientID", "nordatix:recipient");
		h.put("DocumentTypeScheme", "nordatix-docid-qns");
		h.put("DocumentType", "nordatix:ping");
		h.put("ProcessTypeScheme", "nordatix-procid-transport");
		h.put("ProcessType", "nordatix:noprocess");
		assertNotNull(accessPoint.create(mmd(h), body(), "Local_Request"));
		assertEquals(List.of(), rows(h.get("MessageID")));

		// Changing only the process makes a partial ping, which is refused with a message naming
		// the process value.
		h.put("ProcessType", "other");
		try {
			accessPoint.create(mmd(h), body(), "Local_Request");
			fail("a partial ping was accepted");
		} catch (PingMessageException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("Process value invalid."));
		}
		// Neither the ping nor the refused partial ping reached the back office.
		assertEquals(List.of(), inQueue());
	}

	@Test
	public void inboundLocalDelivery() throws Exception {
		Map<String, String> h = headers(id());
		// With lookup off, the bean delivers directly: one IN row marked SENT and one message on
		// the in-queue.
		CreateResponse response = accessPoint.create(mmd(h), body(), "Local_Request");
		assertNotNull(response);
		assertEquals(List.of("IN/SENT"), rows(h.get("MessageID")));
		List<Message> sent = inQueue();
		assertEquals(1, sent.size());
		TextMessage m = (TextMessage) sent.get(0);
		assertTrue(m.getText(), m.getText().contains("<ID>42</ID>"));
		// The delivered message carries every header that was sent, plus the back-office user of
		// the sender's GLN.
		h.put("Username", "supplier1");
		for (Map.Entry<String, String> e : h.entrySet()) {
			assertEquals(e.getKey(), e.getValue(), m.getStringProperty(e.getKey()));
		}

		// A sender GLN with no supplier row is stored as IN/ERROR and is not delivered, yet the
		// call itself returns normally.
		Map<String, String> unknown = headers(id(), "0088:999", LOCAL_RECIPIENT);
		accessPoint.create(mmd(unknown), body(), "Local_Request");
		assertEquals(List.of("IN/ERROR"), rows(unknown.get("MessageID")));
		assertEquals(List.of(), inQueue());
	}

	@Test
	public void lookupDeliversLocallyOrFails() throws Exception {
		// With lookup on, the out-queue message for the local recipient is routed back here. This
		// leaves an OUT row and an IN row, both SENT.
		setLookup(true);
		try {
			String id = id();
			sendOut(headers(id));
			awaitRows(id, "IN/SENT", "OUT/SENT");
			assertEquals(1, inQueue().size());

			try {
				// The publisher answers 404 for this recipient, so fetch throws before any process
				// is checked.
				accessPoint.create(mmd(headers(id(), "0088:1234567890123", "0088:unknown")), body(), "Local_Request");
				fail("an unregistered recipient was delivered");
			} catch (MetadataLookupException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("No registration"));
			}
			Map<String, String> otherProcess = headers(id());
			// The recipient is registered but this process is not listed, so the scan in
			// getEndpointAddress finds nothing.
			otherProcess.put("ProcessType", "urn:other");
			try {
				accessPoint.create(mmd(otherProcess), body(), "Local_Request");
				fail("a message for an unregistered process was delivered");
			} catch (MetadataLookupException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("No endpoint for process"));
			}
		} finally {
			setLookup(false);
		}
	}

	@Test
	public void outboundWithoutLookupOrWithFailingAccessPointIsError() throws Exception {
		String id = id();
		sendOut(headers(id));
		// With lookup off, an outbound message ends as OUT/ERROR.
		awaitRows(id, "OUT/ERROR");

		setLookup(true);
		try {
			Map<String, String> partialPing = headers(id());
			// Only the process value of a ping, with lookup on; the message ends as OUT/ERROR.
			partialPing.put("ProcessType", "nordatix:noprocess");
			sendOut(partialPing);
			awaitRows(partialPing.get("MessageID"), "OUT/ERROR");
		} finally {
			setLookup(false);
		}
	}

	@Test
	public void forwardingToRemoteAccessPoint() throws Exception {
		setLookup(true);
		// System.out is captured so RemoteAccessPoint's printout can be checked, and it is
		// restored in finally.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			String down = id();
			sendOut(headers(down, "0088:1234567890123", REMOTE_RECIPIENT));
			// Before RemoteAccessPoint starts, its endpoint does not answer and the message ends
			// as OUT/ERROR.
			awaitRows(down, "OUT/ERROR");

			System.setOut(new PrintStream(printed, true));
			RemoteAccessPoint.main(new String[0]);
			String id = id();
			sendOut(headers(id, "0088:1234567890123", REMOTE_RECIPIENT));
			awaitRows(id, "OUT/SENT");
		} finally {
			System.setOut(console);
			setLookup(false);
		}
		String out = printed.toString();
		// Checks that the printed request carries the Local_Request action, the recipient and
		// process headers with their schemes, and the document body.
		assertTrue(out, out.contains("SOAPAction: [\"Local_Request\"]"));
		assertTrue(out, out.contains("RecipientIdentifier (iso6523-actorid-upis): " + REMOTE_RECIPIENT));
		assertTrue(out, out.contains("ProcessIdentifier (cenbii-procid-ubl): urn:www.cenbii.eu:profile:bii04:ver1.0"));
		assertTrue(out, out.contains("<ID>42</ID>"));
	}

	@Test
	public void remoteViewServesTheSameOperations() throws Exception {
		// The remote view exposes store, deliver and status as separate calls, moving one row
		// through RECEIVED, SENT and DONE.
		PeppolOpenEPriorIntegrationEjbRemote remote = (PeppolOpenEPriorIntegrationEjbRemote) context.lookup("PeppolAccessPoint/PeppolOpenEPriorIntegrationEjb/remote");
		Map<String, String> h = headers(id());
		remote.storeMessage(mmd(h), document(), "IN");
		assertEquals(List.of("IN/RECEIVED"), rows(h.get("MessageID")));
		remote.sendToOpenEPrior(mmd(h), document());
		assertEquals(List.of("IN/SENT"), rows(h.get("MessageID")));
		assertEquals(1, inQueue().size());
		remote.setMessageStatus(h.get("MessageID"), "DONE");
		assertEquals(List.of("IN/DONE"), rows(h.get("MessageID")));
	}

	@Test
	public void storedMessageReadsBack() throws Exception {
		// Keeps the low 30 bits of the clock to get a non-negative int id for getMessage. For
		// example, nanoTime ending in hex 4000002A gives 42.
		int id = (int) (System.nanoTime() & 0x3fffffff);
		Map<String, String> h = headers(Integer.toString(id));
		PapMessageDAOImpl dao = new PapMessageDAOImpl();
		dao.setDataSource(dataSource);
		Element document = document();
		// Adds non-ASCII text so the check below can see UTF-8 bytes and the UTF-8 declaration in
		// the stored document.
		document.appendChild(document.getOwnerDocument().createElementNS("urn:test:invoice", "Note")).setTextContent("Gr\u00f6\u00dfe \u20ac");
		dao.insertMessage(new PeppolToVOMapper().buildVOfromPeppolMsg(mmd(h), document, "OUT", "RECEIVED"));
		PapMessageVO msg = dao.getMessage(id);
		assertEquals(Integer.toString(id), msg.getMsgId());
		assertNotNull(msg.getCreationDate());
		assertEquals(h.get("DocumentType"), msg.getDocumentIdValue());
		assertEquals(h.get("ProcessTypeScheme"), msg.getProcessScheme());
		assertEquals(h.get("SenderID"), msg.getSenderIdValue());
		assertEquals(h.get("RecipientIDScheme"), msg.getRecipientIdScheme());
		assertEquals("OUT", msg.getDirection());
		assertEquals("RECEIVED", msg.getStatus());
		String doc = new String(msg.getDocContent().getBytes(1, (int) msg.getDocContent().length()), StandardCharsets.UTF_8);
		assertTrue(doc, doc.contains("encoding=\"UTF-8\"") && doc.contains("<ID>42</ID><Note>Gr\u00f6\u00dfe \u20ac</Note>"));
		// No row has the next id, so getMessage returns null.
		assertNull(dao.getMessage(id + 1));
	}

}
