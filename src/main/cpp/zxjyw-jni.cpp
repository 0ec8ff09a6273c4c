// zxjyw-jni: the app's own JNI library, loaded by PageAdjustActivity and OldPageAdjustActivity
// (System.loadLibrary("zxjyw-jni")). It implements their native methods against OpenCV 4, as the two
// callers use them:
//   String measureLaplacian(long matAddr)  - sharpness of the photo: the variance of the Laplacian of
//                                            its grey image; the callers take a score above 300 as sharp.
//   String calculatePoints(String fileName) - the four corners of the homework page in the image file,
//                                            "x0,y0,x1,y1,x2,y2,x3,y3" in the order top-left, top-right,
//                                            bottom-right, bottom-left, in the pixels of the file as
//                                            BitmapFactory.decodeFile reads it (no EXIF rotation).
//                                            "0,0,0,0,0,0,0,0" when no page is found: the callers' order
//                                            check rejects it and they fall back to their own rectangle.
// Both run on the callers' AsyncTask threads and must always hand back a string the callers can parse.

#include <jni.h>

#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>

#include <algorithm>
#include <cmath>
#include <cstdio>
#include <string>
#include <vector>

namespace {

const char *const NO_PAGE = "0,0,0,0,0,0,0,0";

// Longest side of the copy the page is searched in; the corners are scaled back to full size.
const double SEARCH_SIZE = 600.0;

// A page smaller than this share of the photo is not taken for the page; an outline larger than
// MAX_PAGE_AREA is the photo's own frame (a photo of one even surface), not a page in it.
const double MIN_PAGE_AREA = 0.15;
const double MAX_PAGE_AREA = 0.98;

std::string measureLaplacian(const cv::Mat &image) {
    if (image.empty()) {
        return "0";
    }
    cv::Mat grey;
    switch (image.channels()) {
        case 4: cv::cvtColor(image, grey, cv::COLOR_RGBA2GRAY); break; // Utils.bitmapToMat gives RGBA
        case 3: cv::cvtColor(image, grey, cv::COLOR_RGB2GRAY); break;
        default: grey = image; break;
    }
    // The 3x3 Laplacian of 8-bit grey stays within +-1020, so 16-bit keeps it exact at a quarter of
    // the memory of doubles on a full-resolution photo.
    cv::Mat laplacian;
    cv::Laplacian(grey, laplacian, CV_16S);
    cv::Scalar mean, stddev;
    cv::meanStdDev(laplacian, mean, stddev);
    char buffer[64];
    std::snprintf(buffer, sizeof buffer, "%.2f", stddev[0] * stddev[0]);
    return buffer;
}

// Orders four corners as top-left, top-right, bottom-right, bottom-left: clockwise on screen
// (y grows downwards) starting from the corner nearest the image origin.
std::vector<cv::Point2f> orderCorners(const std::vector<cv::Point2f> &corners) {
    cv::Point2f centre(0, 0);
    for (const cv::Point2f &p : corners) {
        centre += p;
    }
    centre *= 0.25f;
    std::vector<cv::Point2f> ordered(corners);
    std::sort(ordered.begin(), ordered.end(), [&centre](const cv::Point2f &a, const cv::Point2f &b) {
        return std::atan2(a.y - centre.y, a.x - centre.x) < std::atan2(b.y - centre.y, b.x - centre.x);
    });
    size_t first = 0;
    for (size_t i = 1; i < ordered.size(); i++) {
        if (ordered[i].x + ordered[i].y < ordered[first].x + ordered[first].y) {
            first = i;
        }
    }
    std::rotate(ordered.begin(), ordered.begin() + first, ordered.end());
    return ordered;
}

// The largest convex four-sided outline in a binary edge/threshold image whose area lies between
// minArea and maxArea, or an empty vector.
std::vector<cv::Point> largestQuad(const cv::Mat &binary, double minArea, double maxArea) {
    std::vector<std::vector<cv::Point>> contours;
    cv::findContours(binary, contours, cv::RETR_LIST, cv::CHAIN_APPROX_SIMPLE);
    std::vector<cv::Point> best;
    double bestArea = minArea;
    for (const std::vector<cv::Point> &contour : contours) {
        std::vector<cv::Point> hull;
        cv::convexHull(contour, hull);
        double perimeter = cv::arcLength(hull, true);
        std::vector<cv::Point> approx;
        cv::approxPolyDP(hull, approx, 0.02 * perimeter, true);
        if (approx.size() != 4 || !cv::isContourConvex(approx)) {
            continue;
        }
        double area = std::fabs(cv::contourArea(approx));
        if (area > bestArea && area <= maxArea) {
            bestArea = area;
            best = approx;
        }
    }
    return best;
}

std::string calculatePoints(const std::string &fileName) {
    // Same pixel frame as BitmapFactory.decodeFile: the stored orientation, full resolution.
    cv::Mat image = cv::imread(fileName, cv::IMREAD_GRAYSCALE | cv::IMREAD_IGNORE_ORIENTATION);
    if (image.empty()) {
        return NO_PAGE;
    }
    double scale = std::min(1.0, SEARCH_SIZE / std::max(image.cols, image.rows));
    cv::Mat small;
    if (scale < 1.0) {
        cv::resize(image, small, cv::Size(), scale, scale, cv::INTER_AREA);
    } else {
        small = image;
    }
    cv::Mat blurred;
    cv::GaussianBlur(small, blurred, cv::Size(5, 5), 0);
    double minArea = MIN_PAGE_AREA * small.cols * small.rows;
    double maxArea = MAX_PAGE_AREA * small.cols * small.rows;

    // First the page's edges; closed up a little so a broken edge line still makes one outline.
    cv::Mat edges;
    cv::Canny(blurred, edges, 30, 90);
    cv::dilate(edges, edges, cv::getStructuringElement(cv::MORPH_RECT, cv::Size(3, 3)));
    std::vector<cv::Point> quad = largestQuad(edges, minArea, maxArea);
    if (quad.empty()) {
        // Then the page as the bright region against a darker background.
        cv::Mat bright;
        cv::threshold(blurred, bright, 0, 255, cv::THRESH_BINARY | cv::THRESH_OTSU);
        cv::morphologyEx(bright, bright, cv::MORPH_OPEN,
                         cv::getStructuringElement(cv::MORPH_RECT, cv::Size(5, 5)));
        quad = largestQuad(bright, minArea, maxArea);
    }
    if (quad.empty()) {
        return NO_PAGE;
    }

    std::vector<cv::Point2f> corners;
    for (const cv::Point &p : quad) {
        corners.push_back(cv::Point2f((float) (p.x / scale), (float) (p.y / scale)));
    }
    corners = orderCorners(corners);
    std::string result;
    char buffer[64];
    for (size_t i = 0; i < corners.size(); i++) {
        std::snprintf(buffer, sizeof buffer, "%s%.1f,%.1f", i == 0 ? "" : ",", corners[i].x, corners[i].y);
        result += buffer;
    }
    return result;
}

jstring measureLaplacianJni(JNIEnv *env, jlong matAddr) {
    std::string score = "0";
    try {
        score = measureLaplacian(*reinterpret_cast<cv::Mat *>(matAddr));
    } catch (const cv::Exception &) {
        // A Mat OpenCV cannot measure counts as not sharp.
    }
    return env->NewStringUTF(score.c_str());
}

jstring calculatePointsJni(JNIEnv *env, jstring fileName) {
    std::string points = NO_PAGE;
    if (fileName != nullptr) {
        const char *chars = env->GetStringUTFChars(fileName, nullptr);
        std::string path(chars);
        env->ReleaseStringUTFChars(fileName, chars);
        try {
            points = calculatePoints(path);
        } catch (const cv::Exception &) {
            // An image OpenCV cannot process counts as no page found.
        }
    }
    return env->NewStringUTF(points.c_str());
}

} // namespace

extern "C" {

JNIEXPORT jstring JNICALL
Java_com_lormeza_ehelper_activity_homework_PageAdjustActivity_calculatePoints(JNIEnv *env, jobject, jstring fileName) {
    return calculatePointsJni(env, fileName);
}

JNIEXPORT jstring JNICALL
Java_com_lormeza_ehelper_activity_homework_PageAdjustActivity_measureLaplacian(JNIEnv *env, jobject, jlong matAddr) {
    return measureLaplacianJni(env, matAddr);
}

JNIEXPORT jstring JNICALL
Java_com_lormeza_ehelper_activity_homework_OldPageAdjustActivity_calculatePoints(JNIEnv *env, jobject, jstring fileName) {
    return calculatePointsJni(env, fileName);
}

JNIEXPORT jstring JNICALL
Java_com_lormeza_ehelper_activity_homework_OldPageAdjustActivity_measureLaplacian(JNIEnv *env, jobject, jlong matAddr) {
    return measureLaplacianJni(env, matAddr);
}

} // extern "C"
