/*
 * Reconnect policy read from and written to JSON. The two serialised fields are the handler class
 * specs and the attempt limit. inflateExceptionHandlers() turns the specs into live handler
 * objects, and getHandlers() returns them. Callers must inflate before getHandlers() returns
 * anything but the initial empty list. Getters replace a null list with an empty one, so a JSON
 * null behaves like an absent key.
 */
package unified.vpn.sdk;

import androidx.annotation.NonNull;

import com.anchorfree.toolkit.clz.ClassInflateException;
import com.anchorfree.toolkit.clz.ClassInflator;
import com.anchorfree.toolkit.clz.ClassSpec;
import com.anchorfree.toolkit.utils.ObjectHelper;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * How a dropped session is reconnected: at most maxAttempts times in a row, and, when handlers are
 * named, only for errors that one of them handles. Gson-serialisable; equal when the specs are.
 */
public class ReconnectSettings {

    @SerializedName("exception_handlers")
    private List<ClassSpec<? extends ReconnectExceptionHandler>> exceptionHandlers = new ArrayList<>();
    @SerializedName("max_attempts")
    private int maxAttempts = 3;

    /**
     * Transient, so it is neither serialised nor part of equals or hashCode; a deserialised
     * instance starts with an empty list until inflated.
     */
    private transient List<ReconnectExceptionHandler> handlers = new ArrayList<>();

    public ReconnectSettings() {
    }

    @NonNull
    public List<ClassSpec<? extends ReconnectExceptionHandler>> getExceptionHandlers() {
        return exceptionHandlers != null ? exceptionHandlers : new ArrayList<>();
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    /**
     * Builds into a new list and swaps it in only at the end. If any spec fails to inflate, the
     * exception escapes and the previously inflated handlers stay in place.
     */
    public void inflateExceptionHandlers() throws ClassInflateException {
        List<ReconnectExceptionHandler> inflated = new ArrayList<>();
        for (ClassSpec<? extends ReconnectExceptionHandler> spec : getExceptionHandlers()) {
            inflated.add(ClassInflator.getInstance().inflateClass(spec));
        }
        handlers = inflated;
    }

    /**
     * The handlers made by the last inflateExceptionHandlers.
     */
    @NonNull
    public List<ReconnectExceptionHandler> getHandlers() {
        return handlers != null ? handlers : new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReconnectSettings)) {
            return false;
        }
        ReconnectSettings that = (ReconnectSettings) o;
        // Compares through the getter, so a null list equals an empty one; inflated handlers are
        // ignored.
        return maxAttempts == that.maxAttempts
                && ObjectHelper.equals(getExceptionHandlers(), that.getExceptionHandlers());
    }

    @Override
    public int hashCode() {
        // Uses the same null-to-empty getter as equals, so two settings that compare equal also
        // hash alike.
        return 31 * getExceptionHandlers().hashCode() + maxAttempts;
    }
}
