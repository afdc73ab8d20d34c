package org.nordatix.transport.start;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;

import org.apache.openejb.loader.SystemInstance;

/**
 * Starts the embedded EJB container with the beans of this module. The first InitialContext
 * boots it with the settings of jndi.properties: the database, the JMS broker, queues and names.
 */
public class Main {

	/**
	 * Boots the container and binds the resources named by the setting peppol.resource.names
	 * under their plain names, where the beans look them up.
	 */
	public static Context start() throws NamingException {
		Context context = new InitialContext();
		for (String name : SystemInstance.get().getProperty("peppol.resource.names").trim().split("\\s*,\\s*")) {
			context.rebind(name, new LinkRef("openejb:Resource/" + name));
		}
		return context;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("PeppolAccessPoint is up. Stop it with Ctrl+C.");
		Thread.currentThread().join();
	}

}
