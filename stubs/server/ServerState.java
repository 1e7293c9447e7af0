package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The replacement server's state (stand-in for the app's own server, which can't be had): users,
 * works, likes, follows, feedback, SMS codes, upload tokens, stored files, the carousel, channels,
 * places for reverse geocoding, the copywriting, pages and the app release. Held in memory; every
 * answer of the server is read from here. Tests seed it through these methods.
 */
public class ServerState {
    /** Key the app signs third-party logins with (the app's RequestUrl.MD5KEY). */
    public static final String SIGN_KEY = "YOUR_MD5_KEY";

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1;
    private int nextWorkId = 1;
    private int nextLikeId = 1;
    private int nextFollowId = 1;
    private int nextFileId = 1;

    private final List<User> users = new ArrayList<User>();
    private final List<Work> works = new ArrayList<Work>();
    private final List<Like> likes = new ArrayList<Like>();
    private final List<Follow> follows = new ArrayList<Follow>();
    private final List<Feedback> feedback = new ArrayList<Feedback>();
    private final List<Report> reports = new ArrayList<Report>();
    private final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
    private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    private final Map<String, UploadToken> uploadTokens = new LinkedHashMap<String, UploadToken>();
    private final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    private final List<CarouselItem> carousel = new ArrayList<CarouselItem>();
    private final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();
    private final List<Place> places = new ArrayList<Place>();
    private final Map<String, String> pages = new LinkedHashMap<String, String>();
    private Copywriting copywriting = new Copywriting("1", "", "", "", "");
    private Release release;

    private String defaultHeadphoto;

