package com.daldato.dxbb.plugin.dualsim.coolpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.yulong.android.internal.telephony.PhoneModeManager;
import com.yulong.android.internal.telephony.PhoneModeManager.CardInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The plug-in as the dialer uses it: created, handed the dialer's Activity, then called. */
@RunWith(RobolectricTestRunner.class)
public class DualSimCoolPadPluginTest {

    private Activity mDialer;

    private DualSimExtension mPlugin;

    @Before
    public void setUp() {
        PhoneModeManager.CARDS[0] = new CardInfo(1, "46000", true);
        PhoneModeManager.CARDS[1] = new CardInfo(1, "46001", false);
        mDialer = Robolectric.setupActivity(Activity.class);
        mPlugin = new DualSimCoolPadPlugin();
        mPlugin.setContext(mDialer);
    }

    @Test
    public void setUpGivesCompatibleDualMode() {
        assertTrue(mPlugin.isCompatible());
        assertTrue(mPlugin.isDualMode());
    }

    @Test
    public void namesEachSlotByItsOperator() {
        assertEquals("China Mobile", mPlugin.getName(true));
        assertEquals("China Unicom", mPlugin.getName(false));
    }

    @Test
    public void namesFallBackToNoCardOrSlotLabel() {
        PhoneModeManager.CARDS[0] = new CardInfo(0, "46000", false);
        PhoneModeManager.CARDS[1] = new CardInfo(1, "46003", true);
        assertEquals("No card", mPlugin.getName(true));
        assertEquals("SIM 2", mPlugin.getName(false));
        PhoneModeManager.CARDS[0] = null;
        assertEquals("SIM 1", mPlugin.getName(true));
    }

    @Test
    public void simReadyFollowsActivePhone() {
        assertTrue(mPlugin.isSimReady(true));
        assertFalse(mPlugin.isSimReady(false));
        PhoneModeManager.CARDS[0] = null;
        assertFalse(mPlugin.isSimReady(true));
    }

    @Test
    public void drawablesDifferByTypeAndSlotButSharedDisabled() {
        Set<String> names = new HashSet<>();
        for (DrawableType type : DrawableType.values()) {
            names.add(drawableName(type, true));
            names.add(drawableName(type, false));
        }
        assertEquals(13, names.size());
        assertEquals("dual_sim_primary", drawableName(DrawableType.SIM, true));
        assertEquals("dual_sim_call_button_secondary", drawableName(DrawableType.CALL_BUTTON, false));
        assertEquals("dual_sim_call_button_bg_disabled", drawableName(DrawableType.CALL_BUTTON_BG_DISABLED, false));
    }

    private String drawableName(DrawableType type, boolean primary) {
        int id = shadowOf(mPlugin.getDrawable(type, primary)).getCreatedFromResId();
        return mDialer.getResources().getResourceEntryName(id);
    }
}
