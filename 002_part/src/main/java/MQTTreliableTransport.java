/*
 * Publishes each message handed over by the host as a retained MQTT message, on a topic built from
 * the sensor id in its JSON payload. One client connects in the constructor and is reused,
 * reconnecting on delivery if the link has dropped.
 */
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.softwareag.connectivity.AbstractSimpleTransport;
import com.softwareag.connectivity.Message;
import com.softwareag.connectivity.PluginConstructorParameters;

import java.lang.reflect.Type;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;

public class MQTTreliableTransport extends AbstractSimpleTransport {

	/**
	 * Broker URI comes from the system property mqtt.destination, falling back to this default
	 * when unset.
	 */
	final String DESTINATION = System.getProperty("mqtt.destination", "tcp://203.0.113.10:1883");
	MqttClient mqttClient;

	public MQTTreliableTransport (Logger logger,
			PluginConstructorParameters.TransportConstructorParameters params)
			throws IllegalArgumentException, Exception {
		super(logger, params);
		logger.info("MQTTreliableTransport log category is: "+logger.getName()); 
		mqttClient = new MqttClient(DESTINATION, "SCIKE");
		mqttClient.connect();
	}

	@Override
	public void deliverMessageTowardsTransport(Message message)
	throws Exception {	
		Gson gson = new Gson();
		Type type = new TypeToken<StateEvent>(){}.getType();
		// The payload is parsed only to read the sensor id; the raw payload text is what gets
		// published.
		StateEvent out = gson.fromJson(message.getPayload().toString(), type);
		String CHANNEL = "UFCG/state/Apama/" + out.getSensorId();
		try {
			if (!mqttClient.isConnected()) {
				mqttClient.connect();
			}
			MqttMessage mqttmessage = new MqttMessage(message.getPayload().toString().getBytes());
			// Retained, so a new subscriber to a sensor's topic receives its latest state at once.
			mqttmessage.setRetained(true);
			mqttClient.publish(CHANNEL, mqttmessage);
			logger.info(message.getPayload().toString() + " send to UMchannel " + CHANNEL + " on " + DESTINATION);
		} catch (Exception e) {
			logger.warn(message.getPayload().toString() + " has NOT sent!");
			// Rethrown after logging so the failure reaches the caller.
			throw e;
		}
	}
}
