/*
 * Decodes an image file into a bitmap reduced toward a requested size. decodeBounds reads only the
 * image dimensions, and calculateSampleRatio turns them into a raw ratio. computeSampleSize then
 * rounds that ratio before the full decode.
 */
package com.pribenia.commsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapDecoder {

    private static int computeSampleSize(BitmapFactory.Options options, int targetSize, int targetArea) {
        int initialSampleSize = calculateSampleRatio(options, targetSize, targetArea);
        int sampleSize;
        
        // Ratios up to 8 round up to a power of two, and larger ones round up to a multiple of 8.
        // For example, 3 becomes 4, 8 stays 8 and 10 becomes (10+7)/8*8 = 16.
        if (initialSampleSize <= 8) {
            sampleSize = 1;
            while (sampleSize < initialSampleSize) {
                sampleSize <<= 1;
            }
        } else {
            sampleSize = (initialSampleSize + 7) / 8 * 8;
        }

        return sampleSize;
    }

    public static Bitmap decodeSampledFile(String filePath, int width, int height) throws FileNotFoundException {
        File targetFile = new File(filePath);
        
        // A missing file fails at once with FileNotFoundException instead of yielding a null
        // bitmap.
        if (!targetFile.exists()) 
            throw new FileNotFoundException();
        
        FileInputStream inputStream = new FileInputStream(targetFile);
        // decodeBounds always returns a new Options object, so the sampling branch below always
        // runs.
        BitmapFactory.Options options = decodeBounds(filePath);

        if (options != null) {
            Rect rect = createRect(width, height);
            int targetWidth = rect.width();
            int targetHeight = rect.height();
            // The larger side is the size limit and the product is the area limit; for example
            // 480x800 gives 800 and 384000.
            int targetSize = targetWidth > targetHeight ? targetWidth : targetHeight;
            int targetArea = targetWidth * targetHeight;

            options.inSampleSize = computeSampleSize(options, targetSize, targetArea);
            options.inJustDecodeBounds = false;
        }

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        try {
            // A close failure is only logged, and the decoded bitmap, possibly null, is still
            // returned.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static BitmapFactory.Options decodeBounds(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        return options;
    }

    private static Rect createRect(int screenWidth, int screenHeight) {
        return new Rect(0, 0, screenWidth, screenHeight);
    }

    private static int calculateSampleRatio(BitmapFactory.Options options, int targetSize, int targetArea) {
        double width = options.outWidth;
        double height = options.outHeight;
        
        // lowerBound is the smallest ratio that fits the pixel count into targetArea. For a
        // 1920x1080 image and area 384000: sqrt(2073600/384000) ≈ 2.32, which gives 3. Passing -1
        // disables either bound.
        int lowerBound = (targetArea == -1) ? 1 : (int) Math.ceil(Math.sqrt((width * height) / targetArea));
        // With targetSize 800 this gives min(floor(1920/800), floor(1080/800)) = min(2, 1) = 1.
        int upperBound = (targetSize == -1) ? 128 : (int) Math.min(Math.floor(width / targetSize), 
                                                                 Math.floor(height / targetSize));

        // In the example 1 < 3, so 3 is returned, and computeSampleSize rounds it to 4.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        // If both limits are given and fit, upperBound is used. If only the area is given,
        // lowerBound is used. With neither, the ratio is 1.
        return (targetArea != -1 || targetSize != -1) ? 
               ((targetSize == -1) ? lowerBound : upperBound) : 1;
    }
}
