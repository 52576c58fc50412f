package com.bririrex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.TestApp;
import com.bririrex.app.sdk.bz.devmgr.model.RemoteResStatis.ShowCameraInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.jni.model.input.SR_S_INPUT_INFO;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.jni.sranalysis.SRAnalysisService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.widget.LineChartView;
import com.bririrex.app.ui.widget.ddsport.view3.SRGSensorTailView;
import com.cam.ddpai_overseas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The sport overlay drawn over a video: its speed figures from the GPS track and its g-sensor ball; the card's line chart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SportOverlayTest {

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A track of one fix a second at 10.5 km/h shows an average speed of 10.5, not 10. */
    @Test
    public void theAverageSpeedOfATrackKeepsItsFraction() throws Exception {
        TestApp.init();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SportHandlerView overlay = new SportHandlerView(screen);
        List<GpsRmcInfo> track = new ArrayList<>();
        for (int s = 0; s < 3; s++) {
            GpsRmcInfo fix = new GpsRmcInfo(null);
            fix.time = 1_700_000_000_000L + s * 1000L;
            fix.floorSpeed = 10.5f;
            track.add(fix);
        }
        overlay.setNormalData(track, 0);
        View average = overlay.findViewById(R.id.speed_view).findViewById(R.id.sr_measure_average_speed_view);
        assertEquals("10.5", TestApp.await(() -> {
            try {
                Object text = field(average, "contentText");
                return "0".equals(text) ? null : text;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    /** The ball moved straight down (x 0, y 500) leaves the centre downward. */
    @Test
    public void theGSensorBallMovesStraightDown() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SRGSensorTailView ball = new SRGSensorTailView(screen);
        screen.setContentView(ball, new ViewGroup.LayoutParams(200, 200));
        ball.layout(0, 0, 200, 200);
        ball.setProgress(0, 500, false);
        Point at = (Point) field(ball, "currentPoint");
        assertEquals(100, at.x);
        assertTrue("y " + at.y + " below the centre", at.y > 100);
    }

    /** A chart of days that all used 0 bytes draws every point on the plot bottom, not at the top edge. */
    @Test
    public void theLineChartDrawsZeroDaysOnItsBottom() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LineChartView chart = new LineChartView(screen);
        chart.layout(0, 0, 600, 400);
        chart.setShowInfos(Arrays.asList(new ShowCameraInfo("2024-05-01", 0), new ShowCameraInfo("2024-05-02", 0)));
        chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
        int bottom = (int) field(chart, "topSpareHeight") + (int) field(chart, "maxYHeight");
        for (Point p : (Point[]) field(chart, "points")) {
            assertEquals(bottom, p.y);
        }
    }

    /** A shorter list set from another thread while the chart draws waits for the draw; the draw ends on its own list. */
    @Test
    public void theLineChartSetFromAnotherThreadMidDrawDoesNotCrash() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LineChartView chart = new LineChartView(screen);
        chart.layout(0, 0, 600, 400);
        Thread[] setter = new Thread[1];
        List<ShowCameraInfo> days = new ArrayList<ShowCameraInfo>() {
            @Override
            public ShowCameraInfo get(int i) {
                if (setter[0] == null && i == 1) { // mid-draw, the other thread sets a one-day list
                    setter[0] = new Thread(() -> chart.setShowInfos(Arrays.asList(new ShowCameraInfo("2024-05-01", 5))));
                    setter[0].start();
                    try {
                        setter[0].join(500);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.get(i);
            }
        };
        for (int d = 1; d <= 3; d++) {
            days.add(new ShowCameraInfo("2024-05-0" + d, d * 10));
        }
        chart.setShowInfos(days);
        chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
        setter[0].join();
        assertEquals(3, ((Point[]) field(chart, "points")).length);
    }

    /** A ball at rest in a 200-pixel view, on screen. */
    private static SRGSensorTailView ball() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SRGSensorTailView ball = new SRGSensorTailView(screen);
        screen.setContentView(ball, new ViewGroup.LayoutParams(200, 200));
        ball.layout(0, 0, 200, 200);
        return ball;
    }

    /** Where the ball is once its animated trip has ended. */
    private static Point afterTrip(SRGSensorTailView ball, float x, float y) throws Exception {
        ball.setProgress(x, y);
        AtomicBoolean idle = (AtomicBoolean) field(ball, "canSetPoint");
        TestApp.await(() -> idle.get() ? idle : null);
        return (Point) field(ball, "currentPoint");
    }

    /** The ball sent right along its own row (x 500, y 0) travels the whole way, 36 pixels. */
    @Test
    public void theGSensorBallTravelsAlongItsRowToTheTarget() throws Exception {
        Point at = afterTrip(ball(), 500, 0);
        assertEquals(136, at.x);
        assertEquals(100, at.y);
    }

    /** The ball sent on a shallow slope (x 1000, y 100) still climbs its 7 pixels once x has arrived. */
    @Test
    public void theGSensorBallFinishesAShallowSlope() throws Exception {
        Point at = afterTrip(ball(), 1000, 100);
        assertEquals(171, at.x);
        assertEquals(107, at.y);
    }

    /** The ball sent straight down (x 0, y 500) travels the whole way, 36 pixels. */
    @Test
    public void theGSensorBallTravelsStraightDownToTheTarget() throws Exception {
        Point at = afterTrip(ball(), 0, 500);
        assertEquals(100, at.x);
        assertEquals(136, at.y);
    }

    /** reset() redraws the ball at the centre, and a trip under way does not carry it off again. */
    @Test
    public void theGSensorBallResetStaysAtTheCentre() throws Exception {
        SRGSensorTailView ball = ball();
        shadowOf(ball).clearWasInvalidated();
        ball.reset();
        assertTrue(shadowOf(ball).wasInvalidated());
        ball.setProgress(500, 0);
        ball.reset();
        Thread.sleep(600);
        Point at = (Point) field(ball, "currentPoint");
        assertEquals(100, at.x);
        assertEquals(100, at.y);
    }

    /** A track that starts at a steady 20 m/s holds no harsh acceleration at its first fix. */
    @Test
    public void aTrackStartedInMotionHasNoAccelerationAtItsFirstFix() throws Exception {
        File dir = Files.createTempDirectory("sr").toFile();
        StringBuilder gpx = new StringBuilder("<gpx><trk><trkseg>");
        for (int s = 0; s < 4; s++) {
            gpx.append(String.format(java.util.Locale.US,
                    "<trkpt lat=\"%.7f\" lon=\"8.0\"><time>2026-12-18T10:00:0%dZ</time></trkpt>", 47 + s * 20 / 110540d, s));
        }
        Files.write(new File(dir, "track.gpx").toPath(), gpx.append("</trkseg></trk></gpx>").toString().getBytes(StandardCharsets.UTF_8));
        SR_S_INPUT_INFO input = new SR_S_INPUT_INFO();
        input.srFilePath = dir.getPath();
        SR_S_FEATURE_INFO info = SRAnalysisService.SRAnalysisAllFeature(input);
        assertEquals(0f, info.gy[1], 0f);
        assertTrue(info.accXBuf.infoList.isEmpty());
    }

    /** A fix recorded after one video's track was saved is kept in the next video's track in the track folder, not written to the closed file. */
    @Test
    public void aFixRecordedAfterASavedTrackIsKept() throws Exception {
        TestApp.init();
        File temp = new File(StorageMgr.CACHE_PATH_SPORT + "tempSportFileUrl.gpx");
        File saved = new File(StorageMgr.getExtTrackSportDir() + "normal_second.gpx");
        temp.delete();
        saved.delete();
        SportHandlerMgr sport = new SportHandlerMgr(null, null, null);
        sport.updateCropVideoNormal(new GpsRmcInfo("$GPRMC,first"), true);
        sport.saveNomalSportDate("/video/first.mp4");
        sport.updateCropVideoNormal(new GpsRmcInfo("$GPRMC,second"), true);
        sport.saveNomalSportDate("/video/second.mp4");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("$GPRMC,second"));
    }
}
