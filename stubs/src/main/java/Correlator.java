// Stand-in for the Apama correlator, the host that no registry serves: it loads a transport by class name
// and hands it each line of standard input as a message, as the correlator hands it each event as JSON;
// a delivery that throws is logged with its cause, and the next line goes on.
import com.softwareag.connectivity.AbstractSimpleTransport;
import com.softwareag.connectivity.Message;
import com.softwareag.connectivity.PluginConstructorParameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Correlator {

	public static void main(String[] args) throws Exception {
		AbstractSimpleTransport transport = (AbstractSimpleTransport) Class.forName(args[0])
				.getConstructor(Logger.class, PluginConstructorParameters.TransportConstructorParameters.class)
				.newInstance(LoggerFactory.getLogger(args[0]), new PluginConstructorParameters.TransportConstructorParameters());
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = input.readLine()) != null;) {
			try {
				transport.deliverMessageTowardsTransport(new Message(line));
			} catch (Exception e) {
				LoggerFactory.getLogger(Correlator.class).error("Could not deliver " + line, e);
			}
		}
		System.exit(0);
	}
}
