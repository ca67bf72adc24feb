// Stand-in for the maker's library (MQTT protocol, package protocol): written from this project's calls.
package protocol.entity;

/**
 * One fault in an MQTT fault report.
 */
public class Fault {
    private final int deviceType;
    private final int deviceNo;
    private final int faultIndex;
    /** The caller passes the fault index here too. */
    private final int faultCode;

    public Fault(int deviceType, int deviceNo, int faultIndex, int faultCode) {
        this.deviceType = deviceType;
        this.deviceNo = deviceNo;
        this.faultIndex = faultIndex;
        this.faultCode = faultCode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceNo() {
        return deviceNo;
    }

    public int getFaultIndex() {
        return faultIndex;
    }

    public int getFaultCode() {
        return faultCode;
    }
}