    public ServerState() {
        pages.put("/application/views/help/agreement.html", page("用户协议",
                "使用本应用即表示您同意: 您上传的全景图由您本人拍摄并拥有权利; 不上传违法或侵权的内容; 我们可以删除被举报并核实违规的作品."));
        pages.put("/application/views/help/service.html", page("服务条款",
                "本服务提供全景图的拍摄, 上传, 分享与浏览. 账号由手机号注册, 请妥善保管密码. 服务可能因维护而暂停."));
        pages.put("/match/appcj/home", page("活动", "当前没有进行中的活动."));
        // the QQ / Weibo web logins need those services' OAuth, which can't be had: the page tells
        // the app's login bridge so
        for (String platform : new String[]{"qq", "weibo"}) {
            pages.put("/login/mobile_" + platform + "_login/android", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                    + "<p>此登录方式不可用</p><script>if (window.loginCallback) { loginCallback.clickWrongInfo('此登录方式不可用'); }</script>"
                    + "</body></html>");
        }
        // the release the app runs (its manifest's versionName), so that its update check finds no newer one
        publishRelease("2.0", "当前版本", "current version", false, "app 2.0".getBytes());
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    // ------------------------------------------------------------------ model

    /** An account. */
    public static class User {
        public int id;
        public String usercode;
        public String domainname;
        public String mobile;
        public String passwordHash;
        public String nickname;
        public String realname = "";
        public String headphoto = "";
        public String personalinfo = "";
        public String address = "";
        public String email = "";
        public int sex;
        public int credit;
        public int experience;
        public int diamond;
        /** qq, weixin or weibo for a third-party account, with its openid; null otherwise. */
        public String thirdPartyType;
        public String openid;
    }

    /** An uploaded panorama. */
    public static class Work {
        public int id;
        public User owner;
        public String name;
        public final Set<String> tags = new LinkedHashSet<String>();
        public String address = "";
        public Double lat;
        public Double lng;
        public String cutsize = "";
        public String devicename = "";
        public String identifier = "";
        public String picmode = "3";
        public int syncstatus = 2;
        public long uploadtime;
        /** Stored file name of the image. */
        public String image;
        public int width;
        public int height;
        public int viewcount;
        public boolean recommended;
        public final Set<Integer> channels = new LinkedHashSet<Integer>();
    }

    public static class Like {
        public int id;
        public User user;
        public Work work;
        public long createtime;
    }

    public static class Follow {
        public int id;
        public User follower;
        public User followee;
        public long createtime;
    }

    public static class Feedback {
        public User user;
        public String content;
        public String contact;
        public Map<String, String> details = new LinkedHashMap<String, String>();
    }

    public static class Report {
        public Work work;
        public User user;
    }

    public static class UploadToken {
        public String token;
        public String key;
        public User user;
    }

    public static class StoredFile {
        public String name;
        public String contentType;
        public byte[] bytes;
    }

    public static class CarouselItem {
        public String title;
        public String img;
        /** "local" (url detumain://collection?id=N) or "online" (a web page). */
        public String type;
        public String url;
    }

    public static class Channel {
        public int id;
        public String name;
        public String thumb = "";
        public String summary = "";
        public String color = "";
    }

    public static class Place {
        public String province;
        public String city;
        public String district;
        public double lat;
        public double lng;
    }

    public static class Copywriting {
        public String statuscode;
        public String shareTitle;
        public String shareContent;
        public String sliderActivity;
        public String pictureTopic;

        public Copywriting(String statuscode, String shareTitle, String shareContent, String sliderActivity, String pictureTopic) {
            this.statuscode = statuscode;
            this.shareTitle = shareTitle;
            this.shareContent = shareContent;
            this.sliderActivity = sliderActivity;
            this.pictureTopic = pictureTopic;
        }
    }

    public static class Release {
        public String versionName;
        public String description;
        public String descriptionEn;
        public boolean must;
        public String fileName;
        public byte[] apk;
        public String md5;
    }

    /** A refusal the server answers with its message. */
    public static class Refused extends Exception {
        private static final long serialVersionUID = 1L;

        public Refused(String message) {
            super(message);
        }
    }

    // ------------------------------------------------------------------ seeding and reading (tests)

    public synchronized User addUser(String mobile, String password, String nickname) {
        User user = newUser(nickname);
        user.mobile = mobile;
        user.passwordHash = hash(password);
        return user;
    }

    public synchronized Work addWork(User owner, String name, byte[] jpeg, String tags, Double lat, Double lng, String address) {
        Work work = new Work();
        work.id = nextWorkId++;
        work.owner = owner;
        work.name = name;
        addTags(work, tags);
        work.lat = lat;
        work.lng = lng;
        work.address = address == null ? "" : address;
        work.uploadtime = now();
        work.image = storeFile("work" + work.id + ".jpg", "image/jpeg", jpeg);
        readSize(work, jpeg);
        works.add(work);
        return work;
    }

    public synchronized Channel addChannel(int id, String name) {
        Channel channel = new Channel();
        channel.id = id;
        channel.name = name;
        channels.put(id, channel);
        return channel;
    }

    public synchronized void addToChannel(Work work, int channelId) {
        work.channels.add(channelId);
    }

    public synchronized CarouselItem addCarousel(String title, String img, String type, String url) {
        CarouselItem item = new CarouselItem();
        item.title = title;
        item.img = img;
        item.type = type;
        item.url = url;
        carousel.add(item);
        return item;
    }

    public synchronized Place addPlace(String province, String city, String district, double lat, double lng) {
        Place place = new Place();
        place.province = province;
        place.city = city;
        place.district = district;
        place.lat = lat;
        place.lng = lng;
        places.add(place);
        return place;
    }

    public synchronized void setCopywriting(Copywriting copywriting) {
        this.copywriting = copywriting;
    }

    public synchronized void setPage(String path, String html) {
        pages.put(path, html);
    }

    public synchronized Release publishRelease(String versionName, String description, String descriptionEn, boolean must, byte[] apk) {
        Release r = new Release();
        r.versionName = versionName;
        r.description = description;
        r.descriptionEn = descriptionEn;
        r.must = must;
        r.apk = apk;
        r.fileName = "app-" + versionName + ".apk";
        r.md5 = hex(digest("MD5", apk));
        release = r;
        return r;
    }

    /** The last SMS code sent to the number, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users) {
            if (mobile != null && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByCode(String usercode) {
        for (User u : users) {
            if (usercode != null && usercode.equals(u.usercode)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByDomain(String domainname) {
        for (User u : users) {
            if (domainname != null && domainname.equals(u.domainname)) {
                return u;
            }
        }
        return null;
    }

    public synchronized Work work(int id) {
        for (Work w : works) {
            if (w.id == id) {
                return w;
            }
        }
        return null;
    }

    public synchronized List<Work> works() {
        return new ArrayList<Work>(works);
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<Feedback>(feedback);
    }

    public synchronized List<Report> reports() {
        return new ArrayList<Report>(reports);
    }

    public synchronized List<Map<String, String>> events() {
        return new ArrayList<Map<String, String>>(events);
    }

    // ------------------------------------------------------------------ accounts

    private User newUser(String nickname) {
        User user = new User();
        user.id = nextUserId++;
        user.usercode = token();
        user.domainname = "user" + user.id;
        user.nickname = nickname;
        user.headphoto = defaultHeadphoto();
        users.add(user);
        return user;
    }

    /** Every account starts with the service's default head photo, a small grey JPEG stored once. */
    private String defaultHeadphoto() {
        if (defaultHeadphoto == null) {
            defaultHeadphoto = "/files/" + storeFile("default_head.jpg", "image/jpeg", jpeg(java.awt.Color.GRAY, 32, 32));
        }
        return defaultHeadphoto;
    }

    /** A JPEG of one colour. */
    public static byte[] jpeg(java.awt.Color color, int width, int height) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Sends a code to a number that has no account yet (registration). */
    public synchronized String sendRegisterSms(String mobile) throws Refused {
        checkMobile(mobile);
        if (userByMobile(mobile) != null) {
            throw new Refused("该手机号已注册");
        }
        return sendSms(mobile);
    }

    /** Sends a code to a number that has an account (password reset). */
    public synchronized String sendResetSms(String mobile) throws Refused {
        checkMobile(mobile);
        if (userByMobile(mobile) == null) {
            throw new Refused("该手机号未注册");
        }
        return sendSms(mobile);
    }

    private String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // The SMS gateway's stand-in: the code goes to the server's log.
        System.out.println("[replacement server] SMS code for " + mobile + ": " + code);
        return code;
    }

