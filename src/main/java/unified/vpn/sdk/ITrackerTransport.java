package unified.vpn.sdk;

import java.util.List;

/**
 * Sends tracking events somewhere. upload adds the id of each event it sent to the sent list;
 * the others stay queued for the next upload.
 */
interface ITrackerTransport {

    boolean upload(List<String> sent, List<JsonEvent> events);
}
