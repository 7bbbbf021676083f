package com.welveza.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.MediaStore;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides utility methods to perform common and complex operations with Images on Android.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";


    /**
     * Calculates the sample size to downsample an image loaded from source to the target.
     * @param source The source size of the image you want to load.
     * @param target The target size of the image
     * @return The value to use as BitmapFactory.Options.inSampleSize.
     */
    public static int calculateInSampleSize(Point source, Point target) {
        // Delegates with ignorePowerOfTwo false, so the ratios are rounded up and the larger one
        // is used.
        return calculateInSampleSize(source, target, false);
    }

    /**
     * Calculates the sample size to downsample an image loaded from source to the target.
     * @param source The source size of the image you want to load.
     * @param target The target size of the image
     * @param ignorePowerOfTwo If set to true, the sample size keeps both dimensions at or above the
     * target size, otherwise the sample size makes both dimensions fit within the target size.
     * @return The value to use as BitmapFactory.Options.inSampleSize.
     */
    public static int calculateInSampleSize(Point source, Point target, boolean ignorePowerOfTwo) {

        int rawHeight = source.y;
        int rawWidth = source.x;
        int inSampleSize = 1;

        // A source that already fits in both dimensions keeps a sample size of 1. Example: source
        // 4000x3000 with target 1000x1000 gives ratios 4.0 and 3.0, and by default the larger, 4,
        // is passed to Util.upperPowerOfTwo.
        if (rawHeight > target.y || rawWidth > target.x) {

            final float heightRatio = (float)rawHeight / (float)target.y;
            final float widthRatio = (float)rawWidth / (float)target.x;

            // With ignorePowerOfTwo, round down and use the smaller ratio, so both dimensions stay
            // at least the requested size. Otherwise round up and use the larger ratio.
            int approxWidth = (int)(ignorePowerOfTwo ? Math.floor(widthRatio) : Math.ceil(widthRatio));
            int approxHeight = (int)(ignorePowerOfTwo ? Math.floor(heightRatio) : Math.ceil(heightRatio));

            // Math.max keeps the result at least 1. With ignorePowerOfTwo the smaller ratio is
            // floored and can be 0: source 2000x500 with target 1000x1000 gives a height ratio of
            // 0.5, which floors to 0.
            inSampleSize = Math.max(1, ignorePowerOfTwo ?
                    Util.lowerPowerOfTwo(heightRatio < widthRatio ? approxHeight : approxWidth) :
                    Util.upperPowerOfTwo(widthRatio < heightRatio ? approxHeight : approxWidth));
        }
        return inSampleSize;
    }

    /**
     * Retrieve the bitmap size of the image at {@code imageUri}.
     * @param context Context to use for loading image
     * @param imageUri The Uri to the file or resource to retrieve bitmap dimensions
     * @return The bitmap size of the image
     * @throws IOException If an error occurs while loading the image from given Uri
     */
    public static Point getBitmapDimensions(Context context, Uri imageUri, final boolean checkExif) throws IOException {
        // Without checkExif the orientation counts as normal, so width and height are never
        // swapped.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (checkExif) {
            orientation = getExifOrientation(context, imageUri);
        }
        return getBitmapDimensions(context, imageUri, orientation);
    }

    public static Point getBitmapDimensions(Context context, Uri imageUri, final int exifOrientation) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded. No pixel memory is allocated, no bitmap is returned, and
        // outWidth/outHeight hold the stored, unrotated size.
        options.inJustDecodeBounds = true;
        loadBitmap(context, imageUri, options);
        // These four orientations are shown turned a quarter turn, so width and height swap to
        // give the displayed size.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return new Point(options.outHeight, options.outWidth);
            default:
                break;
        }
        return new Point(options.outWidth, options.outHeight);
    }


    /**
     * Calculates what the dimensions should be of the source rect, when scaled to fit inside the destination rect.
     * @param sourceDimensions The dimensions of the original source rect.
     * @param destinationDimensions The dimensions of the destination rect.
     * @return The dimensions of the source, when scaled to fit inside the destination rect.
     */
    public static Point getScaledDimensions(Point sourceDimensions, Point destinationDimensions) {
        // Make sure we don't go to a bigger size
        if (sourceDimensions.y <= destinationDimensions.y && sourceDimensions.x <= destinationDimensions.x) {
            // Images are never enlarged. The same Point instance is returned, not a copy, so a
            // caller that mutates the result also mutates its argument.
            return sourceDimensions;
        }

        // We don't want to go bigger, so scale to fit, maintaining the aspect ratio.
        final float sourceAspectRatio = (float)sourceDimensions.x / (float)sourceDimensions.y;
        final float destinationAspectRatio = (float)destinationDimensions.x / (float)destinationDimensions.y;

        // Example: source 4000x3000 (ratio 1.33) into 1000x1000 (ratio 1.0). The source is wider,
        // so the width becomes 1000 and the height 1000 / 1.33 = 750. The computed side is
        // truncated, not rounded.
        if (sourceAspectRatio >= destinationAspectRatio) {
            // scale by the width
            return new Point(destinationDimensions.x, (int)(destinationDimensions.x / sourceAspectRatio));
        } else {
            // scale by the height
            return new Point((int)(destinationDimensions.y * sourceAspectRatio), destinationDimensions.y);
        }
    }

    /**
     * Crops the source bitmap to the given rect.
     * @param source The source bitmap to crop.
     * @param cropRect The area of the source bitmap to keep.
     * @return The source bitmap cropped to the given rect.
     */
    public static Bitmap cropBitmap(Bitmap source, Rect cropRect) {
        // cropRect must lie inside source; createBitmap throws IllegalArgumentException otherwise.
        return Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    /**
     * Rotates a bitmap by reading the Exif data and applying the appropriate orientation.
     * This will return the original sourceBitmap if no orientation is detected or needed.
     * @param sourceBitmap Source image to apply Exif rotation to.
     * @param context Used for loading exif data if available.
     * @param imageUri Uri used for reading exif data if available as well as the original source file for the bitmap.
     * @param cropRect Optionally crops the bitmap, post-processing the rotation. Pass null to disable.
     * @param recycleSourceBitmap If you do not intend to use the source bitmap you pass in, you can
     * recycle it directly.  Will not recycle if you retrun the original source (no rotation necessary).
     * @return A bitmap instance that has been properly rotated based on the Exif data of the original source file.
     * @throws IOException If an error occurs reading Exif data.
     */
    public static Bitmap exifRotate(Bitmap sourceBitmap, Context context, Uri imageUri, Rect cropRect, boolean recycleSourceBitmap) throws IOException {
        final int exifOrientation = getExifOrientation(context, imageUri);
        return exifRotate(sourceBitmap, exifOrientation, cropRect, recycleSourceBitmap);
    }

    /**
     * Rotates the given bitmap based on the Exif orientation.
     * @param sourceBitmap Source image to apply Exif rotation to.
     * @param exifOrientation Orientation as defined in {@link ExifInterface}
     * @param cropRect Optionally crops the bitmap, post-processing the rotation. Pass null to disable.
     * @param recycleSourceBitmap If you do not intend to use the source bitmap you pass in, you can
     * recycle it directly.  Will not recycle if you retrun the original source (no rotation necessary).
     * @return A bitmap instance that has been properly rotated if needed.
     */
    public static Bitmap exifRotate(Bitmap sourceBitmap, int exifOrientation, Rect cropRect, boolean recycleSourceBitmap) {
        // If the orientation needs no change, the matrix stays the identity and only the crop is
        // applied.
        Matrix bitmapMatrix = new Matrix();
        switch(exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                bitmapMatrix.setScale(-1.0f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmapMatrix.setRotate(180);
                break;
            // Rotating 180 degrees and then mirroring horizontally gives a vertical flip.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                bitmapMatrix.setRotate(180);
                bitmapMatrix.postScale(-1.0f, 1.0f);
                break;
            }
            // Transpose and transverse are a quarter turn plus a horizontal mirror. postScale
            // applies the mirror after the rotation.
            case ExifInterface.ORIENTATION_TRANSPOSE: {
                bitmapMatrix.setRotate(90);
                bitmapMatrix.postScale(-1.0f, 1.0f);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmapMatrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE: {
                bitmapMatrix.setRotate(-90);
                bitmapMatrix.postScale(-1.0f, 1.0f);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmapMatrix.setRotate(-90);
                break;
            // Normal or unknown orientations keep the identity matrix. Without a crop, the source
            // is returned unchanged and is never recycled.
            default:
                // not rotated, check if needs cropping.
                if (cropRect == null) {
                    // No crop required
                    return sourceBitmap;
                }
                break;
        }
        // rotate and (maybe) crop
        Bitmap rotated = cropRect == null ?
                Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), bitmapMatrix, true) :
                Bitmap.createBitmap(sourceBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), bitmapMatrix, true);
        // The source is recycled only after the new bitmap has been created from it.
        if (recycleSourceBitmap) {
            sourceBitmap.recycle();
        }
        return rotated;
    }

    /**
    * Retrieve the ExifInterface Orientation, if available, falling back to the MediaStore orientation.
    * @param context Context to use for loading the exif data.
    * @param imageUri The Uri to the file or resource to check exif data for.
    * @return The exif orientation such as {@link ExifInterface#ORIENTATION_ROTATE_90}, or if
    * there is no exif data or the orientation is not set, it will return {@link
    * ExifInterface#ORIENTATION_NORMAL}.
    */
    public static int getExifOrientation(Context context, Uri imageUri) {
        int exifOrientation;
        try {
            // Any failure while reading Exif is swallowed, and the MediaStore lookup is tried
            // next.
            final InputStream inputStream = IOUtil.openInputStream(context, imageUri, false);
            if (inputStream != null) {
                try {
                    ExifInterface exifInterface = new ExifInterface(inputStream);
                    exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                } finally {
                    inputStream.close();
                }
                // UNDEFINED means the tag is absent, so the code falls through to MediaStore. Any
                // defined value, including NORMAL, is returned as is.
                if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
                    return exifOrientation;
                }
            }

        } catch (Exception e) {
            // no exif info available
        }
        Cursor cursor = null;
        try {
            // try to read orientation.
            cursor = context.getContentResolver().query(
                    imageUri,
                    new String[]{ MediaStore.Images.ImageColumns.ORIENTATION },
                    null,
                    null,
                    null
            );
            // Only a single matching row is used. Zero or several rows fall back to
            // ORIENTATION_NORMAL.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                final int orientation = cursor.getInt(0);
                // MediaStore stores degrees. Only exactly 90, 180 and 270 map to rotations; any
                // other value, including 0, means normal.
                switch (orientation) {
                    case 90:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                        break;
                    case 180:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                        break;
                    case 270:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                        break;
                    default:
                        exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                        break;
                }
                return exifOrientation;
            }
        } catch (Exception e) {
            // ignore, fall back to the normal orientation.
        } finally {
            // The cursor is closed on every path, including the early return above.
            try {
                cursor.close();
            } catch (Exception e) {
                // ignore
            }
        }
        return ExifInterface.ORIENTATION_NORMAL;
    }


    /**
     * Shortcut method for loading a bitmap with a given bitmap size, with support for setting a specific bitmap config.
     * @param context Context to use for loading image
     * @param imageUri The Uri to the file or resource to load
     * @param bitmapSize The size of the bitmap to load the image, may be null.  This only further
     * downsamples if given size is smaller than bitmapSize, it does not load oversized images and then resize.
     * @param checkExif Whether or not we should check the Exif data of the photo to rotate it if needed.
     * @param config The {@link Bitmap.Config} to load the image with.
     * @return A bitmap image that has been resized to fit inside the given bitmapSize, may return
     * null if an error occurred while loading the file from the provided source.
     */
    public static Bitmap loadBitmap(Context context, Uri imageUri, Point bitmapSize, boolean checkExif, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        return loadBitmap(context, imageUri, bitmapSize, checkExif, options);
    }

    /**
     * Loads a bitmap with a given bitmap size, rotating it according to its Exif data (if available).
     * @param context Context to use for loading image
     * @param imageUri The Uri to the file or resource to load
     * @param bitmapSize The size of the bitmap to load the image, may be null.  This only further
     * downsamples if given size is smaller than bitmapSize, it does not load oversized images and then resize.
     * @param checkExif Whether or not we should check the Exif data of the photo to rotate it if needed.
     * @param bitmapFactoryOptions The {@link BitmapFactory.Options} used to load the bitmap.  A copy of
     * the options is used for loading.
     * @return A bitmap image that has been resized and rotated to fit inside the given bitmapSize,
     * may return null if an error occurred while loading the file from the provided source.
     */
    public static Bitmap loadBitmap(Context context, Uri imageUri, Point bitmapSize, boolean checkExif, BitmapFactory.Options bitmapFactoryOptions) {
        // Works on a copy because inSampleSize is overwritten below, so the caller's options stay
        // untouched.
        final BitmapFactory.Options options = copyBitmapFactoryOptions(bitmapFactoryOptions);

        Point bitmapDimensions;

        try {
            final int exifOrientation = checkExif ? getExifOrientation(context, imageUri) : ExifInterface.ORIENTATION_NORMAL;

            // The dimensions are in displayed orientation, so bitmapSize is compared against what
            // the user sees.
            bitmapDimensions = getBitmapDimensions(context, imageUri, exifOrientation);
            // A null bitmapSize decodes at full size.
            options.inSampleSize = bitmapSize == null ? 1 : calculateInSampleSize(bitmapDimensions, bitmapSize);

            // This decodes the stored, unrotated image; rotation is applied afterwards.
            Bitmap resizedCroppedBitmap = loadBitmap(context, imageUri, options);
            if (checkExif) {
                // The unrotated decode is recycled once a rotated copy exists. When no rotation is
                // needed it is returned as is.
                return exifRotate(resizedCroppedBitmap, exifOrientation, null, true);
            } else {
                return resizedCroppedBitmap;
            }

        } catch (IOException e) {
            // Failures while opening or measuring the image are reported as null, not thrown.
            return null;
        }
    }

    public static Bitmap loadBitmap(Context context, Uri imageUri, BitmapFactory.Options options) throws IOException {
        final InputStream inputStream = IOUtil.openInputStream(context, imageUri, true);
        // decodeStream returns null when the data cannot be decoded. It also returns null whenever
        // options.inJustDecodeBounds is set.
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    public static Bitmap loadBitmapScaled(Context context, Uri imageUri, float decodedSizeRatio, boolean useExif, Bitmap.Config bitmapConfig) {
        try {
            Point fullSize = getBitmapDimensions(context, imageUri, useExif);
            // Example: 4000x3000 with a ratio of 0.25 gives a 1000x750 target. A ratio of 1 or
            // more never enlarges, because the sample size stays 1. The orientation is read again
            // inside loadBitmap.
            Point scaledSize = new Point((int) (fullSize.x * decodedSizeRatio), (int) (fullSize.y * decodedSizeRatio));
            return loadBitmap(context, imageUri, scaledSize, useExif, bitmapConfig);

        } catch (IOException ioException) {
            return null;
        }
    }

    public static BitmapFactory.Options copyBitmapFactoryOptions(BitmapFactory.Options source) {
        BitmapFactory.Options dest = new BitmapFactory.Options();
        // inPremultiplied exists only from KitKat; inPurgeable and inInputShareable are ignored
        // from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            dest.inPremultiplied = source.inPremultiplied;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            dest.inInputShareable = source.inInputShareable;
            dest.inPurgeable = source.inPurgeable;
        }
        // Fields not listed, such as inJustDecodeBounds, inMutable and inBitmap, keep their
        // defaults in the copy. inTempStorage shares the same array.
        dest.inDensity = source.inDensity;
        dest.inDither = source.inDither;
        dest.inPreferredConfig = source.inPreferredConfig;
        dest.inSampleSize = source.inSampleSize;
        dest.inScaled = source.inScaled;
        dest.inScreenDensity = source.inScreenDensity;
        dest.inTargetDensity = source.inTargetDensity;
        dest.inTempStorage = source.inTempStorage;
        return dest;
    }

    public static Bitmap scaleBitmap(Bitmap source, float scale) {
        // Sizes are truncated. A product below 1 gives 0, which createScaledBitmap rejects with
        // IllegalArgumentException.
        return Bitmap.createScaledBitmap(
                source,
                (int) (source.getWidth() * scale),
                (int) (source.getHeight() * scale),
                true
        );
    }


    public static Drawable setDrawableIntrinsicBounds(Drawable source) {
        // Mutates the Drawable and returns the same instance for chaining. Drawables without an
        // intrinsic size report -1 here.
        source.setBounds(0, 0, source.getIntrinsicWidth(), source.getIntrinsicHeight());
        return source;
    }

    /**
     * Searches the given image Uri for any faces.  This is a blocking process, so should be
     * handled in a background thread.
     * @param context Context to use for loading the image at imageUri
     * @param imageUri The Uri of the input image to search for faces.
     * @param maxFaces The maximum number of faces to return.
     * @param maxBitmapDimensions If provided, the bitmap will be downsampled to the give
     * maxBitmapDimensions in order to ensure higher performance when detecting faces. Otherwise
     * if null, defaults to the screen dimensions of the current device.
     * @return An array of faces found, if any.
     * @throws IOException If an error occurs while pre-processing input bitmap.
     */
    public static FaceDetector.Face[] findFaces(Context context, Uri imageUri, int maxFaces, Point maxBitmapDimensions) throws IOException {
        // First, we'll downsample the input bitmap to load the image quickly.
        maxBitmapDimensions = maxBitmapDimensions == null ? DisplayUtil.getDisplaySize(context, false) : maxBitmapDimensions;
        // FaceDetector works only on RGB_565 bitmaps. Face positions refer to this downsampled,
        // Exif-rotated bitmap, not to the original image.
        Bitmap inputBitmap = loadBitmap(context, imageUri, maxBitmapDimensions, true, Bitmap.Config.RGB_565);
        if (inputBitmap == null) {
            throw new IOException("Failed to load image");
        }
        // width must be even, if not, remove a pixel
        if (inputBitmap.getWidth() % 2 != 0) {
            // FaceDetector requires an even width. Dropping the rightmost column keeps the crop
            // inside the bitmap.
            Bitmap oldBitmap = inputBitmap;
            inputBitmap = ImageUtil.cropBitmap(inputBitmap, new Rect(0, 0, inputBitmap.getWidth() - 1, inputBitmap.getHeight()));
            // The crop never covers the full width, so it is a separate bitmap and the original
            // can be recycled.
            oldBitmap.recycle();
        }

        FaceDetector.Face[] detectedFaces = new FaceDetector.Face[ maxFaces ];

        final FaceDetector faceDetector = new FaceDetector(inputBitmap.getWidth(), inputBitmap.getHeight(), maxFaces);
        int detected = faceDetector.findFaces(inputBitmap, detectedFaces);
        inputBitmap.recycle();

        // Trims the array to the number actually found, 0 up to maxFaces, so it never holds null
        // entries.
        FaceDetector.Face[] foundFaces = new FaceDetector.Face[ detected ];
        for (int i = detected-1; i >= 0; i--) {
            foundFaces[i] = detectedFaces[i];
        }
        return foundFaces;
    }

}
