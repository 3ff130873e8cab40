// Stand-in for Apama's connectivity API, which no registry serves: the base of a transport that the correlator hands messages to.
package com.softwareag.connectivity;

import org.slf4j.Logger;

public abstract class AbstractSimpleTransport {

	protected final Logger logger;

	/**
	 * The parameters are ignored here, unlike Apama, where they supply the configuration.
	 */
	public AbstractSimpleTransport(Logger logger, PluginConstructorParameters.TransportConstructorParameters params) {
		this.logger = logger;
	}

	public abstract void deliverMessageTowardsTransport(Message message) throws Exception;
}
