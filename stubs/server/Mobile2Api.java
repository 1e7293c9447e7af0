package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import server.ServerState.Follow;
import server.ServerState.Like;
import server.ServerState.Refused;
import server.ServerState.UploadToken;
import server.ServerState.User;
import server.ServerState.Work;

/**
 * The app's current API (api/mobile2/<action>, answered as {"code","msg","data"}) and the upload
 * endpoint of the upload host, as NetBase and its subclasses send and parse them.
 */
class Mobile2Api {
    private final ServerState state;

    Mobile2Api(ServerState state) {
        this.state = state;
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
        if ("login".equals(action)) {
            return Reply.ok("登录成功", self(state.login(r.get("account"), r.get("password")), r.base));
        } else if ("third_party_login".equals(action)) {
            return Reply.ok("登录成功", self(state.thirdPartyLogin(r.get("type"), r.get("openid"), r.get("sign"),
                    r.get("nickname"), r.get("headphoto"), r.getInt("sex", 0), r.get("usercontent")), r.base));
        } else if ("send_identify_sms".equals(action)) {
            state.sendRegisterSms(r.get("mobile"));
            return Reply.ok("验证码已发送", null);
        } else if ("check_identify_sms".equals(action)) {
            state.checkSms(r.get("mobile"), r.get("code"));
            return Reply.ok("验证码正确", null);
        } else if ("register_by_number".equals(action)) {
            return Reply.ok("注册成功", self(state.register(r.get("mobile"), r.get("code"), r.get("password")), r.base));
        } else if ("get_identify_sms".equals(action)) {
            state.sendResetSms(r.get("account"));
            return Reply.ok("验证码已发送", self(state.userByMobile(r.get("account")), r.base));
        } else if ("reset_password".equals(action)) {
            return Reply.ok("密码已重设", self(state.resetPassword(r.get("account"), r.get("password"), r.get("code")), r.base));
        } else if ("set_user_info".equals(action)) {
            return Reply.ok("修改成功", self(setUserInfo(state.requireUser(r.get("usercode")), r), r.base));
        } else if ("set_feedback".equals(action)) {
            state.addFeedback(viewer, r.get("content"), r.get("contact"), r.params);
            return Reply.ok("感谢您的反馈", null);
        } else if ("get_user_info".equals(action)) {
            User user = state.userByDomain(r.get("domainname"));
            if (user == null) {
                throw new Refused("用户不存在");
            }
            return Reply.ok("", user(user, viewer, r.base, user == viewer));
        } else if ("set_follow".equals(action)) {
            User me = state.requireUser(r.get("usercode"));
            User other = state.userByDomain(r.get("domainname"));
            if (other == null) {
                throw new Refused("用户不存在");
            }
            if (other == me) {
                throw new Refused("不能关注自己");
            }
            if (r.getInt("status", 0) == 1) {
                state.follow(me, other);
            } else {
                state.unfollow(me, other);
            }
            JsonObject o = new JsonObject();
            o.addProperty("is_follow", state.follows(me, other));
            return Reply.ok("", o);
        } else if ("get_follow".equals(action) || "get_fans".equals(action)) {
            User user = state.userByDomain(r.get("domainname"));
            if (user == null) {
                throw new Refused("用户不存在");
            }
            boolean fans = "get_fans".equals(action);
            List<Follow> page = pageByLastId(state.followsOf(user, fans), r, new IdOf<Follow>() {
                @Override
                public int id(Follow f) {
                    return f.id;
                }
            });
            JsonArray items = new JsonArray();
            for (Follow f : page) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(f.id));
                o.addProperty("createtime", String.valueOf(f.createtime));
                o.add("author", author(fans ? f.follower : f.followee, viewer, r.base));
                items.add(o);
            }
            return Reply.list(items);
        } else if ("get_carousel".equals(action)) {
            JsonArray items = new JsonArray();
            for (ServerState.CarouselItem c : state.carousel()) {
                JsonObject o = new JsonObject();
                o.addProperty("title", c.title);
                o.addProperty("img", url(r.base, c.img));
                o.addProperty("type", c.type);
                o.addProperty("url", c.url);
                items.add(o);
            }
            return Reply.list(items);
        } else if ("get_zzn_home_channels".equals(action)) {
            JsonArray items = new JsonArray();
            for (ServerState.Channel c : state.channels()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(c.id));
                o.addProperty("name", c.name);
                o.addProperty("thumb", url(r.base, c.thumb));
                o.addProperty("summary", c.summary);
                o.addProperty("color", c.color);
                items.add(o);
            }
            return Reply.list(items);
        } else if ("get_collection_by_channel".equals(action)) {
            final int channel = r.getInt("channelid", 0);
            final String tag = r.get("tags", "");
            List<Work> list = state.worksWhere(new ServerState.WorkFilter() {
                @Override
                public boolean accept(Work w) {
                    return w.channels.contains(channel) && (tag.length() == 0 || w.tags.contains(tag));
                }
            });
            order(list, r.get("order", ""));
            return collections(pageByIndex(list, r), viewer, r.base);
        } else if ("get_subject_collection".equals(action)) {
            final int channel = r.getInt("id", 0);
            return collections(state.worksWhere(new ServerState.WorkFilter() {
                @Override
                public boolean accept(Work w) {
                    return w.channels.contains(channel);
                }
            }), viewer, r.base);
        } else if ("get_collection_by_identifier".equals(action)) {
            return collections(pageByLastId(state.worksWhere(sameApp(r)), r, WORK_ID), viewer, r.base);
        } else if ("get_nearby_collection".equals(action)) {
            final Double lat = r.getDouble("lat");
            final Double lng = r.getDouble("lng");
            if (lat == null || lng == null) {
                throw new Refused("缺少位置");
            }
            final ServerState.WorkFilter app = sameApp(r);
            List<Work> list = state.worksWhere(new ServerState.WorkFilter() {
                @Override
                public boolean accept(Work w) {
                    return w.lat != null && w.lng != null && app.accept(w);
                }
            });
            Collections.sort(list, new Comparator<Work>() {
                @Override
                public int compare(Work a, Work b) {
                    return Double.compare(ServerState.distance(lat, lng, a.lat, a.lng), ServerState.distance(lat, lng, b.lat, b.lng));
                }
            });
            return collections(pageByIndex(list, r), viewer, r.base);
        } else if ("get_collection_by_id".equals(action)) {
            Work w = state.work(r.getInt("id", 0));
            if (w == null) {
                throw new Refused("作品不存在");
            }
            w.viewcount++;
            return Reply.ok("", collection(w, viewer, r.base));
        } else if ("check_collection_exsits".equals(action)) {
            if (state.work(r.getInt("id", 0)) == null) {
                throw new Refused("作品不存在");
            }
            return Reply.ok("", null);
        } else if ("search_collection".equals(action) || "search_panos".equals(action)) {
            final String keyword = r.get("keyword", "");
            return collections(pageByLastId(state.worksWhere(new ServerState.WorkFilter() {
                @Override
                public boolean accept(Work w) {
                    return keyword.length() > 0 && (w.name.contains(keyword) || w.tags.contains(keyword) || w.address.contains(keyword));
                }
            }), r, WORK_ID), viewer, r.base);
        } else if ("get_user_all_collection".equals(action)) {
            final User user = state.userByDomain(r.get("domainname"));
            if (user == null) {
                throw new Refused("用户不存在");
            }
            return collections(pageByLastId(state.worksWhere(new ServerState.WorkFilter() {
                @Override
                public boolean accept(Work w) {
                    return w.owner == user;
                }
            }), r, WORK_ID), viewer, r.base);
        } else if ("delete_collection".equals(action)) {
            state.deleteWorks(state.requireUser(r.get("usercode")), Collections.singletonList(r.getInt("id", 0)));
            return Reply.ok("删除成功", null);
        } else if ("delete_collections".equals(action)) {
            state.deleteWorks(state.requireUser(r.get("usercode")), ids(r.get("ids")));
            return Reply.ok("删除成功", null);
        } else if ("set_collection_name".equals(action)) {
            String name = r.get("name", "").trim();
            Work w = state.ownWork(state.requireUser(r.get("usercode")), r.getInt("id", 0));
            if (name.length() == 0) {
                throw new Refused("标题不能为空");
            }
            w.name = name;
            return Reply.ok("修改成功", null);
        } else if ("get_like".equals(action)) {
            User user = state.userByDomain(r.get("domainname"));
            if (user == null) {
                throw new Refused("用户不存在");
            }
            JsonArray items = new JsonArray();
            for (Like l : pageByLastId(state.likesOf(user), r, new IdOf<Like>() {
                @Override
                public int id(Like l) {
                    return l.id;
                }
            })) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(l.id));
                o.addProperty("type", "collection");
                o.addProperty("relationid", String.valueOf(l.work.id));
                o.addProperty("createtime", String.valueOf(l.createtime));
                o.add("collection", collection(l.work, viewer, r.base));
                items.add(o);
            }
            return Reply.list(items);
        } else if ("set_like".equals(action)) {
            User me = state.requireUser(r.get("usercode"));
            Work w = state.work(r.getInt("id", 0));
            if (w == null) {
                throw new Refused("作品不存在");
            }
            state.setLike(me, w, r.getInt("status", 0) == 1);
            JsonObject o = new JsonObject();
            o.addProperty("is_like", state.isLiked(me, w));
            return Reply.ok("", o);
        } else if ("set_likes".equals(action)) {
            User me = state.requireUser(r.get("usercode"));
            for (int id : ids(r.get("ids"))) {
                Work w = state.work(id);
                if (w != null) {
                    state.setLike(me, w, false);
                }
            }
            return Reply.ok("", null);
        } else if ("get_video_sign".equals(action) || "get_pano_sign".equals(action)) {
            User me = state.requireUser(r.get("usercode"));
            boolean video = "get_video_sign".equals(action);
            UploadToken t = state.newUploadToken(me, video ? r.get("filename") : r.get("name"));
            JsonObject o = new JsonObject();
            if (video) {
                o.addProperty("token", t.token);
                o.addProperty("key", t.key);
            } else {
                o.addProperty("signature", t.token);
                o.addProperty("postdata", t.key);
                o.addProperty("posttype", "file");
            }
            return Reply.ok("", o);
        }
        return null;
    }

    /**
     * The upload host: the file with the "x:" fields and the token of get_video_sign, or with the
     * signature and postdata of get_pano_sign. Answers the new work's id.
     */
    Reply upload(Request r) {
        try {
            boolean video = r.get("token") != null;
            UploadToken t = state.takeUploadToken(video ? r.get("token") : r.get("signature"), video ? r.get("key") : r.get("postdata"));
            Request.Part file = r.files.get("file");
            JsonObject info = new JsonObject();
            String infoJson = r.get(video ? "x:infojson" : "infojson");
            if (infoJson != null && infoJson.trim().startsWith("{")) {
                info = JsonParser.parseString(infoJson).getAsJsonObject();
            }
            String name = r.get("x:name", file == null ? "" : file.fileName);
            Work w = state.upload(t.user, name, file == null ? null : file.bytes, file == null ? null : file.fileName,
                    string(info, "tags"), number(info, "lat"), number(info, "lng"), string(info, "address"),
                    string(info, "cutsize"), r.get("x:devicename"), r.get("x:identifier", r.get("identifier")));
            JsonObject o = new JsonObject();
            o.addProperty("id", w.id);
            return Reply.ok("上传成功", o);
        } catch (Refused e) {
            return Reply.refused(e.getMessage());
        }
    }

    private User setUserInfo(User me, Request r) {
        if (r.get("nickname") != null && r.get("nickname").trim().length() > 0) {
            me.nickname = r.get("nickname").trim();
        }
        me.sex = r.getInt("sex", me.sex);
        me.address = r.get("address", me.address);
        me.email = r.get("email", me.email);
        me.personalinfo = r.get("personalinfo", me.personalinfo);
        Request.Part photo = r.files.get("headphoto");
        if (photo != null) {
            me.headphoto = "/files/" + state.storeFile(photo.fileName, "image/jpeg", photo.bytes);
        }
        return me;
    }

    private ServerState.WorkFilter sameApp(Request r) {
        final String identifier = r.get("identifier");
        final String picmode = r.get("picmode");
        return new ServerState.WorkFilter() {
            @Override
            public boolean accept(Work w) {
                return (identifier == null || identifier.equals(w.identifier)) && (picmode == null || picmode.equals(w.picmode));
            }
        };
    }

    private void order(List<Work> list, String order) {
        if ("hot".equals(order)) {
            Collections.sort(list, new Comparator<Work>() {
                @Override
                public int compare(Work a, Work b) {
                    int c = state.likeCount(b) - state.likeCount(a);
                    return c != 0 ? c : b.id - a.id;
                }
            });
        } else if ("recommend".equals(order)) {
            Collections.sort(list, new Comparator<Work>() {
                @Override
                public int compare(Work a, Work b) {
                    return a.recommended == b.recommended ? b.id - a.id : (a.recommended ? -1 : 1);
                }
            });
        }
        // "uploadtime" and others: newest first, as listed
    }

    // ------------------------------------------------------------------ shapes

    private Reply collections(List<Work> list, User viewer, String base) {
        JsonArray items = new JsonArray();
        for (Work w : list) {
            items.add(collection(w, viewer, base));
        }
        return Reply.list(items);
    }

    /** A work as Collection / NetUserCollection.UserCollection read it. */
    JsonObject collection(Work w, User viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(w.id));
        o.addProperty("name", w.name);
        o.addProperty("type", "collection");
        o.addProperty("syncstatus", w.syncstatus);
        o.addProperty("like_count", state.likeCount(w));
        o.addProperty("is_like", state.isLiked(viewer, w));
        o.addProperty("comment_count", 0);
        o.add("picmark", new JsonArray());
        o.add("comments", new JsonArray());
        o.addProperty("createtime", String.valueOf(w.uploadtime));
        o.addProperty("uploadtime", w.uploadtime);
        o.addProperty("picmode", w.picmode);
        o.addProperty("imagedes", "");
        o.addProperty("imagesize", w.width + "x" + w.height);
        o.addProperty("width", String.valueOf(w.width));
        o.addProperty("height", String.valueOf(w.height));
        o.addProperty("cutsize", w.cutsize);
        o.addProperty("app_config", base + "/scene/" + w.id + ".xml");
        o.addProperty("devicename", w.devicename);
        o.addProperty("viewcount", String.valueOf(w.viewcount));
        if (w.lat != null && w.lng != null) {
            JsonObject c = new JsonObject();
            c.addProperty("lat", w.lat);
            c.addProperty("lng", w.lng);
            o.add("coordinates", c);
        }
        o.addProperty("address", w.address);
        o.addProperty("stars", "0");
        String image = base + "/files/" + w.image;
        o.addProperty("thumburl", image);
        o.add("author", author(w.owner, viewer, base));
        o.addProperty("html5_path", base + "/pano/show/" + w.id);
        o.addProperty("html5_3dpreview", "");
        o.addProperty("original", image);
        o.addProperty("original_m", image);
        o.addProperty("original_l", image);
        o.addProperty("original_s", image);
        return o;
    }

    JsonObject author(User u, User viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("nickname", u.nickname);
        o.addProperty("domainname", u.domainname);
        o.addProperty("headphoto", url(base, u.headphoto));
        o.addProperty("personalinfo", u.personalinfo);
        o.addProperty("sex", String.valueOf(u.sex));
        o.addProperty("address", u.address);
        o.addProperty("is_follow", state.follows(viewer, u));
        return o;
    }

    /** The logged-in user as NetIdentity.DataUserInfo reads it (with its usercode). */
    private JsonObject self(User u, String base) {
        JsonObject o = user(u, u, base, true);
        o.addProperty("usercode", u.usercode);
        return o;
    }

    /** A user as NetUserInfo.OtherUserInfo / DataUserInfo read it. */
    JsonObject user(User u, User viewer, String base, boolean own) {
        JsonObject o = new JsonObject();
        o.addProperty("nickname", u.nickname);
        o.addProperty("domainname", u.domainname);
        o.addProperty("headphoto", url(base, u.headphoto));
        o.addProperty("personalinfo", u.personalinfo);
        o.addProperty("sex", u.sex);
        o.addProperty("address", u.address);
        o.addProperty("mobile", own && u.mobile != null ? u.mobile : "");
        o.addProperty("email", own ? u.email : "");
        o.addProperty("ismobilevalid", u.mobile != null);
        o.addProperty("is_follow", state.follows(viewer, u));
        o.addProperty("is_weixin_user", "weixin".equals(u.thirdPartyType));
        o.addProperty("is_qq_user", "qq".equals(u.thirdPartyType));
        o.addProperty("is_weibo_user", "weibo".equals(u.thirdPartyType));
        o.addProperty("pano_count", state.worksOf(u));
        o.addProperty("video_count", 0);
        o.addProperty("jianji_count", 0);
        o.addProperty("like_count", state.likesOf(u).size());
        o.addProperty("follow_count", state.followsOf(u, false).size());
        o.addProperty("fans_count", state.followsOf(u, true).size());
        o.addProperty("credit", String.valueOf(u.credit));
        o.addProperty("experience", String.valueOf(u.experience));
        o.addProperty("diamond", String.valueOf(u.diamond));
        JsonObject background = new JsonObject();
        final User owner = u;
        List<Work> works = state.worksWhere(new ServerState.WorkFilter() {
            @Override
            public boolean accept(Work w) {
                return w.owner == owner;
            }
        });
        background.addProperty("thumb", works.isEmpty() ? "" : base + "/files/" + works.get(0).image);
        background.addProperty("app_config", works.isEmpty() ? "" : base + "/scene/" + works.get(0).id + ".xml");
        o.add("background", background);
        return o;
    }

    // ------------------------------------------------------------------ paging and values

    interface IdOf<T> {
        int id(T item);
    }

    static final IdOf<Work> WORK_ID = new IdOf<Work>() {
        @Override
        public int id(Work w) {
            return w.id;
        }
    };

    /** Items (newest first) after the one with id lastid (0: from the first), pagesize of them. */
    static <T> List<T> pageByLastId(List<T> newestFirst, Request r, IdOf<T> idOf) {
        int lastId = r.getInt("lastid", 0);
        int size = r.getInt("pagesize", 10);
        List<T> page = new ArrayList<T>();
        for (T item : newestFirst) {
            if (page.size() >= size) {
                break;
            }
            if (lastId <= 0 || idOf.id(item) < lastId) {
                page.add(item);
            }
        }
        return page;
    }

    /** Page pageindex (from 1) of pagesize items. */
    static <T> List<T> pageByIndex(List<T> list, Request r) {
        int size = Math.max(1, r.getInt("pagesize", 10));
        int from = (Math.max(1, r.getInt("pageindex", 1)) - 1) * size;
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static List<Integer> ids(String commaSeparated) throws Refused {
        List<Integer> ids = new ArrayList<Integer>();
        if (commaSeparated != null) {
            for (String s : commaSeparated.split(",")) {
                if (s.trim().length() > 0) {
                    try {
                        ids.add(Integer.parseInt(s.trim()));
                    } catch (NumberFormatException e) {
                        throw new Refused("id错误: " + s);
                    }
                }
            }
        }
        if (ids.isEmpty()) {
            throw new Refused("没有选择作品");
        }
        return ids;
    }

    /** A stored path ("/files/...") made absolute for the client; other addresses stay. */
    static String url(String base, String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        return value.startsWith("/") ? base + value : value;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    /** A coordinate of infojson; the app sends 0 for an unknown one. */
    private static Double number(JsonObject o, String name) {
        try {
            String s = string(o, name);
            return s == null || s.length() == 0 || Double.valueOf(s) == 0 ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
