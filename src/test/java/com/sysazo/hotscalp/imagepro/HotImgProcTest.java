/*
 * Checks which way each native measure of HotImgProc moves on synthetic four-channel images: a
 * plain fill is the baseline, and each variant adds one feature drawn with OpenCV. The measures
 * take the native addresses of the source and destination Mats, and one dst is reused for every
 * call.
 */
package com.sysazo.hotscalp.imagepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

/**
 * The measures' directions: what each one sees in the pixels moves its score the right way.
 */
@RunWith(RobolectricTestRunner.class)
public class HotImgProcTest {
    private final HotImgProc proc = new HotImgProc();

    private static Mat skin(Scalar colour) {
        // Mat takes rows first, so the image is 320 wide and 240 high, with every pixel the given
        // colour.
        return new Mat(240, 320, CvType.CV_8UC4, colour);
    }

    @Test
    public void eachMeasureFollowsWhatItSees() {
        Mat plain = skin(new Scalar(200, 160, 140, 255));
        Mat shiny = skin(new Scalar(200, 160, 140, 255));
        Mat red = skin(new Scalar(230, 90, 80, 255));
        Mat spotted = skin(new Scalar(200, 160, 140, 255));
        Mat hairy = skin(new Scalar(200, 160, 140, 255));
        for (int i = 0; i < 12; i++) {
            // Twelve features 25 pixels apart, x from 20 to 295, fit inside the 320 width;
            // thickness -1 fills the circles.
            Imgproc.circle(shiny, new Point(20 + 25 * i, 120), 10, new Scalar(255, 255, 255, 255), -1);
            Imgproc.circle(spotted, new Point(20 + 25 * i, 60), 4, new Scalar(40, 30, 30, 255), -1);
            // Each line crosses the full height, slanting 20 pixels, and is 6 pixels thick.
            Imgproc.line(hairy, new Point(10 + 25 * i, 0), new Point(30 + 25 * i, 239), new Scalar(20, 15, 10, 255), 6);
        }
        Mat dst = new Mat();

        assertTrue(proc.GetWaterOilvalue(shiny.getNativeObjAddr(), dst.getNativeObjAddr(), false)
                < proc.GetWaterOilvalue(plain.getNativeObjAddr(), dst.getNativeObjAddr(), false));
        assertTrue(proc.GetYanzhengValue(red.getNativeObjAddr(), dst.getNativeObjAddr(), false)
                < proc.GetYanzhengValue(plain.getNativeObjAddr(), dst.getNativeObjAddr(), false));
        assertTrue(proc.GetMaokongValue(spotted.getNativeObjAddr(), dst.getNativeObjAddr(), false)
                < proc.GetMaokongValue(plain.getNativeObjAddr(), dst.getNativeObjAddr(), false));
        assertTrue(proc.GetDamaged(hairy.getNativeObjAddr(), dst.getNativeObjAddr(), false)
                < proc.GetDamaged(plain.getNativeObjAddr(), dst.getNativeObjAddr(), false));
        assertTrue(proc.GetDensity(hairy.getNativeObjAddr(), dst.getNativeObjAddr(), false)
                > proc.GetDensity(plain.getNativeObjAddr(), dst.getNativeObjAddr(), false));

        // dst holds the last call's output, which has the input's size and four 8-bit channels.
        assertEquals(CvType.CV_8UC4, dst.type());
        assertEquals(plain.size(), dst.size());
        assertTrue(proc.videoBlurDetect(plain.getNativeObjAddr()) < 1.0);
        assertTrue(proc.videoBlurDetect(hairy.getNativeObjAddr()) > 1.0);
    }
}
