/**
 * Holds a single sensor id field, exposed read-only through its getter method.
 */
public class StateEvent {

	String sensorId;

	public String getSensorId() {
		return sensorId;
	}
}
