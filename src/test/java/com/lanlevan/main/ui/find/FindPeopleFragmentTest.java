/*
 * Runs the find-people flow against the replacement server. It seeds a viewer and a user with
 * twelve works, then shows FindPeopleFragment inside the main screen, signed in as the viewer.
 * From there it follows the listed user, opens their personal page and its details, and finds them
 * again through SearchActivity. The screens load asynchronously, so each step waits with
 * ScreenTests.await for server state or view text to change. Each next activity is built by hand
 * from the intent the previous screen started.
 */
package com.lanlevan.main.ui.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlevan.main.R;
import com.lanlevan.main.app.SharepreferenceUtil;
import com.lanlevan.main.ui.ScreenTests;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.setting.PersonalInFormationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;
import server.ServerState;

/** Find people: follow a hot user, open their page and details, and search for them. */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleFragmentTest {

    /** The row of the list that shows the nickname (positions count the list's header). */
    private static int rowOf(ListView list, String nickname) {
        // Starts after the header views because adapter positions count them. Rows are built fresh
        // with getView, so rows that are not on screen are checked too. Returns -1 while no row
        // shows the nickname, for example before the list has loaded.
        for (int position = list.getHeaderViewsCount(); position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            TextView name = row.findViewById(R.id.tvName);
            if (name != null && nickname.equals(name.getText().toString())) {
                return position;
            }
        }
        return -1;
    }

    @Test
    public void aHotUserIsFollowedOpenedAndFoundBySearch() throws Exception {
        ReplacementServer server = ScreenTests.server();
        ServerState state = server.state();
        // Mobile numbers are the server's hash code with a trailing digit, 9 here and 8 below, so
        // the two users differ.
        ServerState.User me = state.addUser(server.hashCode() + "9", "secret1", "观众");
        ServerState.User star = state.addUser(server.hashCode() + "8", "secret1", "名人甲");
        // Twelve works are added to the star, who is then awaited among the listed users.
        for (int i = 0; i < 12; i++) {
            state.addWork(star, "作品" + i, ScreenTests.jpeg(40, 20), "", null, null, "");
        }
        ActivityMain main = ScreenTests.startMain();
        // The user code is set after the main screen starts but before the fragment is added, so
        // the fragment's requests go out as the viewer.
        SharepreferenceUtil.setUserCode(main, me.usercode);
        FindPeopleFragment people = new FindPeopleFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, people).commitNow();
        ListView list = ((PullToRefreshListView) people.getView().findViewById(R.id.pull_listview)).getRefreshableView();
        ScreenTests.await(() -> rowOf(list, "名人甲") >= 0);

        int row = rowOf(list, "名人甲");
        // The follow button is clicked on a freshly built row view, and the result is checked on
        // the server side through state.follows rather than in the view.
        list.getAdapter().getView(row, null, list).findViewById(R.id.btAdd).performClick();
        ScreenTests.await(() -> state.follows(me, star));
        TextView following = people.getView().findViewById(R.id.tvGuanzhu);
        // The header's following count must reach 1, the one follow just made.
        ScreenTests.await(() -> "1".equals(following.getText().toString()));

        // Clicking the row itself, not its button, opens the user's page, keyed by the domain name
        // extra.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent page = ScreenTests.started(main);
        assertEquals(PersonalInFormationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(star.domainname, page.getStringExtra("domain"));
        PersonalInFormationActivity person = Robolectric.buildActivity(PersonalInFormationActivity.class, page).setup().get();
        TextView followItem = person.findViewById(R.id.tvFollow);
        // The page's follow item shows the unfollow text once it has learned that the viewer
        // already follows this user.
        ScreenTests.await(() -> "取消关注该用户".equals(followItem.getText().toString()));
        assertEquals("名人甲", ((TextView) person.findViewById(R.id.head_name)).getText().toString());
        person.findViewById(R.id.tvDetail).performClick();
        Intent detail = ScreenTests.started(person);
        ShowPersonDetailActivity details = Robolectric.buildActivity(ShowPersonDetailActivity.class, detail).setup().get();
        assertEquals("名人甲", ((TextView) details.findViewById(R.id.person_nickname)).getText().toString());
        assertEquals(star.domainname, ((TextView) details.findViewById(R.id.person_domain)).getText().toString());

        // The keyword extra starts the search without typing, and exactly one result is awaited
        // for the nickname.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("keyword", "名人甲")).setup().get();
        ListView found = search.findViewById(R.id.secrch_listview);
        ScreenTests.await(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals(star.domainname, ScreenTests.started(search).getStringExtra("domain"));
        // The no-results view must stay hidden while a match is listed.
        assertTrue(search.findViewById(R.id.nomessage).getVisibility() != View.VISIBLE);
    }
}
