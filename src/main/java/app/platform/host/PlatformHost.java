package app.platform.host;

import android.app.Application;

/**
 * Holds the application that hosts the app's platform services, set once at start.
 */
public class PlatformHost {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final PlatformHost INSTANCE = new PlatformHost();

    /**
     * Null until init is called. A later init replaces the value.
     */
    private Application application;

    public static PlatformHost getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
