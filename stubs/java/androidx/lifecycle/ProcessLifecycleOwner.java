// Stand-in for lifecycle-process's ProcessLifecycleOwner, which comes only as an AAR.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The lifecycle of the app as a whole: ON_START when an activity starts while none was started,
 * ON_STOP when the last started activity stops. It hooks the Application on its first get(), which
 * the real one does at process start; under Robolectric each test brings a new Application, and
 * get() hooks that one.
 */
public class ProcessLifecycleOwner implements LifecycleOwner {

    private static ProcessLifecycleOwner instance;

    private final Application application;
    private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
    private int startedActivities;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            LifecycleEventObserver eventObserver = Lifecycling.lifecycleEventObserver(observer);
            observers.put(observer, eventObserver);
            // A new observer is brought up to the current state at once.
            eventObserver.onStateChanged(ProcessLifecycleOwner.this, Lifecycle.Event.ON_CREATE);
            if (startedActivities > 0) {
                eventObserver.onStateChanged(ProcessLifecycleOwner.this, Lifecycle.Event.ON_START);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public Lifecycle.State getCurrentState() {
            return startedActivities > 0 ? Lifecycle.State.STARTED : Lifecycle.State.CREATED;
        }
    };

    private ProcessLifecycleOwner(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {
                    dispatch(Lifecycle.Event.ON_START);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // ON_STOP goes out as soon as the count reaches zero, whereas the real owner waits
                // a short delay first.
                if (--startedActivities == 0) {
                    dispatch(Lifecycle.Event.ON_STOP);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            // ON_RESUME and ON_PAUSE are never sent, and getCurrentState never gives RESUMED,
            // unlike the real owner.
            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized ProcessLifecycleOwner get() {
        Application application = currentApplication();
        if (instance == null || instance.application != application) {
            instance = new ProcessLifecycleOwner(application);
        }
        return instance;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private void dispatch(Lifecycle.Event event) {
        List<LifecycleEventObserver> current = new ArrayList<>(observers.values());
        for (LifecycleEventObserver observer : current) {
            observer.onStateChanged(this, event);
        }
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No Application to hook", e);
        }
    }
}
