/*
 * Robolectric tests of the panorama player against a replacement server, checking what the player
 * does around the scene rather than drawing it. The first test loads a served work and a local
 * draft, then covers the loading overlay, gyro and little-planet toggles, the one-time guide,
 * tap-to-hide controls and VR in landscape. The second covers liking (with a login first when
 * logged out), share by link and by app, screenshots saved or shared, opening the author's page,
 * and renaming and deleting the viewer's own work. Works are fetched as the app would, so the
 * player gets the server's own data objects.
 */
package com.lanlevan.main.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.UserSession;
import com.lanlevan.main.application.network.NetCollectionById;
import com.lanlevan.main.application.network.NetIdentity;
import com.lanlevan.main.application.network.NetUserCollection;
import com.lanlevan.main.application.network.entity.Collection;
import com.lanlevan.main.entity.picinfo.TablePicEntity;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.mine.homepage.ActivityOtherHomePage;
import com.player.panorama.PanoPlayer;
import com.player.panorama.ViewMode;
import com.player.renderer.PanoPlayerSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.ReplacementServer;
import server.RunningServer;
import server.ServerState;

/** Viewing a panorama and what the player does with it (GL drawing itself needs a GPU). */
@RunWith(RobolectricTestRunner.class)
public class ActivityPanoPlayerTest {

    /**
     * Fetches the work by id through the app's own network call, waits for the recorder and
     * returns the first record.
     */
    private static Collection served(ServerState.Work work) throws Exception {
        RunningServer.Recorder<Collection> byId = new RunningServer.Recorder<Collection>() {
        };
        NetCollectionById.getCollectionById(work.id, byId);
        return RunningServer.await(byId).get(0);
    }

    private static ActivityPanoPlayer open(int source, java.io.Serializable data, boolean myself) {
        return controller(source, data, myself).get();
    }

    /**
     * Builds the player with its source, data and myself extras and runs it through setup; the
     * controller is returned for tests that change configuration later.
     */
    private static ActivityController<ActivityPanoPlayer> controller(int source, java.io.Serializable data, boolean myself) {
        Intent intent = new Intent().putExtra(ActivityPanoPlayer.EXTRA_SOURCE, source)
                .putExtra(ActivityPanoPlayer.EXTRA_DATA, data).putExtra(ActivityPanoPlayer.EXTRA_IS_MYSELF, myself);
        return Robolectric.buildActivity(ActivityPanoPlayer.class, intent).setup();
    }

    /**
     * The engine is the renderer held by the player's surface view.
     */
    private static PanoPlayer engine(ActivityPanoPlayer player) {
        return ((PanoPlayerSurfaceView) player.findViewById(R.id.ppsv_pano)).getRender();
    }

    @Test
    public void theServedSceneAndALocalDraftLoadAndTheViewControlsWork() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState.User author = server.state().addUser(RunningServer.newMobile(), "secret1", "playerauthor");
        // The last argument is the location, shown by the player as the location text.
        ServerState.Work work = server.state().addWork(author, "harbour", ScreenTests.jpeg(256, 128), "", null, null, "quay");
        ActivityController<ActivityPanoPlayer> controller = controller(ActivityPanoPlayer.SOURCE_COLLECTION, served(work), false);
        final ActivityPanoPlayer player = controller.get();
        final PanoPlayer engine = engine(player);
        ScreenTests.await(() -> engine.getCurrentPano() != null); // the app_config scene, fetched and parsed
        assertTrue(engine.getCurrentPano().image.url.endsWith("/files/" + work.image));
        assertEquals("harbour", ((TextView) player.findViewById(R.id.pano_title)).getText().toString());
        assertEquals("quay", ((TextView) player.findViewById(R.id.pano_location)).getText().toString());

        player.onLoaded(); // what the GL side reports once the textures are up
        assertEquals(View.GONE, player.findViewById(R.id.rl_load).getVisibility());
        assertEquals(ViewMode.VIEWMODE_DEF, engine.getViewMode());
        // The gyro setting is compared with its value before the click, since it is a stored
        // preference.
        boolean gyro = AppPrefs.isGyroEnable();
        player.findViewById(R.id.im_gyro).performClick();
        assertEquals(!gyro, AppPrefs.isGyroEnable());
        // The little-planet button toggles: a first press switches to that mode, a second returns
        // to the default.
        player.findViewById(R.id.im_plant).performClick();
        assertEquals(ViewMode.VIEWMODE_LITTLEPLANET, engine.getViewMode());
        player.findViewById(R.id.im_plant).performClick();
        assertEquals(ViewMode.VIEWMODE_DEF, engine.getViewMode());

