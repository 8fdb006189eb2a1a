/*
 * Tests ImageUploader against the test server: each upload fetches a form, sends a generated PNG,
 * and compares the stored file with compressBitmap's own output. Native graphics mode gives real
 * PNG and JPEG encoding. The size-based format choice and the width limit of 1000 are covered, as
 * are queuing while offline with replay by upsync, and the network error when the form lacks
 * "uri".
 */
package com.pelnenix.bearing.client.socialsharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnenix.AppTestCase;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.net.httpclient.HttpClientManager;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.bearing.net.queue.QueuedRequestDatastore;
import com.pelnenix.bearing.net.request.FetchDataRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploaderTest extends AppTestCase {

    /**
     * This slot holds the last result or error passed to the delegate. Tests reset it to null and
     * then wait for it to be filled.
     */
    private final Object[] answer = new Object[1];
    private final HttpClientResultCallback delegate = new HttpClientResultCallback() {
        @Override
        public void didStartRequest() {
        }

        @Override
        public void didFinishRequest(int statusCode, HttpHeaders headers, Object result) {
            answer[0] = result;
        }

        @Override
        public void didFinishWithError(HubError hubError) {
            answer[0] = hubError;
        }
    };

    /**
     * The form's "headers" object carries the Storage-URI the server stores the upload under, and
     * the test looks the file up by that value.
     */
    private JSONObject uploadForm() throws Exception {
        FetchDataRequest request = new FetchDataRequest();
        request.setUrl(server.getBaseUrl() + "/events/event-1/upload-form");
        return HttpClientManager.getThreadSafeClient().fetch(request);
    }

    /**
     * Writes a solid red bitmap to a temporary file as PNG at quality 100 and returns its path.
     */
    private static String imageFile(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Decodes the file and runs it through compressBitmap, giving the bytes an upload of that file
     * is expected to store.
     */
    private static byte[] compressed(String path) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageUploader.compressBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(Files.readAllBytes(Paths.get(path)))), bytes);
        return bytes.toByteArray();
    }

    @Test
    public void uploadsSmallImagesAsPngLargeAsJpegAndQueuesOffline() throws Exception {
        JSONObject form = uploadForm();
        String small = imageFile(64, 64);
        ImageUploader.upload(form, small, delegate);
        waitFor(() -> answer[0] != null);
        byte[] stored = server.getStoredFile(form.getJSONObject("headers").getString("Storage-URI"));
        assertArrayEquals(compressed(small), stored);
        // PNG data begins 0x89 'P' 'N' 'G', so byte 1 identifies the format. The response's "size"
        // equals the stored length.
        assertEquals('P', stored[1]);
        assertEquals(stored.length, new JSONObject((String) answer[0]).getInt("size"));

        answer[0] = null;
        form = uploadForm();
        String large = imageFile(600, 600);
        ImageUploader.upload(form, large, delegate);
        waitFor(() -> answer[0] != null);
        stored = server.getStoredFile(form.getJSONObject("headers").getString("Storage-URI"));
        assertArrayEquals(compressed(large), stored);
        // JPEG data begins 0xFF 0xD8, so byte 1 being 0xD8 shows the 600x600 image was sent as
        // JPEG.
        assertEquals((byte) 0xD8, stored[1]);

        answer[0] = null;
        form = uploadForm();
        ImageUploader.upload(form, imageFile(4000, 100), delegate);
        waitFor(() -> answer[0] != null);
        stored = server.getStoredFile(form.getJSONObject("headers").getString("Storage-URI"));
        // A 4000x100 image is stored at a width of 1000.
        assertEquals(1000, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

        // The current network is kept so it can be restored. With no active network the upload is
        // queued, and upsync stores nothing. Once the network is back, upsync uploads the same
        // bytes and empties the queue.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        form = uploadForm();
        ImageUploader.upload(form, small, delegate);
        waitFor(() -> QueuedRequestDatastore.getQueuedRequests().size() == 1);
        SynchronizationClient.getInstance().upsync();
        String storageUri = form.getJSONObject("headers").getString("Storage-URI");
        assertNull(server.getStoredFile(storageUri));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        SynchronizationClient.getInstance().upsync();
        assertArrayEquals(compressed(small), server.getStoredFile(storageUri));
        assertTrue(QueuedRequestDatastore.getQueuedRequests().isEmpty());

        form = uploadForm();
        // Without "uri" the delegate gets NETWORK_ERROR and nothing is stored.
        form.remove("uri");
        answer[0] = null;
        ImageUploader.upload(form, small, delegate);
        waitFor(() -> answer[0] != null);
        assertEquals(HubError.HubErrorCode.NETWORK_ERROR, ((HubError) answer[0]).getStatusCode());
        assertNull(server.getStoredFile(form.getJSONObject("headers").getString("Storage-URI")));
    }

    @Test
    public void compressesOverOneMegabyteOfPixelsAsJpeg() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // ARGB_8888 uses 4 bytes per pixel. 512x512 is 1,048,576 bytes, exactly 1 MiB, and stays
        // PNG, while 513x512 is 1,050,624 bytes and becomes JPEG.
        assertTrue(ImageUploader.compressBitmap(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888), bytes));
        assertEquals('P', bytes.toByteArray()[1]);
        bytes.reset();
        assertTrue(ImageUploader.compressBitmap(Bitmap.createBitmap(513, 512, Bitmap.Config.ARGB_8888), bytes));
        assertEquals((byte) 0xD8, bytes.toByteArray()[1]);
    }
}
