package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import server.ServerState.Follow;
import server.ServerState.Refused;
import server.ServerState.User;
import server.ServerState.Work;

/**
 * The app's older API (api/mobile/<action>) that the v1 screens call through manager.* and their
 * own requests: {"code":1 or 0,"msg",...} with the nodes each screen's entity reads.
 */
class MobileApi {
    private final ServerState state;
    private final Mobile2Api mobile2;

    MobileApi(ServerState state, Mobile2Api mobile2) {
        this.state = state;
        this.mobile2 = mobile2;
    }

    Reply handle(String action, Request r) {
        try {
            return answer(action, r);
        } catch (Refused e) {
            return Reply.refused(e.getMessage());
        }
    }

    private Reply answer(String action, final Request r) throws Refused {
        final User viewer = state.userByCode(r.get("usercode"));
        if ("ajax_login".equals(action)) {
            User u = state.login(r.get("username"), r.get("password"));
            JsonObject o = ok("登录成功");
            o.addProperty("usercode", u.usercode);
            JsonObject info = new JsonObject();
            info.addProperty("nickname", u.nickname);
            info.addProperty("headphoto", Mobile2Api.url(r.base, u.headphoto));
            info.addProperty("domainname", u.domainname);
            o.add("userinfo", info);
            return Reply.json(o);
        } else if ("search".equals(action) || "get_hot_users".equals(action)) {
            final String keyword = r.get("keyword", "");
            List<User> users = new ArrayList<User>();
            for (User u : state.users()) {
                if (u != viewer && (keyword.length() == 0 || u.nickname.contains(keyword) || u.domainname.contains(keyword))) {
                    users.add(u);
                }
            }
            if ("get_hot_users".equals(action)) {
                Collections.sort(users, new Comparator<User>() {
                    @Override
                    public int compare(User a, User b) {
                        int c = state.worksOf(b) - state.worksOf(a);
                        return c != 0 ? c : a.id - b.id;
                    }
                });
            } else if (keyword.length() == 0) {
                users.clear();
            }
            return people(users, viewer, r);
        } else if ("get_follow".equals(action) || "get_fans".equals(action)) {
            User me = state.requireUser(r.get("usercode"));
            boolean fans = "get_fans".equals(action);
            List<User> users = new ArrayList<User>();
            for (Follow f : state.followsOf(me, fans)) {
                users.add(fans ? f.follower : f.followee);
            }
            return people(users, me, r);
        } else if ("set_follow".equals(action)) {
            User me = state.requireUser(r.get("usercode"));
            User other = state.userByDomain(r.get("domain"));
            if (other == null) {
                throw new Refused("用户不存在");
            }
            if (other == me) {
                throw new Refused("不能关注自己");
            }
            boolean follow = !state.follows(me, other);
            if (follow) {
                state.follow(me, other);
            } else {
                state.unfollow(me, other);
            }
            JsonObject o = ok(follow ? "关注成功" : "取消关注成功");
            o.addProperty("is_follow", follow ? "1" : "0");
            return Reply.json(o);
        } else if ("app_get_user_info".equals(action)) {
            User u = state.userByDomain(r.get("domain"));
            if (u == null) {
                throw new Refused("用户不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("nickname", u.nickname);
            data.addProperty("headphoto", Mobile2Api.url(r.base, u.headphoto));
            data.addProperty("realname", u.realname);
            data.addProperty("domain", u.domainname);
            data.addProperty("personalinfo", u.personalinfo);
            data.addProperty("is_follow", state.follows(viewer, u) ? "1" : "0");
            return Reply.ok("", data);
        } else if ("set_current_user_infos".equals(action)) {
            User me = state.requireUser(r.get("usercode"));
            String domain = r.get("domain");
            if (domain != null && domain.length() > 0 && !domain.equals(me.domainname)) {
                if (!domain.matches("[A-Za-z0-9_]+")) {
                    throw new Refused("域名只能包含字母, 数字和下划线");
                }
                if (state.userByDomain(domain) != null) {
                    throw new Refused("域名已被使用");
                }
                me.domainname = domain;
            }
            if (r.get("nickname") != null && r.get("nickname").trim().length() > 0) {
                me.nickname = r.get("nickname").trim();
            }
            me.realname = r.get("realname", me.realname);
            me.personalinfo = r.get("personalinfo", me.personalinfo);
            return Reply.json(ok("修改成功"));
        } else if ("set_headphoto".equals(action)) {
            User me = state.requireUser(r.get("usercode"));
            Request.Part file = r.files.get("file");
            if (file == null) {
                throw new Refused("没有上传文件");
            }
            me.headphoto = "/files/" + state.storeFile(file.fileName, "image/jpeg", file.bytes);
            JsonObject data = new JsonObject();
            data.addProperty("headphoto", Mobile2Api.url(r.base, me.headphoto));
            return Reply.ok("头像上传成功", data);
        } else if ("upload".equals(action)) {
            User me = state.requireUser(r.get("usercode"));
            Request.Part file = r.files.get("file");
            String name = r.get("picname", file == null ? "" : file.fileName);
            Work w = state.upload(me, name, file == null ? null : file.bytes, file == null ? null : file.fileName, r.get("tags"),
                    null, null, r.get("address"), null, r.get("device"), null);
            JsonObject data = new JsonObject();
            data.addProperty("id", String.valueOf(w.id));
            data.addProperty("thumburl", r.base + "/files/" + w.image);
            data.addProperty("wap_path", r.base + "/pano/show/" + w.id);
            return Reply.ok("上传成功", data);
        } else if ("get_user_pictures".equals(action)) {
            final User u = state.userByDomain(r.get("domain"));
            if (u == null) {
                throw new Refused("用户不存在");
            }
            List<Work> works = state.worksWhere(new ServerState.WorkFilter() {
                @Override
                public boolean accept(Work w) {
                    return w.owner == u && (r.get("picmode") == null || r.get("picmode").equals(w.picmode));
                }
            });
            JsonArray items = new JsonArray();
            for (Work w : Mobile2Api.pageByIndex(works, r)) {
                items.add(netData(w, viewer, r.base));
            }
            JsonObject o = ok("");
            o.addProperty("count", String.valueOf(works.size()));
            o.add("data", items);
            return Reply.json(o);
        } else if ("delete_pictures".equals(action)) {
            state.deleteWorks(state.requireUser(r.get("usercode")), Mobile2Api.ids(r.get("ids")));
            return Reply.json(ok("删除成功"));
        } else if ("feedback".equals(action)) {
            state.addFeedback(viewer, r.get("content"), r.get("contact"), r.params);
            return Reply.json(ok("感谢您的反馈"));
        } else if ("report".equals(action)) {
            User me = state.requireUser(r.get("usercode"));
            Work w = state.work(r.getInt("id", 0));
            if (w == null) {
                throw new Refused("作品不存在");
            }
            state.report(me, w);
            return Reply.json(ok("举报成功"));
        } else if ("get_picture_info".equals(action)) {
            Work w = state.work(r.getInt("pictureid", 0));
            if (w == null) {
                throw new Refused("作品不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("picname", w.name);
            data.addProperty("mobile_preview", r.base + "/pano/show/" + w.id);
            data.addProperty("addressx", String.valueOf(w.lng == null ? 0 : w.lng));
            data.addProperty("addressy", String.valueOf(w.lat == null ? 0 : w.lat));
            data.addProperty("thumburl", r.base + "/files/" + w.image);
            data.addProperty("wap_path", r.base + "/pano/show/" + w.id);
            data.addProperty("auth_name", w.owner.nickname);
            data.addProperty("auth_headphoto", Mobile2Api.url(r.base, w.owner.headphoto));
            data.addProperty("auth_domain", w.owner.domainname);
            return Reply.ok("", data);
        } else if ("get_app_home_data".equals(action)) {
            int type = r.getInt("type", 0);
            final User me = type == 1 ? state.requireUser(r.get("usercode")) : null;
            final int feed = type;
            List<Work> works = state.worksWhere(new ServerState.WorkFilter() {
                @Override
                public boolean accept(Work w) {
                    return feed == 1 ? state.follows(me, w.owner) : feed != 2 || w.recommended;
                }
            });
            JsonArray list = new JsonArray();
            for (Work w : Mobile2Api.pageByIndex(works, r)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("type", "picture");
                entry.add("data", netData(w, viewer, r.base));
                list.add(entry);
            }
            JsonObject o = ok("");
            o.add("list", list);
            if (r.getInt("pageindex", 1) <= 1) {
                JsonArray ads = new JsonArray();
                for (ServerState.CarouselItem c : state.carousel()) {
                    if ("online".equals(c.type)) {
                        JsonObject ad = new JsonObject();
                        ad.addProperty("type", "link");
                        JsonObject data = new JsonObject();
                        data.addProperty("thumb", Mobile2Api.url(r.base, c.img));
                        data.addProperty("url", c.url);
                        ad.add("data", data);
                        ads.add(ad);
                    }
                }
                o.add("temp_adlist", ads);
            }
            return Reply.json(o);
        } else if ("get_nearby_pictures".equals(action)) {
            final Double lat = r.getDouble("lat");
            final Double lng = r.getDouble("lng");
            if (lat == null || lng == null) {
                throw new Refused("缺少位置");
            }
            List<Work> works = state.worksWhere(new ServerState.WorkFilter() {
                @Override
                public boolean accept(Work w) {
                    return w.lat != null && w.lng != null;
                }
            });
            Collections.sort(works, new Comparator<Work>() {
                @Override
                public int compare(Work a, Work b) {
                    return Double.compare(ServerState.distance(lat, lng, a.lat, a.lng), ServerState.distance(lat, lng, b.lat, b.lng));
                }
            });
            JsonArray items = new JsonArray();
            for (Work w : Mobile2Api.pageByIndex(works, r)) {
                JsonObject o = netData(w, viewer, r.base);
                JsonObject author = new JsonObject();
                author.addProperty("nickname", w.owner.nickname);
                author.addProperty("headphoto", Mobile2Api.url(r.base, w.owner.headphoto));
                o.add("author", author);
                o.addProperty("meters", String.valueOf(Math.round(ServerState.distance(lat, lng, w.lat, w.lng))));
                items.add(o);
            }
            JsonObject o = ok("");
            o.addProperty("count", String.valueOf(works.size()));
            o.add("data", items);
            return Reply.json(o);
        } else if ("get_copywriting".equals(action)) {
            ServerState.Copywriting c = state.copywriting();
            JsonObject copy = new JsonObject();
            copy.addProperty("share_title", c.shareTitle);
            copy.addProperty("share_content", c.shareContent);
            copy.addProperty("slider_activity", Mobile2Api.url(r.base, c.sliderActivity));
            copy.addProperty("picture_topic", c.pictureTopic);
            JsonObject data = new JsonObject();
            data.addProperty("statuscode", c.statuscode);
            data.add("copywriting", copy);
            return Reply.ok("", data);
        } else if ("set_down_and_login_sign".equals(action) || "set_share".equals(action)) {
            state.addEvent(r.params);
            return Reply.json(ok(""));
        } else if ("get_zzn_home_channels".equals(action)) {
            return mobile2.handle(action, r);
        }
        return null;
    }

    private Reply people(List<User> users, User viewer, Request r) {
        JsonArray items = new JsonArray();
        for (User u : Mobile2Api.pageByIndex(users, r)) {
            JsonObject o = new JsonObject();
            o.addProperty("domain", u.domainname);
            o.addProperty("nickname", u.nickname);
            o.addProperty("headphoto", Mobile2Api.url(r.base, u.headphoto));
            o.addProperty("is_follow", state.follows(viewer, u) ? "1" : "0");
            items.add(o);
        }
        JsonObject o = ok("");
        o.addProperty("count", String.valueOf(users.size()));
        o.add("data", items);
        return Reply.json(o);
    }

    /** A work as entity.mine.NetData reads it. */
    private JsonObject netData(Work w, User viewer, String base) {
        JsonObject o = new JsonObject();
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(w.uploadtime * 1000L));
        o.addProperty("id", String.valueOf(w.id));
        o.addProperty("type", "picture");
        o.addProperty("picname", w.name);
        o.addProperty("picmode", w.picmode);
        o.addProperty("serverurl", base + "/scene/" + w.id + ".xml");
        o.addProperty("mobile_preview", base + "/pano/show/" + w.id);
        o.addProperty("wap_path", base + "/pano/show/" + w.id);
        o.addProperty("create_date", date);
        o.addProperty("take_date", date);
        o.addProperty("address", w.address);
        o.addProperty("addressx", w.lng == null ? 0 : w.lng);
        o.addProperty("addressy", w.lat == null ? 0 : w.lat);
        o.addProperty("width", String.valueOf(w.width));
        o.addProperty("height", String.valueOf(w.height));
        o.addProperty("uploadtime", String.valueOf(w.uploadtime));
        o.addProperty("originaltime", String.valueOf(w.uploadtime));
        o.addProperty("syncstatus", String.valueOf(w.syncstatus));
        o.addProperty("ismobile", "1");
        o.addProperty("like_count", String.valueOf(state.likeCount(w)));
        o.addProperty("is_like", state.isLiked(viewer, w) ? "1" : "0");
        o.addProperty("comment_count", "0");
        JsonObject author = new JsonObject();
        author.addProperty("nickname", w.owner.nickname);
        author.addProperty("headphoto", Mobile2Api.url(base, w.owner.headphoto));
        author.addProperty("domain", w.owner.domainname);
        author.addProperty("personalinfo", w.owner.personalinfo);
        author.addProperty("realname", w.owner.realname);
        o.add("author", author);
        o.addProperty("thumb", base + "/files/" + w.image);
        o.addProperty("thumburl", base + "/files/" + w.image);
        o.addProperty("imagedes", "");
        return o;
    }

    private static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o;
    }
}
