// Stand-in for CameraX (androidx.camera:camera-lifecycle), which needs a camera device, and for
// that device (the host has none). While a bound lifecycle is started (and CAMERA is granted) a
// scene camera produces 240x320 RGBA frames at 10 fps: a lit oval (a face) on a dark
// background that drifts slowly, handed to the bound Preview and ImageAnalysis.
package androidx.camera.lifecycle;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    static final int FRAME_WIDTH = 240;
    static final int FRAME_HEIGHT = 320;
    private static final long FRAME_PERIOD_MS = 100;

    private static ProcessCameraProvider instance;

    private final Context context;
    private final List<Binding> bindings = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService device = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "camera-device");
        t.setDaemon(true);
        return t;
    });

    private ProcessCameraProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider(context);
        }
        final ProcessCameraProvider provider = instance;
        // This future is already complete and runs each listener at once on the given executor,
        // whereas CameraX returns a future that completes only after its initialization has
        // finished.
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return provider;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return provider;
            }
        };
    }

    /**
     * The selector is ignored and nothing is checked, unlike CameraX, which throws when called off
     * the main thread or when no camera matches the selector. Each call adds its own Binding with
     * its own frame schedule.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Binding binding = new Binding(owner, new ArrayList<>(Arrays.asList(useCases)));
        bindings.add(binding);
        owner.getLifecycle().addObserver(binding);
        return binding;
    }

    public void unbindAll() {
        for (Binding b : bindings) {
            b.stop();
            b.owner.getLifecycle().removeObserver(b);
        }
        bindings.clear();
    }

    private final class Binding implements Camera, LifecycleEventObserver {
        final LifecycleOwner owner;
        final List<UseCase> useCases;
        private ScheduledFuture<?> frames;
        private final long startNs = System.nanoTime();

        Binding(LifecycleOwner owner, List<UseCase> useCases) {
            this.owner = owner;
            this.useCases = useCases;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                start();
            } else if (event == Lifecycle.Event.ON_STOP) {
                stop();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                stop();
                bindings.remove(this);
                source.getLifecycle().removeObserver(this);
            }
        }

        synchronized void start() {
            if (frames != null) return;
            // A camera that may not be opened produces nothing.
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            frames = device.scheduleAtFixedRate(this::capture, 0, FRAME_PERIOD_MS, TimeUnit.MILLISECONDS);
        }

        synchronized void stop() {
            if (frames != null) {
                frames.cancel(false);
                frames = null;
            }
        }

        private void capture() {
            long now = System.nanoTime();
            double t = (now - startNs) / 1e9;
            ByteBuffer frame = ByteBuffer.allocateDirect(FRAME_WIDTH * FRAME_HEIGHT * 4);
            double cx = FRAME_WIDTH * (0.5 + 0.08 * Math.sin(t));
            double cy = FRAME_HEIGHT * (0.45 + 0.04 * Math.cos(t));
            double rx = FRAME_WIDTH * 0.24;
            double ry = FRAME_HEIGHT * 0.26 * (1 + 0.1 * Math.sin(2 * t));
            for (int y = 0; y < FRAME_HEIGHT; y++) {
                for (int x = 0; x < FRAME_WIDTH; x++) {
                    double dx = (x - cx) / rx;
                    double dy = (y - cy) / ry;
                    boolean face = dx * dx + dy * dy <= 1.0;
                    frame.put((byte) (face ? 230 : 30));
                    frame.put((byte) (face ? 190 : 32));
                    frame.put((byte) (face ? 160 : 40));
                    frame.put((byte) 255);
                }
            }
            frame.rewind();
            for (UseCase useCase : useCases) {
                try {
                    useCase.onFrame(FRAME_WIDTH, FRAME_HEIGHT, frame.duplicate(), now);
                } catch (RuntimeException e) {
                    // One failing consumer must not stop the device's frame schedule.
                    e.printStackTrace();
                }
            }
        }
    }
}
