/*
 * Exercises the old home feed, HomepageFragment, inside the main screen, along with the photo page
 * it opens. The first test walks the feed from the advert row to a seeded photo and checks that a
 * signed-out follow tap asks for login. It then signs in as the photo's author to open the photo's
 * place and delete it on the server. The other tests cover switching the filter with no network,
 * after which an old row's spot must start nothing, and the first-use timer, which must not fire
 * for a feed that was removed. Each test waits on the looper through ScreenTests.idle or await,
 * because the feed loads asynchronously.
 */
package com.lanlevan.main.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.takephoto.ShowLocationActivity;
import com.lanlevan.main.ui.takephoto.ShowNetPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;
import server.ServerState;

/** The old home feed and a photo's page: its place and, for its author, its delete. */
@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentTest {

    @Test
    public void theFeedOpensItsAdvertAndPhotosAndTheAuthorDeletesAPhoto() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState.User author = server.state().addUser(server.hashCode() + "1", "secret1", "晨跑者");
        // The work carries coordinates 31.25, 121.5 and a place name; the latitude is looked for
        // later on the location screen.
        ServerState.Work work = server.state().addWork(author, "晨光", ScreenTests.jpeg(400, 200), "", 31.25, 121.5, "外滩");
        ActivityMain main = ScreenTests.startMain();
        // First use is turned off here, and the empty user code leaves the feed signed out.
        SharepreferenceUtil.setFirstUse(main, false);
        SharepreferenceUtil.setUserCode(main, "");
        HomepageFragment feed = new HomepageFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, feed).commitNow();
        ListView list = ((PullToRefreshListView) feed.getView().findViewById(R.id.refresh_listView)).getRefreshableView();
        // The test waits until the adapter exists and holds more than one item, so there is more
        // than a single row.
        ScreenTests.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        ListAdapter items = list.getAdapter();
        // The first row after the headers is the carousel advert. It must open ShowAdviceActivity
        // with the URL of the first carousel entry.
        items.getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent advert = ScreenTests.started(main);
        assertEquals(ShowAdviceActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals(server.state().carousel().get(0).url, advert.getStringExtra("adviceUrl"));
        Intent photo = null;
        // Rows after the advert are clicked one by one until the started intent names the seeded
        // photo. A row that starts nothing leaves photo null, so the loop simply goes on to the
        // next row.
        for (int position = list.getHeaderViewsCount() + 1; photo == null || !"晨光".equals(photo.getStringExtra("picname")); position++) {
            items.getView(position, null, list).performClick();
            photo = ScreenTests.started(main);
        }
        assertEquals(ShowNetPhotoActivity.class.getName(), photo.getComponent().getClassName());

        // The follow filter needs a signed-in user, so with the empty user code it shows the login
        // dialog instead.
        feed.getView().findViewById(R.id.hp_pop_guanzhu).performClick();
        assertEquals(main.getString(R.string.login_msg), org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Signing in as the author before the page is built lets the delete control act for the
        // photo's owner.
        SharepreferenceUtil.setUserCode(main, author.usercode);
        SharepreferenceUtil.setDomainname(main, author.domainname);
        ShowNetPhotoActivity page = Robolectric.buildActivity(ShowNetPhotoActivity.class, photo).setup().get();
        assertEquals("晨光", ((TextView) page.findViewById(R.id.show_title)).getText().toString());
        page.findViewById(R.id.show_location).performClick();
        Intent place = ScreenTests.started(page);
        assertEquals(ShowLocationActivity.class.getName(), place.getComponent().getClassName());
        ShowLocationActivity location = Robolectric.buildActivity(ShowLocationActivity.class, place).setup().get();
        // The location screen's first content child is taken as a TextView, and its text must
        // include the latitude.
        assertTrue(((TextView) ((android.view.ViewGroup) location.findViewById(android.R.id.content)).getChildAt(0))
                .getText().toString().contains("31.25"));

        page.findViewById(R.id.show_pop_del).performClick();
        // The page finishes once the delete has gone through, and the work must then be gone from
        // server state.
        ScreenTests.await(page::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.state().work(work.id));
    }

    @Test
    public void aFilterSwitchedOfflineLeavesNoOldItemToTap() throws Exception {
        ReplacementServer server = ScreenTests.server();
        server.state().addWork(server.state().addUser(server.hashCode() + "2", "secret1", "夜行者"), "夜景", ScreenTests.jpeg(400, 200), "", null, null, "");
        ActivityMain main = ScreenTests.startMain();
        SharepreferenceUtil.setFirstUse(main, false);
        HomepageFragment feed = new HomepageFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, feed).commitNow();
        ListView list = ((PullToRefreshListView) feed.getView().findViewById(R.id.refresh_listView)).getRefreshableView();
        ScreenTests.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        ScreenTests.idle(100);
        // The view at this spot is captured while the network is still up and after layout has
        // run.
        View row = list.getChildAt(list.getHeaderViewsCount() + 1);

        // Clearing the active network info makes the device look offline before the recommend
        // filter is chosen.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        feed.getView().findViewById(R.id.hp_pop_tuijian).performClick();
        ScreenTests.idle(100);
        ScreenTests.tapOnScreen(row); // where the old photo was
        // The filter switch must have dropped the old items, so the tap starts no activity.
        assertNull(ScreenTests.started(main));
    }

    @Test
    public void onFirstUseAFeedLeftWithinTwoSecondsOpensNoMenuLater() throws Exception {
        ScreenTests.server();
        ActivityMain main = ScreenTests.startMain();
        // With first use set, the feed is shown for 500 ms and then removed, and 2000 ms more
        // pass. That takes the test past the two-second mark without the flag being cleared.
        SharepreferenceUtil.setFirstUse(main, true);
        HomepageFragment feed = new HomepageFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, feed).commitNow();
        ScreenTests.idle(500);
        main.getSupportFragmentManager().beginTransaction().remove(feed).commitNow();
        ScreenTests.idle(2000);
        assertTrue(SharepreferenceUtil.getFirstUse(main)); // the menu waits for a feed that is shown
    }
}