        // the first time the tools open (by touch on the title bar's toggle), the guide shows; the next time it does not
        ScreenTests.tapOnScreen(player.getRightMenuItem());
        // The guide appears only the first time the tools are opened; after it is dismissed,
        // closing and reopening the tools leaves it hidden.
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_guide).getVisibility());
        player.findViewById(R.id.pano_ok).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.rl_guide).getVisibility());
        player.getRightMenuItem().performClick();
        player.getRightMenuItem().performClick();
        assertEquals(View.GONE, player.findViewById(R.id.rl_guide).getVisibility());

        // a tap on the panorama hides the controls, the next shows them
        View pano = player.findViewById(R.id.ppsv_pano);
        ScreenTests.tap(pano);
        assertEquals(View.GONE, player.findViewById(R.id.rl_bottom).getVisibility());
        ScreenTests.tap(pano);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_bottom).getVisibility());

        // in landscape VR shows side by side with the gyro on; back in portrait it ends
        RuntimeEnvironment.setQualifiers("+land");
        // The configuration change is passed to the controller after the qualifiers are set, so
        // the player gets the landscape configuration.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.VISIBLE, player.findViewById(R.id.im_vr).getVisibility());
        // The looper runs before the tap so the landscape layout has settled.
        ScreenTests.idle(10);
        ScreenTests.tapOnScreen(player.findViewById(R.id.im_vr)); // by touch: no title bar item lies over it
        assertEquals(ViewMode.VIEWMODE_VR_HORIZONTAL, engine.getViewMode());
        // Switching to VR turns the gyro on, whatever it was before.
        assertTrue(AppPrefs.isGyroEnable());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Returning to portrait ends VR and puts the default view mode back.
        assertEquals(ViewMode.VIEWMODE_DEF, engine.getViewMode());

        // a local draft gets a generated scene for its file
        File picture = new File(FileUtil.getSmallPhoto(), "draft.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(ScreenTests.jpeg(256, 128));
        out.close();
        TablePicEntity draft = new TablePicEntity();
        draft.setPicpath(picture.getAbsolutePath());
        draft.setPicName("draft");
        // A local draft is opened as the viewer's own, with its file path as the only image
        // source.
        final PanoPlayer local = engine(open(ActivityPanoPlayer.SOURCE_LOCAL_PIC, draft, true));
        ScreenTests.await(() -> local.getCurrentPano() != null);
        // The generated scene points at the draft's file with a file URL.
        assertEquals("file://" + picture.getAbsolutePath(), local.getCurrentPano().image.url);
    }

    @Test
    public void likeShareRenameScreenshotAndTheAuthorPage() throws Exception {
        ReplacementServer server = ScreenTests.server();
        final ServerState state = server.state();
        ServerState.User author = state.addUser(RunningServer.newMobile(), "secret1", "sharer");
        final ServerState.Work theirs = state.addWork(author, "bridge", ScreenTests.jpeg(256, 128), "", null, null, "");
        UserSession.clearUser();
        ActivityPanoPlayer loggedOut = open(ActivityPanoPlayer.SOURCE_COLLECTION, served(theirs), false);
        // With no session the like button only opens the login dialog.
        loggedOut.findViewById(R.id.ib_like).performClick(); // logged out: the login first
        ScreenTests.idle(10);
        assertNotNull(loggedOut.getSupportFragmentManager().findFragmentByTag("LoginDialogFragment"));
        NetIdentity.DataUserInfo me = RunningServer.logIn("liker");
        final ServerState.User viewer = state.userByCode(me.getUsercode());
        ScreenTests.startMain(); // the lists the like is pushed to

        // A new player is opened after logging in, so it starts with the logged-in session.
        final ActivityPanoPlayer player = open(ActivityPanoPlayer.SOURCE_COLLECTION, served(theirs), false);
        player.findViewById(R.id.ib_like).performClick();
        ScreenTests.await(() -> ShadowToast.showedToast(player.getString(R.string.pano_setlike_addsuccess)));
        assertTrue(state.isLiked(viewer, theirs));
        // A second press removes the like again, with its own toast.
        player.findViewById(R.id.ib_like).performClick();
        ScreenTests.await(() -> ShadowToast.showedToast(player.getString(R.string.pano_setlike_removesuccess)));
        assertFalse(state.isLiked(viewer, theirs));

        player.findViewById(R.id.ib_share).performClick();
        // The share panel's buttons are looked up in the player's window.
        View panel = player.getWindow().getDecorView();
        panel.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied link ends with the work's id under the show path.
        assertTrue(link.endsWith("/pano/show/" + theirs.id));
        panel.findViewById(R.id.iv_weixin).performClick();
        ScreenTests.await(() -> Shadows.shadowOf(player).peekNextStartedActivity() != null); // the thumbnail loads off the main thread
        // The started intent wraps the share intent in its extra, and the share text carries the
        // same link that was copied.
        Intent share = ScreenTests.started(player).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        // screenshot: the cut button captures the next frame; the choice saves it as a PNG in the screenshot
        // folder and offers it to the gallery, or shares it
        PanoPlayer engine = engine(player);
        // A 64 by 32 surface is set, so the capture is 64 pixels wide.
        engine.onSurfaceChanged(null, 64, 32);
        player.findViewById(R.id.im_cut).performClick();
        engine.onDrawFrame(null); // no GPU here: the frame is followed, the capture read back blank
        ScreenTests.idle(10);
        // The dialog offers share on the left and save on the right.
        TextView shareChoice = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_left);
        TextView saveChoice = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_right);
        assertEquals("分享", shareChoice.getText().toString());
        assertEquals("保存", saveChoice.getText().toString());
        saveChoice.performClick();
        final File shots = FileUtil.getScreenShotFile();
        // The test waits both for a file in the screenshot folder and for the finish toast.
        ScreenTests.await(() -> shots.list() != null && shots.list().length > 0
                && ShadowToast.showedToast(player.getString(R.string.pano_cut_finish)));
        assertTrue(shots.list()[0].endsWith(".png"));
        // A second capture needs the cut button and another frame again.
        player.findViewById(R.id.im_cut).performClick();
        engine.onDrawFrame(null);
        ScreenTests.idle(10);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_left).performClick(); // share
        player.getWindow().getDecorView().findViewById(R.id.iv_weixin).performClick();
        Intent chooser = ScreenTests.started(player);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", picture.getType());
        // The shared file decodes to the surface width set above, 64.
        assertEquals(64, BitmapFactory.decodeFile(((Uri) picture.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getWidth());

        player.findViewById(R.id.pano_headimg).performClick();
        Intent authorPage = ScreenTests.started(player);
        assertEquals(ActivityOtherHomePage.class.getName(), authorPage.getComponent().getClassName());
        // The author's page gets the author's domain name in its extra.
        assertEquals(author.domainname, authorPage.getStringExtra("domainname"));

        // my own work, from my list: an empty name is refused, another one renames it, then delete
        final ServerState.Work mine = state.addWork(viewer, "draft name", ScreenTests.jpeg(256, 128), "", null, null, "");
        RunningServer.Recorder<NetUserCollection.UserCollection> list = new RunningServer.Recorder<NetUserCollection.UserCollection>() {
        };
        NetUserCollection.getUserAllCollection(0, me.getDomainname(), 10, list);
        // The viewer's own work is taken from the first entry of the list the app fetches, and
        // opened as the viewer's own.
        final ActivityPanoPlayer own = open(ActivityPanoPlayer.SOURCE_MY_COLLECTION, RunningServer.await(list).get(0), true);
        assertEquals(View.VISIBLE, own.findViewById(R.id.ib_edit).getVisibility());
        // The first pass types only a space, which is refused; the second pass renames the work.
        for (final String typed : new String[]{" ", "final name"}) {
            own.findViewById(R.id.ib_edit).performClick();
            ScreenTests.idle(10); // the dialog's fragment is added on the looper
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext_et)).setText(typed);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext_ok).performClick();
            // One condition serves both passes: the refusal toast for the blank name, the server's
            // new name for the real one.
            ScreenTests.await(() -> ShadowToast.showedToast("标题不能为空") || "final name".equals(mine.name));
        }
        // The title shown in the player changes after a successful rename.
        ScreenTests.await(() -> "final name".equals(((TextView) own.findViewById(R.id.pano_title)).getText().toString()));
        ScreenTests.tapOnScreen(own.findViewById(R.id.ib_delete)); // shown on my own work
        ScreenTests.idle(10);
        // The left choice of the confirm dialog deletes the work.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choise_left).performClick();
        ScreenTests.await(() -> own.isFinishing());
        // The work is gone from the server state once the player finishes.
        assertNull(state.work(mine.id));
    }
}
