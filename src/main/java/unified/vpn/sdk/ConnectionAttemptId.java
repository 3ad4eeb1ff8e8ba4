/*
 * Wraps the string id of one connection attempt and makes it Parcelable so it can be passed
 * between components. generateId gives a random UUID, and NULL holds an empty id.
 */
package unified.vpn.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.UUID;

/**
 * Names one connection attempt, so its reports can be tied together.
 */
public class ConnectionAttemptId implements Parcelable {

    public static final ConnectionAttemptId NULL = new ConnectionAttemptId("");

    public static final Creator<ConnectionAttemptId> CREATOR = new Creator<ConnectionAttemptId>() {
        @Override
        public ConnectionAttemptId createFromParcel(Parcel in) {
            // Reads back the single string that writeToParcel writes, so the two must stay in
            // step.
            return new ConnectionAttemptId(in.readString());
        }

        @Override
        public ConnectionAttemptId[] newArray(int size) {
            return new ConnectionAttemptId[size];
        }
    };

    private final String id;

    public ConnectionAttemptId(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public static ConnectionAttemptId generateId() {
        // A random (version 4) UUID in its usual 36-character form with dashes.
        return new ConnectionAttemptId(UUID.randomUUID().toString());
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