    public synchronized void checkSms(String mobile, String code) throws Refused {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            throw new Refused("验证码错误");
        }
    }

    public synchronized User register(String mobile, String code, String password) throws Refused {
        checkMobile(mobile);
        checkSms(mobile, code);
        if (userByMobile(mobile) != null) {
            throw new Refused("该手机号已注册");
        }
        checkPassword(password);
        smsCodes.remove(mobile);
        return addUser(mobile, password, "用户" + mobile.substring(mobile.length() - 4));
    }

    public synchronized User login(String account, String password) throws Refused {
        User user = userByMobile(account);
        if (user == null) {
            throw new Refused("账号不存在");
        }
        if (password == null || !hash(password).equals(user.passwordHash)) {
            throw new Refused("密码错误");
        }
        return user;
    }

    public synchronized User resetPassword(String account, String password, String code) throws Refused {
        User user = userByMobile(account);
        if (user == null) {
            throw new Refused("该手机号未注册");
        }
        checkSms(account, code);
        checkPassword(password);
        smsCodes.remove(account);
        user.passwordHash = hash(password);
        return user;
    }

    public synchronized User thirdPartyLogin(String type, String openid, String sign, String nickname, String headphoto, int sex,
            String personalinfo) throws Refused {
        if (type == null || openid == null || openid.length() == 0) {
            throw new Refused("登录信息不完整");
        }
        if (!hex(digest("MD5", (type + openid + SIGN_KEY).getBytes(StandardCharsets.UTF_8))).equals(sign)) {
            throw new Refused("签名错误");
        }
        for (User u : users) {
            if (type.equals(u.thirdPartyType) && openid.equals(u.openid)) {
                return u;
            }
        }
        User user = newUser(nickname == null ? type + "用户" : nickname);
        user.thirdPartyType = type;
        user.openid = openid;
        if (headphoto != null && headphoto.length() > 0) {
            user.headphoto = headphoto;
        }
        user.sex = sex;
        user.personalinfo = personalinfo == null ? "" : personalinfo;
        return user;
    }

    public synchronized User requireUser(String usercode) throws Refused {
        User user = userByCode(usercode);
        if (user == null) {
            throw new Refused("请先登录");
        }
        return user;
    }

    private static void checkMobile(String mobile) throws Refused {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Refused("手机号格式错误");
        }
    }

    private static void checkPassword(String password) throws Refused {
        if (password == null || password.length() < 6) {
            throw new Refused("密码至少6位");
        }
    }

    public synchronized void addFeedback(User user, String content, String contact, Map<String, String> details) throws Refused {
        if (content == null || content.trim().length() == 0) {
            throw new Refused("反馈内容为空");
        }
        Feedback f = new Feedback();
        f.user = user;
        f.content = content;
        f.contact = contact;
        f.details.putAll(details);
        feedback.add(f);
    }

    public synchronized void addEvent(Map<String, String> event) {
        events.add(new LinkedHashMap<String, String>(event));
    }

    public synchronized void report(User user, Work work) {
        Report r = new Report();
        r.user = user;
        r.work = work;
        reports.add(r);
    }

    // ------------------------------------------------------------------ follows

    public synchronized Follow follow(User follower, User followee) {
        for (Follow f : follows) {
            if (f.follower == follower && f.followee == followee) {
                return f;
            }
        }
        Follow f = new Follow();
        f.id = nextFollowId++;
        f.follower = follower;
        f.followee = followee;
        f.createtime = now();
        follows.add(f);
        return f;
    }

    public synchronized void unfollow(User follower, User followee) {
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i).follower == follower && follows.get(i).followee == followee) {
                follows.remove(i);
            }
        }
    }

    public synchronized boolean follows(User follower, User followee) {
        if (follower == null) {
            return false;
        }
        for (Follow f : follows) {
            if (f.follower == follower && f.followee == followee) {
                return true;
            }
        }
        return false;
    }

    /** Follows of the user, newest first: the ones it makes (following) or receives (fans). */
    public synchronized List<Follow> followsOf(User user, boolean fans) {
        List<Follow> result = new ArrayList<Follow>();
        for (Follow f : follows) {
            if ((fans ? f.followee : f.follower) == user) {
                result.add(f);
            }
        }
        Collections.sort(result, new Comparator<Follow>() {
            @Override
            public int compare(Follow a, Follow b) {
                return b.id - a.id;
            }
        });
        return result;
    }

    // ------------------------------------------------------------------ works and likes

    /** Checks an upload token, and uses it up. */
    public synchronized UploadToken takeUploadToken(String token, String key) throws Refused {
        UploadToken t = uploadTokens.get(token);
        if (t == null || (key != null && !key.equals(t.key))) {
            throw new Refused("上传凭证无效");
        }
        uploadTokens.remove(token);
        return t;
    }

    public synchronized UploadToken newUploadToken(User user, String fileName) {
        UploadToken t = new UploadToken();
        t.token = token();
        t.key = "works/" + token().substring(0, 8) + "/" + (fileName == null ? "pano.jpg" : fileName);
        t.user = user;
        uploadTokens.put(t.token, t);
        return t;
    }

    public synchronized Work upload(User owner, String name, byte[] jpeg, String fileName, String tags, Double lat, Double lng,
            String address, String cutsize, String devicename, String identifier) throws Refused {
        if (jpeg == null || jpeg.length == 0) {
            throw new Refused("没有上传文件");
        }
        Work work = addWork(owner, name, jpeg, tags, lat, lng, address);
        work.cutsize = cutsize == null ? "" : cutsize;
        work.devicename = devicename == null ? "" : devicename;
        work.identifier = identifier == null ? "" : identifier;
        return work;
    }

    public synchronized Work ownWork(User user, int id) throws Refused {
        Work work = work(id);
        if (work == null) {
            throw new Refused("作品不存在");
        }
        if (work.owner != user) {
            throw new Refused("不能修改别人的作品");
        }
        return work;
    }

    public synchronized void deleteWorks(User user, List<Integer> ids) throws Refused {
        List<Work> doomed = new ArrayList<Work>();
        for (int id : ids) {
            doomed.add(ownWork(user, id));
        }
        for (Work w : doomed) {
            works.remove(w);
            files.remove(w.image);
            for (int i = likes.size() - 1; i >= 0; i--) {
                if (likes.get(i).work == w) {
                    likes.remove(i);
                }
            }
        }
    }

    public synchronized boolean isLiked(User user, Work work) {
        return findLike(user, work) != null;
    }

    private Like findLike(User user, Work work) {
        if (user == null) {
            return null;
        }
        for (Like l : likes) {
            if (l.user == user && l.work == work) {
                return l;
            }
        }
        return null;
    }

    public synchronized void setLike(User user, Work work, boolean like) {
        Like existing = findLike(user, work);
        if (like && existing == null) {
            Like l = new Like();
            l.id = nextLikeId++;
            l.user = user;
            l.work = work;
            l.createtime = now();
            likes.add(l);
        } else if (!like && existing != null) {
            likes.remove(existing);
        }
    }

    public synchronized int likeCount(Work work) {
        int n = 0;
        for (Like l : likes) {
            if (l.work == work) {
                n++;
            }
        }
        return n;
    }

    /** The user's likes, newest first. */
    public synchronized List<Like> likesOf(User user) {
        List<Like> result = new ArrayList<Like>();
        for (Like l : likes) {
            if (l.user == user) {
                result.add(l);
            }
        }
        Collections.sort(result, new Comparator<Like>() {
            @Override
            public int compare(Like a, Like b) {
                return b.id - a.id;
            }
        });
        return result;
    }

    /** Works that pass the filter, newest first. */
    public synchronized List<Work> worksWhere(WorkFilter filter) {
        List<Work> result = new ArrayList<Work>();
        for (Work w : works) {
            if (filter == null || filter.accept(w)) {
                result.add(w);
            }
        }
        Collections.sort(result, new Comparator<Work>() {
            @Override
            public int compare(Work a, Work b) {
                return b.id - a.id;
            }
        });
        return result;
    }

    public interface WorkFilter {
        boolean accept(Work work);
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(users);
    }

    public synchronized int worksOf(User user) {
        int n = 0;
        for (Work w : works) {
            if (w.owner == user) {
                n++;
            }
        }
        return n;
    }

    public synchronized List<CarouselItem> carousel() {
        return new ArrayList<CarouselItem>(carousel);
    }

    public synchronized List<Channel> channels() {
        return new ArrayList<Channel>(channels.values());
    }

    public synchronized Place nearestPlace(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    public synchronized Copywriting copywriting() {
        return copywriting;
    }

    public synchronized String page(String path) {
        return pages.get(path);
    }

    public synchronized Release release() {
        return release;
    }

    // ------------------------------------------------------------------ files

    public synchronized String storeFile(String suggestedName, String contentType, byte[] bytes) {
        StoredFile f = new StoredFile();
        String clean = suggestedName == null ? "file" : suggestedName.replaceAll("[^A-Za-z0-9._-]", "_");
        f.name = (nextFileId++) + "-" + clean;
        f.contentType = contentType;
        f.bytes = bytes;
        files.put(f.name, f);
        return f.name;
    }

    public synchronized StoredFile file(String name) {
        return files.get(name);
    }

    // ------------------------------------------------------------------ helpers

    static void addTags(Work work, String tags) {
        if (tags == null) {
            return;
        }
        for (String t : tags.split(",")) {
            if (t.trim().length() > 0) {
                work.tags.add(t.trim());
            }
        }
    }

    private static void readSize(Work work, byte[] jpeg) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(jpeg));
            if (img != null) {
                work.width = img.getWidth();
                work.height = img.getHeight();
            }
        } catch (Exception e) {
            // not an image the JDK reads: the size stays 0
        }
    }

    /** Distance in metres on a sphere. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    static String hash(String password) {
        return hex(digest("SHA-256", password.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
