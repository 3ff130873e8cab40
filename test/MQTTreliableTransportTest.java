/*
 * Tests the transport against an in-process Moquette broker on port 18830. Each test starts a
 * fresh broker, points the mqtt.destination property at it and delivers JSON strings. A subscriber
 * that connects only afterwards then collects what the broker kept, so each state must be
 * published retained, one topic per sensor id.
 */
import com.softwareag.connectivity.Message;
import com.softwareag.connectivity.PluginConstructorParameters;

import io.moquette.broker.Server;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class MQTTreliableTransportTest {

	static final String BROKER = "tcp://127.0.0.1:18830";
	Properties config = new Properties();
	Server broker = new Server();
	MQTTreliableTransport transport;

	@Before
	public void start() throws Exception {
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", "18830");
		// With persistence off, a restarted broker starts with no retained messages from before it
		// stopped.
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		broker.startServer(config);
		System.setProperty("mqtt.destination", BROKER);
		transport = new MQTTreliableTransport(LoggerFactory.getLogger("test"), new PluginConstructorParameters.TransportConstructorParameters());
	}

	@After
	public void stop() {
		broker.stopServer();
	}

	/**
	 * Subscribes after the publishes, so only retained messages arrive. Keyed by topic, a repeat
	 * on one topic overwrites the earlier one, and the map is concurrent because Paho calls the
	 * listener on its own thread.
	 */
	Map<String, String> retained(int count) throws Exception {
		Map<String, String> received = new ConcurrentHashMap<>();
		MqttClient subscriber = new MqttClient(BROKER, "subscriber", new MemoryPersistence());
		subscriber.connect();
		subscriber.subscribe("UFCG/state/Apama/#", (topic, message) -> received.put(topic, new String(message.getPayload())));
		// Polls every 100 ms for at most 50 rounds, about 5 seconds, and returns what arrived even
		// if fewer than count.
		for (int i = 0; i < 50 && received.size() < count; i++) {
			Thread.sleep(100);
		}
		subscriber.disconnect();
		return received;
	}

	@Test
	public void publishesEachStateRetainedOnItsSensorsTopic() throws Exception {
		transport.deliverMessageTowardsTransport(new Message("{\"sensorId\":\"s1\",\"state\":\"on\"}"));
		transport.deliverMessageTowardsTransport(new Message("{\"sensorId\":\"s2\",\"state\":\"off\"}"));
		Map<String, String> received = retained(2);
		assertEquals("{\"sensorId\":\"s1\",\"state\":\"on\"}", received.get("UFCG/state/Apama/s1"));
		assertEquals("{\"sensorId\":\"s2\",\"state\":\"off\"}", received.get("UFCG/state/Apama/s2"));
	}

	@Test
	public void reconnectsWhenTheBrokerIsBack() throws Exception {
		broker.stopServer();
		// With the broker down, the delivery must fail with MqttException.
		assertThrows(MqttException.class, () -> transport.deliverMessageTowardsTransport(new Message("{\"sensorId\":\"s1\",\"state\":\"lost\"}")));
		broker = new Server();
		broker.startServer(config);
		// The same transport must publish again once the broker is back, without being rebuilt.
		transport.deliverMessageTowardsTransport(new Message("{\"sensorId\":\"s1\",\"state\":\"back\"}"));
		assertEquals("{\"sensorId\":\"s1\",\"state\":\"back\"}", retained(1).get("UFCG/state/Apama/s1"));
	}
}
