// Stand-in for Apama's connectivity API, which no registry serves: a message and its payload.
package com.softwareag.connectivity;

/**
 * Holds no metadata map, unlike Apama's.
 */
public class Message {

	private final Object payload;

	public Message(Object payload) {
		this.payload = payload;
	}

	public Object getPayload() {
		return payload;
	}
}
