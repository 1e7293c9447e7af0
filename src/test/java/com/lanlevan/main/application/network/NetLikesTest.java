/*
 * Checks like and follow toggles against the replacement server and reads each change back through
 * the list and profile calls. An author with one work is seeded directly in the server's state,
 * then a second user logs in through RunningServer.logIn, so every request acts for that visitor.
 * The private helpers wrap each call in a Recorder, await it and return the first answer, so each
 * toggle reads as one expression.
 */
package com.lanlevan.main.application.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanlevan.main.application.network.NetIdentity.DataUserInfo;
import com.lanlevan.main.application.network.NetLikes.LikeInfo;
import com.lanlevan.main.application.network.NetUserInfo.OtherUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.ReplacementServer;
import server.RunningServer;
import server.RunningServer.Recorder;
import server.ServerState;

@RunWith(RobolectricTestRunner.class)
public class NetLikesTest {

    @Test
    public void likeAndFollowToggleAndReadBack() throws Exception {
        ReplacementServer server = RunningServer.get();
        ServerState.User author = server.state().addUser(RunningServer.newMobile(), "secret1", "作者");
        ServerState.Work work = server.state().addWork(author, "雪山", new byte[]{1}, "风景", null, null, "");
        // The visitor logged in here is the user whose likes and follows the list calls ask for by
        // domainname.
        DataUserInfo me = RunningServer.logIn("访客");

        setLike(work.id, 1);
        Recorder<LikeInfo> likes = new Recorder<LikeInfo>() {
        };
        NetLikes.getLikeList(0, 10, me.getDomainname(), likes);
        List<LikeInfo> liked = RunningServer.await(likes);
        assertEquals(1, liked.size());
        // The server sends the collection id as a string, so it is compared with String.valueOf of
        // the int id.
        assertEquals(String.valueOf(work.id), liked.get(0).getCollection().getId());
        assertTrue(liked.get(0).getCollection().isIs_like());
        assertEquals(1, liked.get(0).getCollection().getLike_count());
        // Status 0 unlikes: the answer's is_like is false and the like list below comes back
        // empty.
        assertFalse(setLike(work.id, 0));
        Recorder<LikeInfo> none = new Recorder<LikeInfo>() {
        };
        NetLikes.getLikeList(0, 10, me.getDomainname(), none);
        assertTrue(RunningServer.await(none).isEmpty());

        assertTrue(setFollow(author.domainname, true));
        OtherUserInfo followed = otherUser(author.domainname);
        assertTrue(followed.isIs_follow());
        // fans_count arrives as a string; it reads "1" once the visitor follows.
        assertEquals("1", followed.getFans_count());
        Recorder<NetFollow.FollowInfo> following = new Recorder<NetFollow.FollowInfo>() {
        };
        NetFollow.getFollowList(0, 10, me.getDomainname(), following);
        assertEquals(author.domainname, RunningServer.await(following).get(0).getAuthor().getDomainname());
        assertFalse(setFollow(author.domainname, false));
        assertFalse(otherUser(author.domainname).isIs_follow());
    }

    /**
     * Sends a like (status 1) or unlike (status 0) for a work and returns is_like from the first
     * recorded answer.
     */
    private static boolean setLike(int id, int status) throws Exception {
        Recorder<NetLikes.SetLike> like = new Recorder<NetLikes.SetLike>() {
        };
        NetLikes.setLike(id, status, like);
        return RunningServer.await(like).get(0).isIs_like();
    }

    /**
     * Follows or unfollows by domainname and returns the is_follow field of the first recorded
     * answer.
     */
    private static boolean setFollow(String domainname, boolean follow) throws Exception {
        Recorder<NetFollow.SetFollow> set = new Recorder<NetFollow.SetFollow>() {
        };
        NetFollow.setFollow(domainname, follow, set);
        return RunningServer.await(set).get(0).is_follow;
    }

    /**
     * Fetches another user's profile by domainname; is_follow and fans_count in it reflect the
     * logged-in visitor.
     */
    private static OtherUserInfo otherUser(String domainname) throws Exception {
        Recorder<OtherUserInfo> info = new Recorder<OtherUserInfo>() {
        };
        NetUserInfo.getOtherUserInfo(domainname, info);
        return RunningServer.await(info).get(0);
    }
}
