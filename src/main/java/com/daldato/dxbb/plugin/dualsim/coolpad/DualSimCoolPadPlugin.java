/*
 * Implements the dual-SIM extension by reading slot state and card details through reflection on a
 * platform phone manager class, and by dialing with call intents that carry a slot extra.
 * setContext must run first, since every method that reads resources, queries content or starts
 * activities uses the context and the RemoteResources it creates. loadCallLog fills a cache from
 * call-log row id to a module type column, which getSimForCallLog then maps to a SIM without
 * querying again. Labels and icons are resolved by passing resource key strings to
 * RemoteResources.
 */
package com.daldato.dxbb.plugin.dualsim.coolpad;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DualSimCoolPadPlugin implements DualSimExtension {

    private static final String TAG = "DualSimaCoolPadPlugin";

    /**
     * Projection for loadCallLog: the row id plus a column named by a literal rather than a
     * CallLog.Calls constant, holding the module type that getSimForCallLog maps to a SIM.
     */
    private static final String[] CALL_LOG_PROJECTION = {
            CallLog.Calls._ID,
            "moduletype"
    };

    private Context mContext;

    private RemoteResources mRemoteResources;

    /**
     * Cache from call-log row id to module type; loadCallLog replaces it as a whole and never
     * edits it in place.
     */
    private HashMap<Long, Integer> mCallLogExtMap = new HashMap<Long, Integer>();

    @Override
    public void setContext(Context context) {
        mContext = context;
        // Created once per context; every label and icon lookup below goes through it.
        mRemoteResources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public boolean isDualMode() {
        return true;
    }

    @Override
    public String getName(boolean primary) {
        // The card lookup uses slot 0 for primary and 1 for secondary, while isSimReady passes 1
        // and 2.
        int slot = primary ? 0 : 1;
        String name = CoolPad7260TelephonyManagerProxy.getCardName(mContext, slot);
        // An empty result, which the proxy returns on any reflection failure or on an operator id
        // it does not list, falls back to a generic per-slot label key.
        if (TextUtils.isEmpty(name)) {
            name = primary ? "R.string.slot1_name" : "R.string.slot2_name";
        }
        return mRemoteResources.getString(name);
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        // A type not listed below leaves id null, and null is what gets passed on.
        String id = null;
        switch (type) {
            case SIM:
                id = primary ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary";
                break;
            case CALL_LOG:
                id = primary ? "R.drawable.dual_sim_list_icon_primary"
                        : "R.drawable.dual_sim_list_icon_secondary";
                break;
            case CALL_BUTTON:
                id = primary ? "R.drawable.dual_sim_call_button_primary"
                        : "R.drawable.dual_sim_call_button_secondary";
                break;
            case CALL_BUTTON_BG:
                id = primary ? "R.drawable.dual_sim_call_button_bg_primary"
                        : "R.drawable.dual_sim_call_button_bg_secondary";
                break;
            case CALL_BUTTON_BG_NORMAL:
                id = primary ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                        : "R.drawable.dual_sim_call_button_bg_normal_secondary";
                break;
            case CALL_BUTTON_BG_PRESSED:
                id = primary ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                        : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
                break;
            case CALL_BUTTON_BG_DISABLED:
                // The disabled background uses one key for both SIMs.
                id = "R.drawable.dual_sim_call_button_bg_disabled";
                break;
        }
        return mRemoteResources.getDrawable(id);
    }

    @Override
    public boolean isSimReady(boolean primary) {
        // Phone ids here are 1 for primary and 2 for secondary.
        int card = primary ? 1 : 2;
        int ret = CoolPad7260TelephonyManagerProxy.getSimCardState(mContext, card);
        // Any nonzero value counts as ready; a reflection failure yields 0, so the SIM reads as
        // not ready.
        return ret != 0;
    }

    @Override
    public void loadCallLog() {
        Cursor cursor = null;
        // Rows go into a fresh map so readers keep the old cache until the whole query has been
        // read.
        HashMap<Long, Integer> map = new HashMap<Long, Integer>();
        try {
            cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    CALL_LOG_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(CALL_LOG_PROJECTION[0]));
                    int type = cursor.getInt(cursor.getColumnIndex(CALL_LOG_PROJECTION[1]));
                    map.put(id, type);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading call log");
            // Dropping the partial map keeps the previous cache in place after a failed query.
            map = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Swapping the reference makes the new mapping visible in one step.
        if (map != null) {
            synchronized (mCallLogExtMap) {
                mCallLogExtMap = map;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        // Reads only the cache, so results reflect the last successful loadCallLog. Example: a row
        // with id 42 and module type 2 gives SECONDARY; an id missing from the cache, or any type
        // other than 1 or 2, gives UNSPECIFIED.
        Integer type = mCallLogExtMap.get(id);
        if (type != null) {
            if (type == getPrimaryPhoneType()) {
                return Sim.PRIMARY;
            } else if (type == getSecondaryPhoneType()) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;
    }

    private int getPrimaryPhoneType() {
        return 1;
    }

    private int getSecondaryPhoneType() {
        return 2;
    }

    @Override
    public Sim getCallPref() {
        return Sim.UNSPECIFIED;
    }

    @Override
    public void call(String number) {
        switch (getCallPref()) {
            case PRIMARY:
                call(number, true);
                break;
            case SECONDARY:
                call(number, false);
                break;
            default:
                // Plain call intent with no slot extra, so the platform picks the SIM. A new task,
                // as mContext need not be an Activity.
                Intent intent = getCallIntent(number);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void call(String number, boolean primary) {
        // The slot choice travels in the netmode extra: primary sends nettype2, secondary sends
        // nettype1.
        Intent intent = new Intent(Intent.ACTION_CALL,
        		Uri.fromParts("tel", number, null));
        intent.putExtra("netmode", primary? "nettype2" : "nettype1");

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private Intent getCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setClassName("com.yulong.android.dev.gcoption", "com.yulong.android.dev.gcoption.InitNetActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting only when the settings activity resolves avoids an ActivityNotFoundException
        // where it is absent; otherwise the call does nothing.
        if (mContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            mContext.startActivity(intent);
        }
    }

    /**
     * Static helpers that reach the platform phone manager by reflection, so the plugin loads
     * without a compile-time dependency on that class; each call looks up the class and its
     * singleton again.
     */
    private static class CoolPad7260TelephonyManagerProxy {
        private static String TAG = "CoolPad7260TelephonyManagerProxy";

        private static final String[] NUMERIC_MOBILE = {
                "46000", "46002", "46007"
        };
        private static final String[] NUMERIC_UNICOM = {
                "46001"
        };
        private static final String[] NUMERIC_TELECOM = {
                "46003", "46012","46013"
        };

        /**
         * Returns the int from isActivePhoneByPhoneId on the manager singleton, or 0 if the class
         * lookup, a method lookup or the call fails.
         */
        public static int getSimCardState(Context context, int phoneId) {
            int simCardState = 0;
            try
            {
                Class phoneModeManagerClass = Class.forName("com.yulong.android.internal.telephony.PhoneModeManager");
                Method getDefault = phoneModeManagerClass.getMethod("getDefault", new Class<?>[] {  });
                // getDefault is static, so the receiver argument is ignored by invoke.
                Object phoneMgr = getDefault.invoke(phoneModeManagerClass, null);
                Method isActivePhoneByPhoneId = phoneModeManagerClass.getMethod("isActivePhoneByPhoneId", new Class[] { Integer.TYPE });
                simCardState = ((Integer)isActivePhoneByPhoneId.invoke(phoneMgr, phoneId)).intValue();

            } catch (Exception e) {
                Log.e(TAG, " error get simCardState phoneId " + phoneId);
            }

            return simCardState;
        }

        public static String getCardName(Context context, int slotId) {
            try {
                Class phoneModeManagerClass = Class.forName(
                        "com.yulong.android.internal.telephony.PhoneModeManager");
                Method getDefault = phoneModeManagerClass.getMethod("getDefault",
                        new Class<?>[] {});
                Object phoneMgr = getDefault.invoke(phoneModeManagerClass, null);
                Method getCardInfoBySlotId = phoneModeManagerClass.getMethod(
                        "getCardInfoBySlotId", new Class[] {
                                Integer.TYPE
                        });
                Object slotInfo = getCardInfoBySlotId.invoke(phoneMgr, slotId);

                Class slotInfoClass = slotInfo.getClass();
                // Picks out the card type and operator id from the slot info's declared fields by
                // name; every other field is ignored, and a missing one leaves its empty default.
                Field[] fields = slotInfoClass.getDeclaredFields();
                String mCardType = "";
                String mGsmOperId = "";
                for (Field f : fields) {
                    String fieldName = f.getName();
                    // A null field value throws here and ends in the catch below, which yields an
                    // empty name.
                    String fieldValue = f.get(slotInfo).toString();
                    if (fieldName.equals("mCardType")) {
                        mCardType = fieldValue;
                    }

                    if (fieldName.equals("mGsmOperId")) {
                        mGsmOperId = fieldValue;
                    }
                }

                return getCardName(context, mCardType, mGsmOperId);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Empty tells getName to use its fallback label.
            return "";
        }

        private static String getCardName(Context context, String cardType, String numeric) {
            // A card type that is not an integer, including the empty default, throws
            // NumberFormatException, which the caller catches and turns into an empty name. Type 0
            // gives the no-card key.
            if (Integer.valueOf(cardType) == 0) {
                return "R.string.vender_nocard";
            }

            // Example: card type 1 with operator id 46001 misses the first group and returns the
            // unicom key; an id found in no group returns empty.
            if (NUMERIC_MOBILE[0].equals(numeric) || NUMERIC_MOBILE[1].equals(numeric)
                    || NUMERIC_MOBILE[2].equals(numeric)) {
                return "R.string.vender_mobile";
            } else if (NUMERIC_UNICOM[0].equals(numeric)) {
                return "R.string.vender_unicom";
            } else if (NUMERIC_TELECOM[0].equals(numeric) || NUMERIC_TELECOM[1].equals(numeric)
                    || NUMERIC_TELECOM[2].equals(numeric)) {
                return "R.string.vender_telecom";
            } else
                return "";
        }

    }

}
