/*
 * Checks PushHelper's notification time and image loading under Robolectric. The clock is made to
 * read a chosen local time by shifting the default time zone rather than the clock itself. Image
 * loading is checked against a local HTTP server that serves a real PNG. restoreTheZone puts back
 * the zone captured when the test instance was built, so a moved zone never leaks into later
 * tests.
 */
package com.daldaza.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.daldaza.Game;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
    private static final long DAY = 86400000L;
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTheZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Moves the default time zone so that the local time is hh:mm:ss now; returns that instant.
     */
    private static long localTimeIs(int hour, int minute, int second) {
        long now = System.currentTimeMillis();
        // The offset makes local time equal the wanted time of day. It is the wanted milliseconds
        // since midnight minus now, taken modulo one day, so it is never negative. If the current
        // UTC time of day is 10:00 and 19:58 is wanted, the offset is 9h58m.
        long offset = Math.floorMod(((hour * 60L + minute) * 60 + second) * 1000 - now, DAY);
        // Offsets of twelve hours or more are moved down a day, so the zone stays between minus
        // and plus twelve hours and fits in an int; an offset of 13h becomes minus 11h, which
        // gives the same local time.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= DAY / 2 ? offset - DAY : offset), "test"));
        return now;
    }

    @Test
    public void theNotificationIsAtTheNext20OClockAtLeastAMinuteAway() {
        // At 19:58:00 the 20:00 slot is two minutes off, so today's slot is expected. At 19:59:30
        // it is only 30 seconds off, and the expected time moves to the next day.
        long now = localTimeIs(19, 58, 0);
        assertEquals(now + 120000, PushHelper.getInstance().getNotificationTime());
        now = localTimeIs(19, 59, 30);
        assertEquals(now + 30000 + DAY, PushHelper.getInstance().getNotificationTime());
    }

    @Test
    public void anImageIsDecodedFromItsUrlAndABadUrlGivesNull() throws Exception {
        Game.start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Bitmap bitmap = PushHelper.getInstance().getBitmapfromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png");
            assertEquals(3, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
            assertNull(PushHelper.getInstance().getBitmapfromUrl("not a url"));
        } finally {
            server.stop(0);
        }
    }
}
