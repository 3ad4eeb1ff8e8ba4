package unified.vpn.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user as the partner API reports it.
 */
public class User {
    @SerializedName("subscriber")
    private Subscriber subscriber;

    public User(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    @Override
    public String toString() {
        return "User{subscriber=" + subscriber + '}';
    }
}
