/*
 * Stand-in for the camera fragment lib.camera.core (a cwac-camera style preview fragment), which Maven
 * Central does not serve: there is no camera here, so it shows an empty preview area saying so and
 * takes no picture. It is never busy, so callers may always ask it to take one.
 */
package lib.camera.core.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class CameraFragment extends Fragment {

    private static final String USE_FRONT_CAMERA = "use_front_camera";

    private boolean lockToLandscape;

    public static CameraFragment newInstance(boolean useFrontCamera) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putBoolean(USE_FRONT_CAMERA, useFrontCamera);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView preview = new TextView(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        preview.setTextColor(Color.WHITE);
        preview.setGravity(Gravity.CENTER);
        boolean front = getArguments() != null && getArguments().getBoolean(USE_FRONT_CAMERA);
        preview.setText(front ? "前置相机不可用" : "相机不可用");
        return preview;
    }

    public void setLockToLandscape(boolean lockToLandscape) {
        this.lockToLandscape = lockToLandscape;
    }

    public boolean isBusy() {
        return false;
    }

    /** No camera: no picture is taken. */
    public void takePicture() {
    }
}
