package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeSettingsTest {

    @Test
    public void builderSetsGlobalSettingsAndIgnoresUnknownOrientation() {
        new RechargeSettings.Builder().setGameUnion("union-1").setGameName("Game")
                .setGameCurrency("gold", 10).setOrientation(RechargeSettings.LANDSCAPE)
                .setOrientation(42).setSupportExcess(true).create();

        RechargeSettings settings = RechargeSettings.getSettings();
        assertEquals("union-1", settings.getGameUnion());
        assertEquals("Game", settings.getGameName());
        assertEquals("gold", settings.getGameCurrency().getName());
        assertEquals(10, settings.getGameCurrency().getAmount());
        assertEquals(RechargeSettings.LANDSCAPE, settings.getOrientation());
        assertTrue(settings.isSupportExcess());
    }
}
