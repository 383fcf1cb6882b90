// Stand-in for androidx.activity.ComponentActivity: saved-state registry, context-available
// listeners, a view-model store kept across configuration changes, the default view-model factory
// and a small activity-result registry.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.IntConsumer;

public class ComponentActivity extends Activity {
    public final SavedStateController i = new SavedStateController();
    private final ArrayList<OnContextAvailableListenerImpl> contextListeners = new ArrayList<>();
    private final SparseArray<IntConsumer> resultCallbacks = new SparseArray<>();
    private HashMap<String, ViewModel> viewModelStore;
    private int nextRequestCode = 1;

    public final void addOnContextAvailableListener(OnContextAvailableListenerImpl listener) {
        // A listener added after onCreate is never called here; androidx calls it at once when a
        // context is already available.
        contextListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        i.h.performRestore(savedInstanceState);
        for (OnContextAvailableListenerImpl listener : contextListeners) {
            listener.onContextAvailable();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        i.h.performSave(outState);
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, ViewModel> getViewModelStore() {
        if (viewModelStore == null) {
            Object retained = getLastNonConfigurationInstance();
            viewModelStore = retained instanceof HashMap ? (HashMap<String, ViewModel>) retained : new HashMap<>();
        }
        return viewModelStore;
    }

    public DefaultViewModelFactory getDefaultViewModelProviderFactory() {
        return new DefaultViewModelFactory((byte) 0);
    }

    /** The creation extras carry the application, which the default factory hands to the view model. */
    public Object getDefaultViewModelCreationExtras() {
        return getApplication();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return viewModelStore;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewModelStore != null && !isChangingConfigurations()) {
            for (ViewModel model : viewModelStore.values()) {
                model.d();
            }
            viewModelStore.clear();
        }
    }

    /** Starts [intent] for a result and hands the result code to [callback]. */
    public final void startForResult(Intent intent, IntConsumer callback) {
        // Callbacks live only in this instance, so a result arriving after recreation is dropped;
        // androidx's registry saves its request codes and delivers such results later.
        int requestCode = nextRequestCode++;
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntConsumer callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.accept(resultCode);
        }
    }
}
