package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.toolkit.clz.ClassSpec;
import com.google.gson.annotations.SerializedName;

/**
 * A transport that the VPN may use: its name and the class spec of its factory.
 * Gson-serialisable.
 */
public class TransportConfig {

    @SerializedName("name")
    private final String name;
    @SerializedName("factory")
    private final ClassSpec<? extends TransportFactory> factory;

    public TransportConfig(@NonNull String name, @NonNull ClassSpec<? extends TransportFactory> factory) {
        this.name = name;
        this.factory = factory;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public ClassSpec<? extends TransportFactory> getFactory() {
        return factory;
    }
}
