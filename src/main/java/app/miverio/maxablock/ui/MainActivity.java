/*
 * Main screen: it lays out the window edge to edge with styled status and navigation bars, then
 * shows its Compose content. The constructor wires saved state, a context-available listener and a
 * lazily created view model before onCreate runs. onCreate picks a system-bar implementation by
 * SDK level once per process and attaches a hidden helper view to the decor view only if none is
 * present. It then reuses an existing ComposeView in the content area or installs a new one,
 * registering view-tree owners on the decor view.
 */
package app.miverio.maxablock.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.miverio.maxablock.R;

import kotlin.jvm.JvmClassMappingKt;

import unnamed.ComponentActivity;
import unnamed.ComposableLambda;
import unnamed.ComposeView;
import unnamed.ContentSetter;
import unnamed.EdgeToEdgeApi28;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeApi35;
import unnamed.EdgeToEdgeController;
import unnamed.EdgeToEdgeImpl;
import unnamed.EdgeToEdgeView;
import unnamed.LayoutParamsHolder;
import unnamed.OnContextAvailableListenerImpl;
import unnamed.OwnerHolder;
import unnamed.OwnerSupplier;
import unnamed.SavedStateOwners;
import unnamed.SavedStateProviderHolder;
import unnamed.StyleScrim;
import unnamed.SuspendCall;
import unnamed.SystemBarStyle;
import unnamed.ResultUtils;
import unnamed.ViewModelLazy;
import unnamed.ViewTreeLifecycleOwner;

public final class MainActivity extends ComponentActivity {
    public final ViewModelLazy viewModel;
    public static final int defaultFlags = 0;


    public MainActivity() {
        this.i.h.registerSavedStateProvider("androidx:appcompat", new SavedStateProviderHolder(this));
        this.addOnContextAvailableListener(new OnContextAvailableListenerImpl(this));
        OwnerSupplier factory;
        factory = new OwnerSupplier(this, (byte) 0);
        // The view model is not created here; ViewModelLazy holds three OwnerSupplier variants,
        // told apart by their byte argument, and resolves OwnerHolder later.
        this.viewModel = new ViewModelLazy(JvmClassMappingKt.getKotlinClass(OwnerHolder.class), new OwnerSupplier(this, (byte) 1), factory, new OwnerSupplier(this, (byte) 2));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StyleScrim statusBarScrim;
        statusBarScrim = new StyleScrim((byte) 3);
        SystemBarStyle statusBarStyle;
        statusBarStyle = new SystemBarStyle(0, 0, statusBarScrim);
        StyleScrim navigationBarScrim;
        navigationBarScrim = new StyleScrim((byte) 3);
        SystemBarStyle navigationBarStyle;
        navigationBarStyle = new SystemBarStyle(-419430401, -2145707237, navigationBarScrim);
        ComponentActivity activity;
        activity = this;

        Window window;
        window = activity.getWindow();
        View rootView;
        rootView = window.getDecorView();
        rootView.getClass();
        EdgeToEdgeImpl impl;
        // The implementation is cached in a static field, so the SDK check runs only for the first
        // activity created in the process.
        impl = SuspendCall.edgeToEdgeImpl;
        if (impl == null) {
            int sdkInt;
            sdkInt = Build.VERSION.SDK_INT;
            // Checks run from newest to oldest so each device gets the most specific variant; for
            // example API 31 picks EdgeToEdgeApi30, and anything below API 28 gets the base
            // EdgeToEdgeImpl.
            if (sdkInt >= 35) {
                impl = new EdgeToEdgeApi35();
            } else if (sdkInt >= 30) {
                impl = new EdgeToEdgeApi30();
            } else if (sdkInt >= 29) {
                impl = new EdgeToEdgeApi29();
            } else if (sdkInt >= 28) {
                impl = new EdgeToEdgeApi28();
            } else {
                impl = new EdgeToEdgeImpl();
            }

            SuspendCall.edgeToEdgeImpl = impl;
        }

        int i;
        EdgeToEdgeController drawable;
        drawable = new EdgeToEdgeController(impl, statusBarStyle, navigationBarStyle, activity, rootView);
        ViewGroup parent;
        parent = (ViewGroup)rootView;

        i = 0;
        boolean found = false;
        
        // The helper view is attached only once per decor view
        while(i < parent.getChildCount()) {
       
            View v;
            v = parent.getChildAt(i++);
            if (v == null) throw new IndexOutOfBoundsException();
            if (v.getTag() instanceof EdgeToEdgeImpl) {
                found = true;
                break;
            }
        }

        if (!found) {
            EdgeToEdgeView edgeToEdgeView;
            Context context;
            context = parent.getContext();

            edgeToEdgeView = new EdgeToEdgeView(drawable, context);

            edgeToEdgeView.setTag(impl);
            // The helper is GONE and draws nothing; it only carries the controller and the tag.
            edgeToEdgeView.setVisibility(8);
            edgeToEdgeView.setWillNotDraw(true);
            parent.addView(edgeToEdgeView);
        }

        drawable.run();
        
        
        Window currentWindow;
        currentWindow = activity.getWindow();
        currentWindow.getClass();
        // The same cached implementation is then given the current window.
        impl.a(currentWindow);
        ContentSetter listener;
        listener = new ContentSetter(this, (byte) 14);
        ComposableLambda content;
        content = new ComposableLambda(803401644, true, listener);
        ViewGroup.LayoutParams layoutParams;
        layoutParams = LayoutParamsHolder.a;
        
        ViewGroup contentGroup;
        contentGroup = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
        View firstChild;
        firstChild = contentGroup.getChildAt(0);
        
        ComposeView cv;
        // A ComposeView already at index 0 of the content area is reused, so only its content is
        // replaced and no new view or owner tags are set.
        cv = (firstChild instanceof ComposeView) ? (ComposeView)firstChild : null;
        
        if (cv != null) {
            cv.setParentCompositionContext(null);
            cv.setContent(content);
        } else {
            
            cv = new ComposeView(activity);
            
            cv.setParentCompositionContext(null);
            cv.setContent(content);

            View decorView;
            decorView = activity.getWindow().getDecorView();
            // Compose looks these owners up through tags on the view tree; each tag is set only
            // when no owner is found, so an existing one is never overridden.
            if (ViewTreeLifecycleOwner.get(decorView) == null) {
                decorView.setTag(R.id.view_tree_lifecycle_owner, this);
            }
            if (ResultUtils.get(decorView) == null) {
                decorView.setTag(R.id.view_tree_view_model_store_owner, this);
            }
            if (SavedStateOwners.get(decorView) == null) {
                decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
            }
        
            // The view is added only after the owners are tagged, so the ComposeView can find them
            // when it attaches.
            activity.setContentView(cv, LayoutParamsHolder.a);
        }
    }
}
