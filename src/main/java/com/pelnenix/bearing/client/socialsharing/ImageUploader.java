/*
 * Uploads a local image file to the storage URI named in an upload form, scaled to fit within 1024
 * by 1024 pixels. The image is decoded with a sample size, compressed to JPEG or PNG, and packed
 * with a random UUID and its pixel size into request parameters. When online it is sent with the
 * caller's callback, and when offline it is stored as a queued form POST. A null form or an empty
 * path returns at once without calling the callback.
 */
package com.pelnenix.bearing.client.socialsharing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.HttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientManager;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.httpclient.HttpUtils;
import com.pelnenix.bearing.net.queue.QueuedRequestDatastore;
import com.pelnenix.bearing.net.request.FetchDataRequest;
import com.pelnenix.bearing.net.request.UploadImageRequest;
import com.pelnenix.util.CCLogger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ImageUploader {
	
	static final String TAG = ImageUploader.class.getSimpleName();
	
	public static void upload(JSONObject uploadForm, String imagePath, HttpClientResultCallback delegate) {
		// Fixes both bounds at 1024 pixels; uploadPhoto does the work.
		uploadPhoto(uploadForm, imagePath, delegate, 1024, 1024);
	}
	
	private static void uploadPhoto(final JSONObject uploadForm, final String imagePath, final HttpClientResultCallback delegate, final int maxImageWidth, final int maxImageHeight) {
        if (uploadForm == null || TextUtils.isEmpty(imagePath)) {
            return;
        }
        // Decoding, compressing and sending happen on the thread pool. Queued uploads never reach
        // the delegate; errors caught below reach it as a HubError with no answer.
        new AsyncTask<String, Void, String>(){

             @Override
             protected String doInBackground(String... params) {
                 String path = params[0];
                 try {
                     CCLogger.log(TAG, path);

                     // Decoded at the smallest power-of-two sample size that fits the max size.
                     BitmapFactory.Options options = new BitmapFactory.Options();
                     // The first pass fills in outWidth and outHeight without allocating any
                     // pixels.
                     options.inJustDecodeBounds = true;
                     BitmapFactory.decodeFile(path, options);
                     options.inJustDecodeBounds = false;
                     options.inSampleSize = 1;
                     // Doubles the sample size until both sides fit. For a 3000 by 2000 file the
                     // size goes 1, 2, 4, because 3000 exceeds 1024 and 2048 but not 4096, which
                     // gives about 750 by 500. If the bounds pass fails, outWidth and outHeight
                     // are -1 and the size stays 1.
                     while (options.outWidth > maxImageWidth * options.inSampleSize || options.outHeight > maxImageHeight * options.inSampleSize) {
                         options.inSampleSize *= 2;
                     }

                     FileInputStream fis = new FileInputStream(path);

                     Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);

                     fis.close();

                     // A file that cannot be decoded ends the task here, with no upload and no
                     // callback.
                     if (bitmap != null) {
                         ByteArrayOutputStream baos = new ByteArrayOutputStream();
                         compressBitmap(bitmap, baos);

                         byte[] imageBytes = baos.toByteArray();
                         // A missing headers object or Storage-URI throws a JSONException, which
                         // the catch below reports to the delegate.
                         String storageUri = uploadForm.getJSONObject("headers").getString("Storage-URI");

                         Map<String, Object> values = new HashMap<>();
                         // The storage URI goes under both btu and storageUri. Width and height
                         // are the decoded, scaled sizes, sent as strings.
                         values.put("uuid", UUID.randomUUID().toString());
                         values.put("btu", storageUri);
                         values.put("file", imageBytes);
                         values.put("filename", "image");
                         values.put("storageUri", storageUri);
                         values.put("imageWidth", "" + bitmap.getWidth());
                         values.put("imageHeight", "" + bitmap.getHeight());

                         // Only the online request carries the delegate. The offline branch builds
                         // a plain FetchDataRequest with explicit form headers, and the delegate
                         // is not attached to it.
                         if (HttpUtils.isOnline()) {
                             HttpClient httpClient = HttpClientManager.getThreadSafeClient();

                             FetchDataRequest request = new UploadImageRequest();
                             request.setParameters(values);
                             request.setResultCallback(delegate);
                             request.setUrlWithParam(uploadForm.getString("uri"));

                             httpClient.send(request);
                         } else {
                             HttpHeaders headers = new HttpHeaders();

                             headers.setHeader("Pelnenix-Request-Type", "FetchDataPostRequest");
                             headers.setHeader("Content-Type", "application/x-www-form-urlencoded");

                             FetchDataRequest request = new FetchDataRequest();
                             request.setHeaders(headers);
                             request.setParameters(values);
                             request.setUrl(uploadForm.getString("uri"));

                             QueuedRequestDatastore.enqueueToDb(request.getQueuedRequest());
                         }

                         // Recycled only after the compressed bytes have been copied into
                         // imageBytes.
                         bitmap.recycle();
                     }
                 }
                 catch (Exception e) {
                    CCLogger.log(TAG, "Exception occurred while trying to upload an image.", e);
                    if (delegate != null) {
                        delegate.didFinishWithError(new HubError(0));
                    }
                 }

                 return null;
             }
         }
        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imagePath);
    }

    /**
     * Chooses the format by the decoded pixel buffer size, not the file size. A 750 by 500
     * ARGB_8888 bitmap takes 1,500,000 bytes, which is over 1048576, so it becomes JPEG at quality
     * 70, while smaller bitmaps stay lossless as PNG. Returns compress's result, which uploadPhoto
     * does not check.
     */
    static boolean compressBitmap(Bitmap bitmap, ByteArrayOutputStream baos) {
        if (bitmap.getByteCount() > 1048576)
        {
            //more than 1 MB, lower quality
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        }
        return bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    }

}
