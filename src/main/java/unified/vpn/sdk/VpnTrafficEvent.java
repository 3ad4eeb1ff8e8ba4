/*
 * Immutable pair of long counters, rx and tx, that can be passed through a Parcel and rebuilt on
 * the other side by CREATOR.
 */
package unified.vpn.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class VpnTrafficEvent implements Parcelable {

    public static final Creator<VpnTrafficEvent> CREATOR = new Creator<VpnTrafficEvent>() {
        @Override
        public VpnTrafficEvent createFromParcel(Parcel in) {
            return new VpnTrafficEvent(in);
        }

        @Override
        public VpnTrafficEvent[] newArray(int size) {
            return new VpnTrafficEvent[size];
        }
    };

    private final long rx;
    private final long tx;

    public VpnTrafficEvent(long rx, long tx) {
        this.rx = rx;
        this.tx = tx;
    }

    /**
     * Reads rx then tx, the same order writeToParcel writes them; changing one order without the
     * other silently swaps the two values.
     */
    protected VpnTrafficEvent(Parcel in) {
        rx = in.readLong();
        tx = in.readLong();
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    public long getRx() {
        return rx;
    }

    public long getTx() {
        return tx;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rx);
        dest.writeLong(tx);
    }
}
