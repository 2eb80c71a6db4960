package com.yulong.android.internal.telephony;

/**
 * Stand-in for the phone's own Coolpad framework class, which the plug-in finds by reflection.
 * Whoever plays the phone sets the card in each slot; an empty slot makes its look-ups fail.
 */
public class PhoneModeManager {

    private static final PhoneModeManager DEFAULT = new PhoneModeManager();

    /** The card in slot 0 and slot 1, or null. */
    public static final CardInfo[] CARDS = new CardInfo[2];

    public static PhoneModeManager getDefault() {
        return DEFAULT;
    }

    /** Phone ids are 1 and 2; gives 1 when that phone's card is active, else 0. */
    public int isActivePhoneByPhoneId(int phoneId) {
        return CARDS[phoneId - 1].mActive ? 1 : 0;
    }

    public CardInfo getCardInfoBySlotId(int slotId) {
        return CARDS[slotId];
    }

    public static class CardInfo {
        /** 0 is no card. */
        public Integer mCardType;
        /** The operator's numeric, such as 46000. */
        public String mGsmOperId;
        public Boolean mActive;

        public CardInfo(int cardType, String gsmOperId, boolean active) {
            mCardType = cardType;
            mGsmOperId = gsmOperId;
            mActive = active;
        }
    }
}
