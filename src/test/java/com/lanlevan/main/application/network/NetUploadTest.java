/*
 * Uploads three works through a two-step flow, getVideoSign for a key and token and then
 * uploadVideo with them, and pages the user's list back with getUserAllCollection. The list runs
 * newest first and pages by last id: a start of 0 gives the newest items, and passing the id of a
 * page's last item gives the items older than it. A token that has already served an upload is
 * then refused.
 */
package com.lanlevan.main.application.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanlevan.main.application.network.NetIdentity.DataUserInfo;
import com.lanlevan.main.application.network.NetUpload.DataUploadResult;
import com.lanlevan.main.application.network.NetUpload.DataVideoSign;
import com.lanlevan.main.application.network.NetUserCollection.UserCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.RunningServer;
import server.RunningServer.Recorder;

@RunWith(RobolectricTestRunner.class)
public class NetUploadTest {

    @Test
    public void uploadedWorksAreListedPagedByLastId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataUserInfo user = RunningServer.logIn("上传者");
        File file = new File(context.getCacheDir(), "pano.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // The file starts with the two bytes that open a JPEG, followed by filler.
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        out.close();

        int[] ids = new int[3];
        DataVideoSign signed = null;
        // Each round asks for a new sign, since a token serves one upload; signed keeps the last
        // one for the reuse check at the end.
        for (int i = 0; i < 3; i++) {
            Recorder<DataVideoSign> sign = new Recorder<DataVideoSign>() {
            };
            NetUpload.getVideoSign(context, "pano.jpg", sign);
            signed = RunningServer.await(sign).get(0);
            Recorder<DataUploadResult> upload = new Recorder<DataUploadResult>() {
            };
            // The JSON string carries address, coordinates and tags; its address reappears on the
            // listed item.
            NetUpload.uploadVideo(context, signed.getKey(), signed.getToken(), "作品" + i,
                    "{\"address\":\"西湖\",\"lng\":\"120.15\",\"lat\":\"30.25\",\"tags\":\"风景,湖\",\"cutsize\":\"\"}", "", file, upload);
            ids[i] = RunningServer.await(upload).get(0).getId();
        }

        Recorder<UserCollection> first = new Recorder<UserCollection>() {
        };
        NetUserCollection.getUserAllCollection(0, user.getDomainname(), 2, first);
        List<UserCollection> page = RunningServer.await(first);
        assertEquals(2, page.size());
        // Worked case: ids[0], ids[1], ids[2] were uploaded in that order, so a page of two from 0
        // holds ids[2] and then ids[1], named "作品1".
        assertEquals(String.valueOf(ids[2]), page.get(0).getId());
        assertEquals("作品1", page.get(1).getName());
        assertEquals("西湖", page.get(1).getAddress());

        Recorder<UserCollection> next = new Recorder<UserCollection>() {
        };
        // Passing ids[1] as the last id returns only ids[0], a single item although the page size
        // is 2.
        NetUserCollection.getUserAllCollection(Integer.parseInt(page.get(1).getId()), user.getDomainname(), 2, next);
        page = RunningServer.await(next);
        assertEquals(1, page.size());
        assertEquals(String.valueOf(ids[0]), page.get(0).getId());

        // a token serves one upload only
        Recorder<DataUploadResult> again = new Recorder<DataUploadResult>() {
        };
        // Reuses the last key and token, which the previous round already spent.
        NetUpload.uploadVideo(context, signed.getKey(), signed.getToken(), "x", "{}", "", file, again);
        RunningServer.await(again);
        assertEquals("上传凭证无效", again.failureMessage);
    }
}
