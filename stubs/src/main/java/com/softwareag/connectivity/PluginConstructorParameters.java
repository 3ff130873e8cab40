// Stand-in for Apama's connectivity API, which no registry serves: what the correlator hands a plug-in's constructor.
package com.softwareag.connectivity;

public class PluginConstructorParameters {

	/**
	 * Empty here, unlike Apama's, which supplies the plug-in's configuration.
	 */
	public static class TransportConstructorParameters {
	}
}
