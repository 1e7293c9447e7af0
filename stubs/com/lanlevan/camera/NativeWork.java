package com.lanlevan.camera;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for the project's native library "native" (its C++ code is not in the tree): the JNI
 * entries of NativeInterface (stubs/native/native.c) hand each call on to the static method of the
 * same name here, which does the work on OpenCV's Java API. Every long is the address of a cv::Mat
 * owned by the caller.
 */
public final class NativeWork {

    private NativeWork() {
    }

    /**
     * A Mat over the caller's cv::Mat that leaves it to its owner when collected.
     */
    private static final class Borrowed extends Mat {
        Borrowed(long address) {
            super(address);
        }

        @Override
        protected void finalize() {
        }
    }

    /**
     * The largest rectangle of filled pixels (alpha > 0 for 4 channels, not black otherwise) as
     * {x, y, width, height}. The image is an equirectangular panorama, so a rectangle may run over
     * the right edge and on from column 0: then x + width passes the image width.
     */
    public static int[] getMaxRect(long image) {
        Mat src = new Borrowed(image);
        Mat filled = new Mat();
        if (src.channels() == 4) {
            Core.extractChannel(src, filled, 3);
        } else if (src.channels() == 3) {
            Imgproc.cvtColor(src, filled, Imgproc.COLOR_BGR2GRAY);
        } else {
            src.copyTo(filled);
        }
        int rows = filled.rows();
        int cols = filled.cols();
        byte[] row = new byte[cols];
        // heights[c] counts the filled pixels above and in the current row of column c (c and
        // c + cols are the same column, so a rectangle can wrap around).
        int[] heights = new int[cols * 2];
        int[] stack = new int[cols * 2 + 1];
        long bestArea = 0;
        int[] best = new int[]{0, 0, 0, 0};
        for (int y = 0; y < rows; y++) {
            filled.get(y, 0, row);
            for (int c = 0; c < cols; c++) {
                int height = row[c] != 0 ? heights[c] + 1 : 0;
                heights[c] = height;
                heights[c + cols] = height;
            }
            int top = 0;
            for (int c = 0; c <= cols * 2; c++) {
                int height = c < cols * 2 ? heights[c] : 0;
                while (top > 0 && heights[stack[top - 1]] >= height) {
                    int barHeight = heights[stack[--top]];
                    int left = top > 0 ? stack[top - 1] + 1 : 0;
                    int width = Math.min(c - left, cols);
                    long area = (long) barHeight * width;
                    if (area > bestArea) {
                        bestArea = area;
                        best = new int[]{left % cols, y - barHeight + 1, width, barHeight};
                    }
                }
                stack[top++] = c;
            }
        }
        return best;
    }

    /**
     * Draws the photo into the equirectangular panorama (4 channels; the drawn pixels get alpha
     * 255) where it lies on the sphere. matrix is the photo's projection times its view (column
     * major): a direction of the sphere lands on the photo at its normalized device coordinates;
     * photo row 0 lies at the bottom (y = -1), as on the capture screen's textured quad. Panorama
     * columns run with the yaw of MathFun.point3DToDeg (0 to 2π), rows from straight up to down.
     */
    public static void drawTo(long source, long panorama, float[] matrix) {
        Mat src = new Borrowed(source);
        Mat dst = new Borrowed(panorama);
        Mat photo = new Mat();
        if (src.channels() == 3) {
            Imgproc.cvtColor(src, photo, Imgproc.COLOR_BGR2BGRA);
        } else {
            src.copyTo(photo);
        }
        int cols = dst.cols();
        int rows = dst.rows();
        int photoWidth = photo.cols();
        int photoHeight = photo.rows();
        float[] cosYaw = new float[cols];
        float[] sinYaw = new float[cols];
        for (int c = 0; c < cols; c++) {
            double yaw = (c + 0.5) * 2 * Math.PI / cols;
            cosYaw[c] = (float) Math.cos(yaw);
            sinYaw[c] = (float) Math.sin(yaw);
        }
        int band = 128;
        float[] mapX = new float[band * cols];
        float[] mapY = new float[band * cols];
        for (int y0 = 0; y0 < rows; y0 += band) {
            int count = Math.min(band, rows - y0);
            boolean any = false;
            for (int r = 0; r < count; r++) {
                double pitch = Math.PI / 2 - (y0 + r + 0.5) * Math.PI / rows;
                float cosPitch = (float) Math.cos(pitch);
                float up = (float) Math.sin(pitch);
                for (int c = 0; c < cols; c++) {
                    float x = cosYaw[c] * cosPitch;
                    float z = sinYaw[c] * cosPitch;
                    float w = matrix[3] * x + matrix[7] * up + matrix[11] * z + matrix[15];
                    int i = r * cols + c;
                    mapX[i] = -1;
                    mapY[i] = -1;
                    if (w <= 0) {
                        continue;
                    }
                    float nx = (matrix[0] * x + matrix[4] * up + matrix[8] * z + matrix[12]) / w;
                    float ny = (matrix[1] * x + matrix[5] * up + matrix[9] * z + matrix[13]) / w;
                    if (nx < -1 || nx > 1 || ny < -1 || ny > 1) {
                        continue;
                    }
                    mapX[i] = (nx + 1) / 2 * (photoWidth - 1);
                    mapY[i] = (ny + 1) / 2 * (photoHeight - 1);
                    any = true;
                }
            }
            if (!any) {
                continue;
            }
            Mat bandX = new Mat(count, cols, CvType.CV_32FC1);
            Mat bandY = new Mat(count, cols, CvType.CV_32FC1);
            bandX.put(0, 0, java.util.Arrays.copyOf(mapX, count * cols));
            bandY.put(0, 0, java.util.Arrays.copyOf(mapY, count * cols));
            Imgproc.remap(photo, dst.submat(y0, y0 + count, 0, cols), bandX, bandY,
                    Imgproc.INTER_LINEAR, Core.BORDER_TRANSPARENT);
        }
    }

