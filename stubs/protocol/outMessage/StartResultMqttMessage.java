// Stand-in for the maker's library (MQTT protocol, package protocol): written from this project's calls.
package protocol.outMessage;

/**
 * The line's start result (0 = started), published on "isort/startResult".
 */
public class StartResultMqttMessage extends BaseMqttMessage {
    /** The caller always passes 1; sent as given. */
    private final int type;
    private final int startResult;

    public StartResultMqttMessage(String manufacturer, String transitNo, String lineNo, int type, int startResult) {
        super(manufacturer, transitNo, lineNo);
        this.type = type;
        this.startResult = startResult;
    }

    @Override
    public String topic() {
        return "isort/startResult";
    }

    public int getType() {
        return type;
    }

    public int getStartResult() {
        return startResult;
    }
}
