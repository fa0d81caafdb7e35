package com.renralix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nearme.game.sdk.GameCenterSDK;
import com.welnevia.R;
import com.welnevia.dev.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * J29 in the OPPO channel's build, started as the start command starts it: the OPPO game service
 * starts with the app and answers Unity's region request; the game's script pays in the region's
 * currency only, and the OPPO pay screen answers unpaid unless the test pays. One test: the SDK's
 * singletons live per process, and a process is one test class.
 */
@RunWith(OppoChannelTest.OppoBuild.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OppoChannelTest {

    /**
     * The app built for the OPPO channel: the same build, its assets/app_config.json naming the
     * channel ("sdk_channel": "oppo"), as README's OPPO run sets it.
     */
    public static class OppoBuild extends RobolectricTestRunner {
        private Properties properties;

        public OppoBuild(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            if (properties == null) {
                properties = new Properties();
                properties.putAll(super.getBuildSystemApiProperties());
                File apk = new File(properties.getProperty("android_resource_apk"));
                File oppo = new File(apk.getParentFile(), "resources-oppo.ap_");
                try (ZipFile in = new ZipFile(apk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(oppo))) {
                    for (ZipEntry entry : Collections.list(in.entries())) {
                        byte[] bytes;
                        try (InputStream stream = in.getInputStream(entry)) {
                            bytes = stream.readAllBytes();
                        }
                        if (entry.getName().equals("assets/app_config.json")) {
                            bytes = new String(bytes, StandardCharsets.UTF_8)
                                    .replaceFirst("\"sdk_channel\"\\s*:\\s*\"[^\"]*\"", "\"sdk_channel\": \"oppo\"")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        // stored entries (the resource table, images) stay stored, as the build left them
                        out.putNextEntry(entry.getMethod() == ZipEntry.STORED ? new ZipEntry(entry) : new ZipEntry(entry.getName()));
                        out.write(bytes);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("the OPPO build's resources", e);
                }
                properties.setProperty("android_resource_apk", oppo.getPath());
            }
            return properties;
        }
    }

    @After
    public void tearDown() {
        System.clearProperty(GameCenterSDK.REGION_SETTING);
    }

    @Test
    public void regionIsAnsweredAndPayGoesInTheRegionsCurrencyOnly() {
        System.setProperty(GameCenterSDK.REGION_SETTING, "ID");
        AppDriver driver = new AppDriver();
        driver.handle("other {\"action\":\"oppo_get_region\"}");
        String region = Player.unityMessage(driver, "oppo_get_region");
        assertTrue(region, region.contains("\"data\":\"ID\""));

        Player.loginAsGuest(driver);
        // Rule: the order's currency must be the region's; otherwise nothing is paid.
        Player.pay(driver, "cp-oppo-usd", "USD", 99);
        driver.waitFor(500);
        assertEquals(driver.getActivity().getString(R.string.curreny_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(Player.find("cp-oppo-usd"));

        Player.pay(driver, "cp-oppo-1", "IDR", 15000);
        String unpaid = Player.unityMessage(driver, "cp-oppo-1");
        assertTrue(unpaid, unpaid.contains("pay_fail"));

        GameCenterSDK.getInstance().setPaid(true);
        Player.pay(driver, "cp-oppo-2", "IDR", 15000);
        String paid = Player.unityMessage(driver, "cp-oppo-2");
        assertTrue(paid, paid.contains("pay_complete"));
    }
}