    /**
     * The photo with its colours adjusted, each value from -1 to 1 with 0 leaving it as it is:
     * contrast (light and dark spread from mid-grey, up to twice or down to grey), temperature
     * (warmer: more red, less blue) and saturation (up to twice, down to grey). BGR in, BGR out.
     */
    public static void adjustPhoto(long source, long result, float contrast, float temperature, float saturation) {
        Mat src = new Borrowed(source);
        Mat dst = new Borrowed(result);
        Mat work = new Mat();
        src.convertTo(work, CvType.CV_8UC3, 1 + contrast, 128 * -contrast);
        Mat hsv = new Mat();
        Imgproc.cvtColor(work, hsv, Imgproc.COLOR_BGR2HSV);
        Mat channel = new Mat();
        Core.extractChannel(hsv, channel, 1);
        channel.convertTo(channel, -1, 1 + saturation, 0);
        Core.insertChannel(channel, hsv, 1);
        Imgproc.cvtColor(hsv, work, Imgproc.COLOR_HSV2BGR);
        Core.extractChannel(work, channel, 0);
        channel.convertTo(channel, -1, 1, -64 * temperature);
        Core.insertChannel(channel, work, 0);
        Core.extractChannel(work, channel, 2);
        channel.convertTo(channel, -1, 1, 64 * temperature);
        Core.insertChannel(channel, work, 2);
        work.copyTo(dst);
    }

    /**
     * Draws copy number copy of the collage into the equirectangular background (BGR): the photo
     * (BGR) seen through the template (BGR with a border of 2 pixels; mask = its alpha) as on the
     * preview, where the template lies over the photo. projection is the template's projection;
     * rect is where the first copy lies in the background, and copy n lies n tenths of the width
     * further right (wrapping), as the preview turns slot n by n * 36 degrees. The photo fills 34
     * degrees of the template's 36.
     */
    public static void puzzleDrawTo(long template, long mask, long photo, long background,
                                    float[] projection, int[] rect, int copy) {
        Mat tmplt = new Borrowed(template);
        Mat tmpltMask = new Borrowed(mask);
        Mat photoMat = new Borrowed(photo);
        Mat bg = new Borrowed(background);
        int border = 2;
        int tmpltWidth = tmplt.cols() - border * 2;
        int tmpltHeight = tmplt.rows() - border * 2;
        byte[] tmpltPixels = new byte[(int) tmplt.total() * 3];
        byte[] maskPixels = new byte[(int) tmpltMask.total()];
        byte[] photoPixels = new byte[(int) photoMat.total() * 3];
        tmplt.get(0, 0, tmpltPixels);
        tmpltMask.get(0, 0, maskPixels);
        photoMat.get(0, 0, photoPixels);
        double photoScale = Math.tan(Math.toRadians(18)) / Math.tan(Math.toRadians(17));
        double radiansPerPixel = Math.PI / bg.rows();
        int bgWidth = bg.cols();
        int shift = copy * bgWidth / 10;
        byte[] bgRow = new byte[bgWidth * 3];
        for (int y = Math.max(0, rect[1]); y < Math.min(bg.rows(), rect[1] + rect[3]); y++) {
            double pitch = Math.PI / 2 - y * radiansPerPixel;
            bg.get(y, 0, bgRow);
            for (int x = rect[0]; x < rect[0] + rect[2]; x++) {
                double yaw = x * radiansPerPixel + Math.PI / 2;
                float[] point = MathFun.degToPoint3D(new float[]{(float) yaw, (float) pitch});
                float w = projection[3] * point[0] + projection[7] * point[1] + projection[11] * point[2] + projection[15];
                if (w <= 0) {
                    continue;
                }
                double nx = (projection[0] * point[0] + projection[4] * point[1] + projection[8] * point[2] + projection[12]) / w;
                double ny = (projection[1] * point[0] + projection[5] * point[1] + projection[9] * point[2] + projection[13]) / w;
                if (nx < -1 || nx > 1 || ny < -1 || ny > 1) {
                    continue;
                }
                int bgIndex = (((x + shift) % bgWidth + bgWidth) % bgWidth) * 3;
                double px = nx * photoScale;
                double py = ny * photoScale;
                if (px >= -1 && px <= 1 && py >= -1 && py <= 1) {
                    int photoX = (int) Math.min(photoMat.cols() - 1, (px + 1) / 2 * photoMat.cols());
                    int photoY = (int) Math.min(photoMat.rows() - 1, (1 - py) / 2 * photoMat.rows());
                    System.arraycopy(photoPixels, (photoY * photoMat.cols() + photoX) * 3, bgRow, bgIndex, 3);
                }
                int tmpltX = border + (int) Math.min(tmpltWidth - 1, (nx + 1) / 2 * tmpltWidth);
                int tmpltY = border + (int) Math.min(tmpltHeight - 1, (1 - ny) / 2 * tmpltHeight);
                int alpha = maskPixels[tmpltY * tmplt.cols() + tmpltX] & 0xff;
                if (alpha > 0) {
                    int tmpltIndex = (tmpltY * tmplt.cols() + tmpltX) * 3;
                    for (int i = 0; i < 3; i++) {
                        bgRow[bgIndex + i] = (byte) (((tmpltPixels[tmpltIndex + i] & 0xff) * alpha
                                + (bgRow[bgIndex + i] & 0xff) * (255 - alpha)) / 255);
                    }
                }
            }
            bg.put(y, 0, bgRow);
        }
    }
}
