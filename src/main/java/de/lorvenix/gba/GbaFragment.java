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
        register();
    }

    /** A module that is shown (again) takes the events and becomes the active one. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        register();
        application.getEventBus().post(this);
    }

    private void register() {
        if (!application.getEventBus().isRegistered(this)) {
            try {
                application.getEventBus().register(this);
            } catch (EventBusException noOnEventMethods) {
                // a fragment without onEvent* handlers has nothing to receive
            }
        }
    }

    /** A module whose view is gone (replaced, on the back stack) takes no events. */
    @Override
    public void onDestroyView() {
        application.getEventBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public int getRequestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
