package com.daldato.dxbb.extension;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * What the dialer asks of a dual-SIM plug-in: slot names, readiness and art, the slot of each
 * call-log row, calls through a chosen slot and the phone's dual-SIM settings.
 */
public interface DualSimExtension {

    enum DrawableType {
        SIM, CALL_LOG, CALL_BUTTON, CALL_BUTTON_BG, CALL_BUTTON_BG_NORMAL, CALL_BUTTON_BG_PRESSED,
        CALL_BUTTON_BG_DISABLED
    }

    enum Sim {
        PRIMARY, SECONDARY, UNSPECIFIED
    }

    void setContext(Context context);

    boolean isCompatible();

    boolean isDualMode();

    String getName(boolean primary);

    Drawable getDrawable(DrawableType type, boolean primary);

    boolean isSimReady(boolean primary);

    void loadCallLog();

    Sim getSimForCallLog(long id);

    Sim getCallPref();

    void call(String number);

    void call(String number, boolean primary);

    void launchSettings();
}
