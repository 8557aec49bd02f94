package de.lorvenix.gba;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import de.greenrobot.event.EventBusException;

public abstract class GbaFragment extends Fragment implements IGbaFragment {
    protected GbaApplication application;
    protected String componentRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        componentRef = getArguments().getString("componentRef");
        application = (GbaApplication) getActivity().getApplicationContext();
        if (!application.getEventBus().isRegistered(this)) {
            try {
                application.getEventBus().register(this);
            } catch (EventBusException noOnEventMethods) {
                // a fragment without onEvent* handlers has nothing to receive
            }
        }
    }

    @Override
    public void onDestroy() {
        application.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
