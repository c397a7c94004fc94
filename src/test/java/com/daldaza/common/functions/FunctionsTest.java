/*
 * Robolectric tests for the device helper functions: clipboard copy and paste, the
 * preferences-backed DataSaveTool, device id derivation, device info strings, orientation codes
 * and the support mail intent. Before each test the static DataSaveTool instance is set to null
 * and a fresh activity is started, and the device id tests set the android id to steer which
 * source the id comes from.
 */
package com.daldaza.common.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;

import com.daldaza.Game;
import com.daldaza.common.ActivityBase;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    private ActivityBase activity;

    /**
     * DataSaveTool keeps its editor in a static, which would outlast one test's app.
     */
    @Before
    public void start() throws Exception {
        Field instance = DataSaveTool.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Game.start().get();
    }

    /**
     * Android answers System's android_id from Secure; Robolectric keeps the two apart, so the id
     * goes where the code reads it.
     */
    private void setAndroidId(String androidId) {
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    private static String nameUuid(String source) {
        // A name-based UUID of the UTF-8 bytes, so the same source always gives the same id
        // string.
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    public void pasteReturnsEmptyForAnEmptyClipboardThenTheCopiedTextTrimmed() {
        // An empty clipboard gives "" rather than null, and paste trims the surrounding spaces and
        // newline.
        assertEquals("", CopyText.paste());
        CopyText.copy("  code-42 \n");
        assertEquals("code-42", CopyText.paste());
    }

    @Test
    public void dataSaveToolKeepsStringsInItsPreferences() {
        DataSaveTool tool = DataSaveTool.getInstance();
        tool.insert("a", "1");
        tool.insert("b", "2");
        DataSaveTool.saveLoadAd("ads");
        assertEquals("1", tool.query("a"));
        // saveLoadAd writes the loadAd key into the DataSave preferences file.
        assertEquals("ads", activity.getSharedPreferences("DataSave", 0).getString("loadAd", null));
        tool.delete("a");
        // A deleted or missing key reads back as "", not null.
        assertEquals("", tool.query("a"));
        assertEquals("2", tool.query("b"));
        tool.clear();
        assertEquals("", tool.query("b"));
    }

    @Test
    public void theDeviceIdComesFromTheAndroidIdAndIsStored() {
        setAndroidId("a1b2c3d4e5f60718");
        // The id is the name UUID of the android id, and it is also saved under the key deviceId.
        assertEquals(nameUuid("a1b2c3d4e5f60718"), DeviceUuidFactory.getDeviceId());
        assertEquals(nameUuid("a1b2c3d4e5f60718"), DataSaveTool.getInstance().query("deviceId"));
    }

    @Test
    public void aStoredDeviceIdComesFirstAndTheKnownBadAndroidIdIsDropped() {
        // With this android id the id comes from the wlan0 MAC address instead, or is "" when
        // there is no such address, and the assertion accepts both cases.
        setAndroidId("9774d56d682e549c");
        String mac = GetMacAddress.getMacAddress();
        assertEquals(mac.isEmpty() ? "" : nameUuid(mac), DeviceUuidFactory.getDeviceId());

        // A stored deviceId is returned even after a usable android id becomes available.
        DataSaveTool.getInstance().insert("deviceId", "stored-id");
        setAndroidId("a1b2c3d4e5f60718");
        assertEquals("stored-id", DeviceUuidFactory.getDeviceId());
    }

    @Test
    public void deviceInfoNamesTheDeviceAndItsNetwork() throws Exception {
        JSONObject info = new JSONObject(GetDeviceInfo.getRegisterDeviceInfo());
        assertEquals(Build.BRAND + "|" + Build.MODEL, info.getString("SystemInfo"));
        // Under the test runtime both render and vendor are empty.
        assertEquals("{render:,vendor:}", info.getString("GUPInfo"));
        assertTrue(info.getString("RAMInfo").startsWith("{total:"));
        assertTrue(info.getString("ROWInfo").startsWith("{total:"));
        assertTrue(info.has("CpuName"));
        assertEquals(GetDeviceInfo.getNetworkType(), info.getString("NetworkType"));
        // Fields are joined with "|" and paired parts with "_", followed by the network type after
        // a comma.
        assertEquals("deviceModel:" + Build.BRAND + "_" + Build.MODEL + "|" + Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE
                + "|" + Build.CPU_ABI + "_" + Build.CPU_ABI2 + "|" + Build.MANUFACTURER + "_" + Build.PRODUCT
                + ",networkType:" + GetDeviceInfo.getNetworkType(), GetDeviceInfo.getDeviceInfos());
    }

    @Test
    public void orientationCodesAreLandscapeAndPortraitAndOthersChangeNothing() {
        OrientationHandler.setOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        OrientationHandler.setOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Codes other than 1 and 2 leave the earlier request, here portrait, in place.
        OrientationHandler.setOrientation(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void sendEMailOffersAMailToSupportWithTheFooter() throws Exception {
        SendEMail.sendEMail("{\"email\":\"player@mail.example\",\"uid\":\"9\",\"content\":\"Hi\",\"type\":\"bug\",\"OS\":\"android\",\"version\":\"1.2\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The mail goes to the fixed support address with the player's address in CC, and the
        // subject ends with the uid.
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("player@mail.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("UID 9"));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Hi\n"));
        for (String line : new String[] {"UID:9", "TYPE:bug", "OS:android", "REGION:" + SendEMail.getSystemCountry(),
                "APP VERSION:1.2", "SYSTEM VERSION:" + Build.VERSION.RELEASE, "Device Info:" + GetDeviceInfo.getDeviceInfos()}) {
            // Each footer line is indented by eight spaces, and the region, system version and
            // device info come from the helpers, not from the input JSON.
            assertTrue(line, text.contains("        " + line));
        }
    }

    @Test
    public void mailJsonThatDoesNotParseThrows() {
        // Malformed input throws JSONException out of sendEMail.
        assertThrows(JSONException.class, () -> SendEMail.sendEMail("{uid"));
    }
}
