// Stand-in for the maker's library (MQTT protocol, package protocol): written from this project's calls.
package protocol.outMessage;

import protocol.entity.Fault;

import java.util.List;

/**
 * The faults the line reports, published on "isort/faultReport".
 */
public class FaultReportMqttMessage extends BaseMqttMessage {
    private final List<Fault> faults;

    public FaultReportMqttMessage(String manufacturer, String transitNo, String lineNo, List<Fault> faults) {
        super(manufacturer, transitNo, lineNo);
        this.faults = faults;
    }

    @Override
    public String topic() {
        return "isort/faultReport";
    }

    public List<Fault> getFaults() {
        return faults;
    }
}
