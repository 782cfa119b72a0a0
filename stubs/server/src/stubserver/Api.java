// Stand-in for the app's server: not a rebuild of the real one, but a small working replacement
// for local runs and tests. This file answers the /app/... API calls.
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.Store.Backup;
import stubserver.Store.Coin;
import stubserver.Store.Comment;
import stubserver.Store.Novel;
import stubserver.Store.Pack;
import stubserver.Store.Receipt;
import stubserver.Store.User;

/**
 * One method per endpoint. Callers hold the store's lock. Successful replies get "result":"true"
 * plus user_id and point of the calling user; failures get "result":"false", code and msg.
 */
final class Api {
    static final ZoneId JST = ZoneId.of("Asia/Tokyo");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").withZone(JST);
    static final String APP_VERSION = "3.1.4.0";
    static final int LONG_NOVEL_CHARS = 3000;  // list types 8 (long) and 9 (short)
    static final int REPORTS_TO_HIDE = 5;      // distinct reports that take a novel off the lists
    static final int TREND_DAYS = 7;           // list type 4

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Store st;
    private User current; // caller of the request being handled
    private String base;  // "http://host:port" as the client addressed us

    Api(Store st) {
        this.st = st;
    }

    /** The JSON reply for one call, or null when the path is not an API endpoint. */
    Map<String, Object> call(String path, Map<String, String> p, String base) {
        this.base = base;
        this.current = null;
        try {
            checkVersion(p);
            Map<String, Object> body = dispatch(path, p);
            if (body == null) return null;
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("result", "true");
            res.putAll(body);
            if (current != null) {
                res.put("user_id", String.valueOf(current.id));
                res.put("point", String.valueOf(current.points));
            }
            return res;
        } catch (ApiError e) {
            return Json.obj("result", "false", "code", e.code, "msg", e.getMessage());
        } catch (IllegalArgumentException e) { // unreadable JSON or number in a parameter
            return Json.obj("result", "false", "code", "1001", "msg", "パラメータが正しくありません。");
        }
    }

    private Map<String, Object> dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "/app/user/register": return register(p);
            case "/app/user/login": return login(p);
            case "/app/user/notice": auth(p); return Json.obj();
            case "/app/settings": return Json.obj("max_user_novel_id", auth(p).maxUserNovelId);
            case "/app/info":
            case "/app/purchase_products": return appInfo(p); // the coin products, once the birth month is known
            case "/app/user/birthday": return birthday(p);
            case "/app/news": return news(p);
            case "/app/novel/list": return novelList(p);
            case "/app/novel/search": return search(p);
            case "/app/novel/tags": return tags(p);
            case "/app/novel/info":
            case "/app/novel/web": return novelInfo(p);
            case "/app/novel/data": return novelData(p);
            case "/app/novel/detail": return novelDetail(p);
            case "/app/novel/dl_list": return dlList(p);
            case "/app/novel/rating": return rating(p);
            case "/app/novel/support": return support(p);
            case "/app/comment/post": return commentPost(p);
            case "/app/comment/delete": return commentDelete(p);
            case "/app/author/favorites": return favoriteAuthors(p);
            case "/app/author/info": return authorInfo(p);
            case "/app/author/favorite": return favorite(p);
            case "/app/author/block": return block(p);
            case "/app/user_novel/publish": return publish(p);
            case "/app/user_novel/list": return userNovels(p);
            case "/app/user_novel/unpublish": return unpublish(p);
            case "/app/user_novel/delete": return deleteUserNovel(p);
            case "/app/user_novel/ad_history": return adHistory(p);
            case "/app/user_novel/test_play": return testPlay(p);
            case "/app/user_novel/backup": return backup(p);
            case "/app/coin/history": return coinHistory(p);
            case "/app/coin/purchase": return purchase(p);
            case "/app/check/receipt": return receipt(p);
            case "/app/material/status": return materialStatus(p);
            case "/app/material/pack": return packInfo(p);
            case "/app/material/downloaded": return packDownloaded(p);
            case "/app/material/delete": return deletePack(p);
            case "/app/material/contents": return contents(p);
            case "/app/material/buy_folder": return buyFolder(p);
            case "/app/material/upload": return upload(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- small helpers

    static ApiError bad(String msg) {
        return new ApiError("1001", msg);
    }

    static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) throw bad("パラメータ " + k + " がありません。");
        return v.trim();
    }

    static int reqInt(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(req(p, k));
        } catch (NumberFormatException e) {
            throw bad("パラメータ " + k + " が正しくありません。");
        }
    }

    static int optInt(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(p.getOrDefault(k, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    static String s(int n) {
        return String.valueOf(n);
    }

    static String date(long ms) {
        return DATE.format(Instant.ofEpochMilli(ms));
    }

    static long today() {
        return LocalDate.now(JST).toEpochDay();
    }

    static String monthKey() {
        return YearMonth.now(JST).toString().replace("-", "");
    }

    /** "[3, 7]", "[\"3\"]" or "3,7" → [3, 7]; unreadable items are skipped. */
    static List<Integer> intList(String text) {
        List<Integer> out = new ArrayList<>();
        if (text == null) return out;
        for (String part : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            try {
                if (!part.isEmpty()) out.add(Integer.parseInt(part));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    private void checkVersion(Map<String, String> p) {
        String v = p.get("app_ver");
        if (v == null || v.isEmpty()) return;
        String[] a = v.split("\\."), b = APP_VERSION.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Json.toInt(a[i], 0) : 0, y = i < b.length ? Json.toInt(b[i], 0) : 0;
            if (x != y) {
                if (x < y) throw new ApiError("999", "新しいバージョンのアプリが公開されています。アップデートしてください。");
                return;
            }
        }
    }

    private User auth(Map<String, String> p) {
        User u = st.userByKey(p.get("api_key"));
        if (u == null) throw new ApiError("1003", "ユーザー情報を確認できませんでした。もう一度ユーザー登録をしてください。");
        String token = p.get("device_token");
        if (token != null && !token.isEmpty()) u.deviceToken = token;
        return current = u;
    }

    private User optionalUser(Map<String, String> p) {
        return current = st.userByKey(p.get("api_key"));
    }

    private void addCoins(User u, int type, int amount, String description) {
        Coin c = new Coin();
        c.type = type;
        c.amount = amount;
        c.description = description;
        c.time = System.currentTimeMillis();
        u.points += amount;
        u.coins.add(c);
    }

    static String productsJson() {
        List<Object> list = new ArrayList<>();
        for (String[] pr : Store.PRODUCTS) list.add(Json.obj("name", pr[1], "product_id", pr[0]));
        return Json.write(list);
    }

    // ---------------------------------------------------------------- novel views

    String authorName(Novel n) {
        User a = st.users.get(n.authorId);
        return a == null ? "" : a.name;
    }

    static boolean isOpen(Novel n) {
        return n.status == Store.PUBLIC || n.status == Store.PRIVATE;
    }

    /** Public novels a user may see in lists: not hidden by reports, author not blocked by them. */
    private List<Novel> listed(User viewer) {
        List<Novel> out = new ArrayList<>();
        for (Novel n : st.novels.values()) {
            if (n.status == Store.PUBLIC && n.reporters.size() < REPORTS_TO_HIDE && st.users.containsKey(n.authorId)
                    && (viewer == null || !viewer.blocked.contains(n.authorId))) out.add(n);
        }
        return out;
    }

    private Novel viewable(Map<String, String> p) {
        Novel n = st.novels.get(reqInt(p, "novel_id"));
        if (n == null || !isOpen(n)) throw new ApiError("3001", "このノベルは公開されていません。");
        return n;
    }

    private void bump(Novel n, int index) { // index 0 downloads, 1 likes
        n.daily.computeIfAbsent(today(), k -> new int[2])[index]++;
    }

    /** Downloads (0) or likes (1) during the previous calendar month. */
    static int lastMonth(Novel n, int index) {
        YearMonth ym = YearMonth.now(JST).minusMonths(1);
        int sum = 0;
        for (int[] d : n.daily.subMap(ym.atDay(1).toEpochDay(), true, ym.atEndOfMonth().toEpochDay(), true).values()) sum += d[index];
        return sum;
    }

    static int trend(Novel n) {
        int sum = 0;
        for (int[] d : n.daily.tailMap(today() - TREND_DAYS + 1, true).values()) sum += d[0] + d[1];
        return sum;
    }

    /** 1 for the most supported public novel, 0 when the novel has no support points. */
    private int adRank(Novel n) {
        if (n.adPoint <= 0) return 0;
        int rank = 1;
        for (Novel o : st.novels.values()) if (o.status == Store.PUBLIC && o.adPoint > n.adPoint) rank++;
        return rank;
    }

    private static String tagName(int id) {
        for (String[] t : Store.TAGS) if (t[0].equals(String.valueOf(id))) return t[1];
        return "";
    }

    /** The NovelInfo object of the data formats (every value a string, all keys present). */
    Map<String, Object> info(Novel n) {
        List<Object> tags = new ArrayList<>();
        for (int t : n.tags) tags.add(Json.obj("tag_id", t, "name", tagName(t)));
        return Json.obj("novel_id", s(n.id), "novel_title", n.title, "author_name", authorName(n),
                "author_id", s(n.authorId), "ver", s(n.ver), "scene_count", s(n.sceneCount), "tag_list", tags,
                "dl_count", s(n.dlCount), "rating", s(n.likes), "dl_c", s(lastMonth(n, 0)), "c", s(lastMonth(n, 1)),
                "comment_count", s(n.comments.size()), "ad_point", s(n.adPoint), "ad_rank", s(adRank(n)));
    }

    /** Comments newest first, leaving out authors the viewer blocked. */
    List<Object> comments(Novel n, User viewer) {
        List<Object> out = new ArrayList<>();
        for (int i = n.comments.size() - 1; i >= 0; i--) {
            Comment c = n.comments.get(i);
            if (viewer != null && viewer.blocked.contains(c.userId)) continue;
            User w = st.users.get(c.userId);
            out.add(Json.obj("id", c.id, "name", w == null ? "" : w.name, "comment", c.text, "date", date(c.time),
                    "user_id", c.userId, "nc_status", 1));
        }
        return out;
    }

    private Map<String, Object> page(List<Novel> list, Map<String, String> p) {
        int offset = Math.max(0, optInt(p, "offset", 0));
        int limit = Math.max(1, Math.min(100, optInt(p, "limit", 100)));
        List<Object> items = new ArrayList<>();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) items.add(info(list.get(i)));
        return Json.obj("novel_list", Json.obj("result_list", items), "all_count", list.size());
    }

    static final Comparator<Novel> NEWEST =
            Comparator.comparingLong((Novel n) -> -n.updatedAt).thenComparingInt(n -> -n.id);

    /** Order of each list type of the novel list screen. */
    static Comparator<Novel> order(int type) {
        switch (type) {
            case 2: return Comparator.comparingInt((Novel n) -> -n.dlCount).thenComparing(NEWEST);
            case 3: return Comparator.comparingInt((Novel n) -> -n.likes).thenComparing(NEWEST);
            case 4: return Comparator.comparingInt((Novel n) -> -trend(n)).thenComparing(NEWEST);
            case 10: return Comparator.comparingInt((Novel n) -> -lastMonth(n, 1)).thenComparing(NEWEST);
            case 11: return Comparator.comparingInt((Novel n) -> -lastMonth(n, 0)).thenComparing(NEWEST);
            case 13: return Comparator.comparingInt((Novel n) -> -n.adPoint).thenComparing(NEWEST);
            default: return NEWEST; // 1 newest, 8 newest long, 9 newest short
        }
    }

    // ---------------------------------------------------------------- scripts

    /** scenes as [{scene_id:int, scene_title, script:[…]}]; a script sent as text is parsed. */
    static List<Object> scenes(Object scenes) {
        List<Object> out = new ArrayList<>();
        List<Object> in = Json.asList(scenes);
        for (int i = 0; i < in.size(); i++) {
            Map<String, Object> sc = Json.asMap(in.get(i));
            Object script = sc.get("script");
            if (script instanceof String) script = Json.parse((String) script);
            out.add(Json.obj("scene_id", Json.toInt(sc.get("scene_id"), i + 1), "scene_title", Json.str(sc.get("scene_title")),
                    "script", Json.asList(script)));
        }
        return out;
    }

    static List<String> scriptLines(List<Object> scenes) {
        List<String> out = new ArrayList<>();
        for (Object sc : scenes) for (Object line : Json.asList(Json.asMap(sc).get("script"))) out.add(Json.str(line));
        return out;
    }

    /** Characters of message text, used to tell long novels from short ones. */
    static int textLength(List<Object> scenes) {
        int n = 0;
        for (String line : scriptLines(scenes)) {
            if (line.startsWith("m::") || line.startsWith("auto_m::")) n += line.length() - line.indexOf("::") - 2;
        }
        return n;
    }

    /** Material file names used by a script line, e.g. "c_1001.png" for an i:: line, "3011.mp3" for a label's ending BGM. */
    static String materialName(String line) {
        int sep = line.indexOf("::");
        if (sep < 0) return null;
        String[] parts = line.substring(sep + 2).split("\\*\\*\\*");
        String cmd = line.substring(0, sep), args = parts[0];
        if (cmd.equals("label")) return parts.length > 1 ? parts[1] + ".mp3" : null;
        String[] f = args.split(",");
        if (cmd.equals("i") || cmd.equals("ci") || cmd.equals("anim_img")) return f.length > 1 ? f[1] : null;
        if (cmd.equals("bgm") || cmd.equals("sse") || cmd.equals("as") || cmd.equals("vc")) return f[0];
        return null;
    }

    /** {type, code} of a material file name, or null. */
    static String[] parseFileName(String name) {
        for (int t = 1; t <= 6; t++) {
            if (t == 3) continue;
            if (name.startsWith(Store.PREFIX[t]) && name.endsWith(Store.SUFFIX[t]) && name.length() > Store.PREFIX[t].length() + Store.SUFFIX[t].length()) {
                return new String[]{s(t), name.substring(Store.PREFIX[t].length(), name.length() - Store.SUFFIX[t].length())};
            }
        }
        return name.endsWith(".mp3") && name.length() > 4 ? new String[]{"3", name.substring(0, name.length() - 4)} : null;
    }

    /** novel_materials: the server's materials that the novel's scripts use. */
    List<Object> novelMaterials(List<Object> scenes) {
        Map<String, Object> found = new LinkedHashMap<>();
        for (String line : scriptLines(scenes)) {
            String name = materialName(line);
            String[] tc = name == null ? null : parseFileName(name.trim());
            if (tc == null || found.containsKey(tc[0] + ":" + tc[1])) continue;
            int type = Integer.parseInt(tc[0]);
            Pack pk = st.packOf(type, tc[1]);
            int version;
            if (pk != null) version = pk.version;
            else if (type == 2 && Store.isBundledBackground(tc[1])) version = 1;
            else continue; // not a file this server has
            found.put(tc[0] + ":" + tc[1], Json.obj("type", type, "material_code", tc[1], "version", version));
        }
        return new ArrayList<>(found.values());
    }

    /** Staff roll text: a format string, first %s = special thanks, second = author name. */
    String staff(List<Object> scenes) {
        StringBuilder sb = new StringBuilder("「Script少女のべるちゃん」\n\nScenario\n　%2$s\n\nMaterials\n");
        List<String> authors = new ArrayList<>();
        for (Object m : novelMaterials(scenes)) {
            Map<String, Object> mm = Json.asMap(m);
            Pack pk = st.packOf(Json.toInt(mm.get("type"), 0), Json.str(mm.get("material_code")));
            String a = pk == null ? "のべるちゃん" : pk.authorName;
            if (!authors.contains(a)) authors.add(a);
        }
        if (authors.isEmpty()) authors.add("のべるちゃん");
        for (String a : authors) sb.append("　").append(a.replace("%", "%%")).append('\n');
        return sb.append("\nSpecial Thanks\n%1$s\n\n\n\nPresented by %2$s").toString();
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> register(Map<String, String> p) {
        String name = req(p, "user_name");
        if (name.length() > 20) throw bad("ニックネームは20文字以内で入力してください。");
        User earlier = null; // the device's last user: a reinstall gets back what that user backed up
        for (User x : st.users.values()) if (!x.udid.isEmpty() && x.udid.equals(nz(p.get("udid")))) earlier = x;
        List<Object> salvage = earlier == null || earlier.backups.isEmpty() ? new ArrayList<>() : restoreList(earlier);
        User u = st.newUser(name);
        u.udid = nz(p.get("udid"));
        u.deviceToken = nz(p.get("device_token"));
        current = u;
        return Json.obj("api_key", u.apiKey, "is_salvage", salvage.isEmpty() ? 0 : 1, "novel_data", salvage);
    }

    /** Device change: ID + password give a new api_key (the old device's key stops working). */
    private Map<String, Object> login(Map<String, String> p) {
        String code = req(p, "user_code").toUpperCase(Locale.ROOT), pass = req(p, "pass");
        User u = null;
        for (User x : st.users.values()) if (x.code.equals(code)) u = x;
        if (u == null || u.password == null || !u.password.equals(pass)) {
            throw new ApiError("2001", "IDまたはパスワードが正しくありません。");
        }
        st.apiKeys.remove(u.apiKey);
        u.apiKey = Store.randomText("0123456789abcdef", 32);
        st.apiKeys.put(u.apiKey, u.id);
        u.udid = nz(p.get("udid"));
        current = u;
        return Json.obj("name", u.name, "max_user_novel_id", u.maxUserNovelId, "novel_data", restoreList(u), "api_key", u.apiKey);
    }

    /** The user's novels in the restore format: newest of backup and published data for each. */
    List<Object> restoreList(User u) {
        Map<Integer, Object[]> latest = new java.util.TreeMap<>(); // user_novel_id → {data, novel, time}
        for (Map.Entry<Integer, Backup> e : u.backups.entrySet()) latest.put(e.getKey(), new Object[]{e.getValue().data, null, e.getValue().time});
        for (Novel n : st.novels.values()) {
            if (n.authorId != u.id || n.status == Store.DELETED) continue;
            Object[] cur = latest.get(n.userNovelId);
            if (cur == null || n.dataTime >= (Long) cur[2]) latest.put(n.userNovelId, new Object[]{n.data, n, n.dataTime});
            else cur[1] = n;
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, Object[]> e : latest.entrySet()) {
            Map<String, Object> d = Json.asMap(Json.parse((String) e.getValue()[0]));
            Novel n = (Novel) e.getValue()[1];
            Map<String, Object> o = Json.obj("user_novel_id", e.getKey());
            if (n != null) o.put("novel_id", n.id);
            String title = Json.str(d.get("novel_title"));
            o.put("novel_title", title.isEmpty() && n != null ? n.title : title);
            o.put("type", 1);
            o.put("is_public", n != null && isOpen(n) ? 1 : 0);
            o.put("ver", n == null ? 0 : n.ver);
            if (n != null) o.put("tag", new ArrayList<>(n.tags));
            else if (d.get("tag") instanceof List) o.put("tag", intList(Json.write(d.get("tag"))));
            o.put("special_thanks", Json.str(d.get("special_thanks")));
            List<Object> params = new ArrayList<>();
            for (Object pm : Json.asList(d.get("parameter_mst"))) {
                Map<String, Object> m = Json.asMap(pm);
                if (Json.str(m.get("flag_name")).matches("flag_\\d+")) params.add(Json.obj("name", Json.str(m.get("name")), "flag_name", m.get("flag_name")));
            }
            o.put("parameter_mst", params);
            o.put("scenes", scenes(d.get("scenes")));
            out.add(o);
        }
        return out;
    }

    static int age(User u) {
        YearMonth now = YearMonth.now(JST);
        return now.getYear() - u.birthYear - (now.getMonthValue() < u.birthMonth ? 1 : 0);
    }

    /** Monthly yen limit for coin purchases by age; -1 = no limit. */
    static int monthlyLimit(User u) {
        int age = age(u);
        return age < 16 ? 5000 : age < 20 ? 20000 : -1;
    }

    private Map<String, Object> appInfo(Map<String, String> p) {
        User u = auth(p);
        if (u.birthYear == 0) throw new ApiError("7004", "生年月を登録してください。");
        return Json.obj("purchase_products", productsJson(), "max_user_novel_id", u.maxUserNovelId);
    }

    private Map<String, Object> birthday(Map<String, String> p) {
        User u = auth(p);
        int y = reqInt(p, "y"), m = reqInt(p, "m");
        YearMonth now = YearMonth.now(JST);
        if (m < 1 || m > 12 || y < 1900 || YearMonth.of(y, m).isAfter(now)) throw bad("生年月が正しくありません。");
        u.birthYear = y;
        u.birthMonth = m;
        return Json.obj();
    }

    private Map<String, Object> news(Map<String, String> p) {
        optionalUser(p);
        return Json.obj("sp_info", Json.obj("id", st.newsId, "link_url", base + st.newsPath, "show_type", st.newsShowType),
                "popup_info", Json.obj("pi_version", st.newsVersion));
    }

    // ---------------------------------------------------------------- browsing

    private Map<String, Object> novelList(Map<String, String> p) {
        User u = auth(p);
        int type = optInt(p, "type", 1);
        List<Novel> list = listed(u);
        if (type == 8) list.removeIf(n -> n.textLength < LONG_NOVEL_CHARS);
        if (type == 9) list.removeIf(n -> n.textLength >= LONG_NOVEL_CHARS);
        list.sort(order(type));
        return page(list, p);
    }

    private Map<String, Object> search(Map<String, String> p) {
        User u = auth(p);
        List<Novel> list = listed(u);
        if ("1".equals(p.get("search_type"))) {
            List<Integer> tags = intList(p.get("tag"));
            if (tags.isEmpty()) throw bad("タグを選択してください。");
            list.removeIf(n -> !n.tags.containsAll(tags));
        } else {
            String[] words = req(p, "search_word").toLowerCase(Locale.ROOT).split("[\\s\u3000]+");
            list.removeIf(n -> {
                String hay = (n.title + "\n" + authorName(n) + "\n" + n.authorComment + "\n"
                        + n.tags.stream().map(Api::tagName).collect(Collectors.joining("\n"))).toLowerCase(Locale.ROOT);
                for (String w : words) if (!w.isEmpty() && !hay.contains(w)) return true;
                return false;
            });
        }
        list.sort(NEWEST);
        return page(list, p);
    }

    private Map<String, Object> tags(Map<String, String> p) {
        optionalUser(p);
        List<Object> out = new ArrayList<>();
        for (String[] t : Store.TAGS) out.add(Json.obj("tag_id", Integer.parseInt(t[0]), "name", t[1]));
        return Json.obj("tag_data", out);
    }

    /** novelInfoUrl and webNovelUrl: NovelInfo plus the detail screen's fields. */
    private Map<String, Object> novelInfo(Map<String, String> p) {
        User u = auth(p);
        Novel n = viewable(p);
        Map<String, Object> m = info(n);
        // 1 = the reader may still vote for it (the detail screen then offers the vote page).
        m.put("is_vote", u.voted.contains(n.id) ? 0 : 1);
        m.put("comment_list", comments(n, u));
        m.put("publish_date", date(n.publishedAt));
        m.put("author_comment", n.authorComment);
        return m;
    }

    /** The download: the playable novel; counts one download per reader. */
    private Map<String, Object> novelData(Map<String, String> p) {
        User u = auth(p);
        Novel n = viewable(p);
        if (n.authorId != u.id && u.downloaded.add(n.id)) {
            n.dlCount++;
            bump(n, 0);
        }
        Map<String, Object> d = Json.asMap(Json.parse(n.data));
        List<Object> scenes = scenes(d.get("scenes"));
        Map<String, Object> nd = Json.obj("novel_id", n.id, "novel_title", n.title, "ver", n.ver,
                "author_comment", n.authorComment, "author_name", authorName(n), "special_thanks", n.specialThanks,
                "parameter_mst", Json.asList(d.get("parameter_mst")), "scenes", scenes);
        return Json.obj("staff", staff(scenes), "novel_materials", novelMaterials(scenes), "novel_data", nd,
                "dl_count", n.dlCount, "comment_count", s(n.comments.size()), "rating", s(n.likes));
    }

    private Map<String, Object> novelDetail(Map<String, String> p) {
        auth(p);
        Novel n = viewable(p);
        return Json.obj("novel_id", n.id, "ver", n.ver,
                "novel_materials", novelMaterials(scenes(Json.asMap(Json.parse(n.data)).get("scenes"))));
    }

    /** State of the novels on the device: publish_status 1 = still available, 0 = withdrawn. */
    private Map<String, Object> dlList(Map<String, String> p) {
        User u = auth(p);
        List<Object> items = new ArrayList<>();
        for (int id : intList(p.get("novel_id_list"))) {
            Novel n = st.novels.get(id);
            Map<String, Object> m;
            if (n != null) {
                m = info(n);
            } else {
                m = Json.obj("novel_id", s(id), "novel_title", "", "author_name", "", "author_id", "", "ver", "",
                        "scene_count", "", "tag_list", new ArrayList<>(), "dl_count", "", "rating", "", "dl_c", "", "c", "",
                        "comment_count", "", "ad_point", "", "ad_rank", "");
            }
            m.put("publish_status", n != null && isOpen(n) ? 1 : 0);
            items.add(m);
        }
        String msg = "公開中のノベルは" + listed(u).size() + "作品です。";
        return Json.obj("novel_list", Json.obj("result_list", items), "info", Json.obj("link_msg", msg, "link_url", ""));
    }

    private Map<String, Object> rating(Map<String, String> p) {
        User u = auth(p);
        Novel n = viewable(p);
        String r = req(p, "rating");
        if (r.equals("5")) {
            if (n.authorId == u.id) throw bad("自分のノベルにはいいねできません。");
            Long lastLike = u.liked.put(n.id, today());
            if (lastLike == null || lastLike != today()) {
                n.likes++;
                bump(n, 1);
            }
        } else if (r.equals("-1")) {
            n.reporters.add(u.id);
        } else {
            throw bad("パラメータ rating が正しくありません。");
        }
        return Json.obj("rating", s(n.likes));
    }

    /** Support ("みてね") points: the supporter pays the same number of coins. */
    private Map<String, Object> support(Map<String, String> p) {
        User u = auth(p);
        Novel n = viewable(p);
        int pts = reqInt(p, "ad_point");
        if (pts <= 0) throw bad("応援ポイントが正しくありません。");
        if (n.authorId == u.id) throw bad("自分のノベルは応援できません。");
        if (u.points < pts) throw new ApiError("7003", "コインが足りません。");
        addCoins(u, 2, -pts, "「" + n.title + "」を応援");
        n.adPoint += pts;
        n.adHistory.add(new long[]{System.currentTimeMillis(), pts});
        return Json.obj("ad_point", s(n.adPoint));
    }

    private Map<String, Object> commentPost(Map<String, String> p) {
        User u = auth(p);
        Novel n = viewable(p);
        String text = req(p, "comment");
        if (text.length() > 500) throw bad("コメントは500文字以内で入力してください。");
        User author = st.users.get(n.authorId);
        if (author != null && author.blocked.contains(u.id)) throw bad("このノベルにはコメントできません。");
        Comment c = new Comment();
        c.id = st.nextCommentId++;
        c.userId = u.id;
        c.text = text;
        c.time = System.currentTimeMillis();
        n.comments.add(c);
        return Json.obj("comment_list", comments(n, u), "comment_count", s(n.comments.size()));
    }

    private Map<String, Object> commentDelete(Map<String, String> p) {
        User u = auth(p);
        Novel n = st.novels.get(reqInt(p, "novel_id"));
        if (n == null) throw new ApiError("3001", "ノベルが見つかりません。");
        int id = reqInt(p, "comment_id");
        for (Iterator<Comment> it = n.comments.iterator(); it.hasNext(); ) {
            Comment c = it.next();
            if (c.id != id) continue;
            if (c.userId != u.id) break;
            it.remove();
            return Json.obj("comment_list", comments(n, u), "comment_count", s(n.comments.size()));
        }
        throw new ApiError("3002", "削除できるのは自分のコメントだけです。");
    }

    // ---------------------------------------------------------------- authors

    private User author(Map<String, String> p, String key) {
        User a = st.users.get(reqInt(p, key));
        if (a == null) throw new ApiError("3003", "ユーザーが見つかりません。");
        return a;
    }

    private List<Object> publicNovels(User a) {
        List<Novel> list = new ArrayList<>();
        for (Novel n : st.novels.values()) if (n.authorId == a.id && n.status == Store.PUBLIC) list.add(n);
        list.sort(NEWEST);
        List<Object> out = new ArrayList<>();
        for (Novel n : list) out.add(info(n));
        return out;
    }

    private int favoriteCount(int authorId) {
        int n = 0;
        for (User u : st.users.values()) if (u.favorites.contains(authorId)) n++;
        return n;
    }

    private Map<String, Object> authorInfo(Map<String, String> p) {
        User u = auth(p);
        User a = author(p, "author_id");
        Map<String, Object> profile = Json.obj("author_id", a.id, "name", a.name, "introduction", a.introduction,
                "is_favorite", u.favorites.contains(a.id) ? 1 : 0, "is_mine", a.id == u.id ? 1 : 0,
                "is_blocked", u.blocked.contains(a.id) ? 1 : 0);
        return Json.obj("user", Json.obj("profile", profile, "novel_list", publicNovels(a)));
    }

    /** dlNovelInfoUrl: the caller's favourite authors with their public novels. */
    private Map<String, Object> favoriteAuthors(Map<String, String> p) {
        User u = auth(p);
        List<Object> out = new ArrayList<>();
        for (int id : u.favorites) {
            User a = st.users.get(id);
            if (a == null) continue;
            List<Object> novels = publicNovels(a);
            out.add(Json.obj("author_id", a.id, "name", a.name, "novel_count", novels.size(),
                    "favorite_count", favoriteCount(a.id), "novel_list", novels));
        }
        return Json.obj("favorite_users", out);
    }

    private Map<String, Object> favorite(Map<String, String> p) {
        User u = auth(p);
        User a = author(p, "author_id");
        String type = req(p, "type");
        if (a.id == u.id) throw bad("自分をお気に入りに登録することはできません。");
        if (type.equals("1")) u.favorites.add(a.id);
        else if (type.equals("0")) u.favorites.remove(a.id);
        else throw bad("パラメータ type が正しくありません。");
        return Json.obj("is_favorite", u.favorites.contains(a.id) ? 1 : 0);
    }

    private Map<String, Object> block(Map<String, String> p) {
        User u = auth(p);
        User a = author(p, "block_user_id");
        String status = req(p, "block_status");
        if (a.id == u.id) throw bad("自分をブロックすることはできません。");
        if (status.equals("1")) {
            u.blocked.add(a.id);
            u.favorites.remove(a.id);
        } else if (status.equals("0")) {
            u.blocked.remove(a.id);
        } else {
            throw bad("パラメータ block_status が正しくありません。");
        }
        return Json.obj("is_blocked", u.blocked.contains(a.id) ? 1 : 0);
    }

    // ---------------------------------------------------------------- the user's own novels

    private Novel ownNovel(User u, int userNovelId) {
        for (Novel n : st.novels.values()) {
            if (n.authorId == u.id && n.userNovelId == userNovelId && n.status != Store.DELETED) return n;
        }
        return null;
    }

    private Map<String, Object> novelDataParam(Map<String, String> p) {
        Object d = Json.parse(req(p, "novel_data"));
        if (!(d instanceof Map)) throw bad("novel_data が正しくありません。");
        return Json.asMap(d);
    }

    /** Publish (publish_type 1 public, 2 private, 0 update keeping the status): ver counts up. */
    private Map<String, Object> publish(Map<String, String> p) {
        User u = auth(p);
        Map<String, Object> d = novelDataParam(p);
        int unid = Json.toInt(d.get("user_novel_id"), 0);
        if (unid <= 0) throw bad("user_novel_id がありません。");
        String title = Json.str(d.get("novel_title")).trim();
        if (title.isEmpty()) throw bad("タイトルを入力してください。");
        List<Object> scenes = scenes(d.get("scenes"));
        if (scenes.isEmpty()) throw bad("シーンがありません。");
        int type = optInt(p, "publish_type", 1);
        long now = System.currentTimeMillis();
        Novel n = ownNovel(u, unid);
        if (n == null) {
            n = new Novel();
            n.id = st.nextNovelId++;
            n.authorId = u.id;
            n.userNovelId = unid;
            n.publishedAt = now;
            st.novels.put(n.id, n);
        }
        if (type == 2) n.status = Store.PRIVATE;
        else if (type == 1 || n.status == Store.UNPUBLISHED) n.status = Store.PUBLIC;
        n.ver++;
        n.title = title;
        n.authorComment = nz(p.get("author_comment"));
        n.mailAddr = nz(p.get("mail_addr"));
        n.specialThanks = Json.str(d.get("special_thanks"));
        n.tags.clear();
        List<Integer> tagIds = d.get("tag") instanceof List ? intList(Json.write(d.get("tag"))) : intList(p.get("tag"));
        for (int t : tagIds) if (!tagName(t).isEmpty() && !n.tags.contains(t)) n.tags.add(t);
        d.put("scenes", scenes);
        n.data = Json.write(d);
        n.dataTime = n.updatedAt = now;
        n.sceneCount = scenes.size();
        n.textLength = textLength(scenes);
        u.maxUserNovelId = Math.max(u.maxUserNovelId, unid);
        return Json.obj("novel_id", n.id, "ver", n.ver);
    }

    private Map<String, Object> userNovels(Map<String, String> p) {
        User u = auth(p);
        List<Object> out = new ArrayList<>();
        int fresh = 0;
        long dayAgo = System.currentTimeMillis() - 86_400_000L;
        for (Novel n : st.novels.values()) {
            if (n.authorId != u.id || n.status == Store.DELETED) continue;
            for (Comment c : n.comments) if (c.time > dayAgo && c.userId != u.id) fresh++;
            out.add(Json.obj("user_novel_id", n.userNovelId, "novel_id", n.id, "novel_title", n.title,
                    "publish_status", isOpen(n) ? 1 : 0, "ver", n.ver, "dl_count", n.dlCount, "rating", s(n.likes),
                    "comment", comments(n, u), "ad_point", n.adPoint, "ad_rank", adRank(n)));
        }
        String msg = fresh > 0 ? "あなたのノベルに新しいコメントが" + fresh + "件届いています！" : "今日もはりきっていきましょー！";
        return Json.obj("users_novel", out, "info", Json.obj("link_msg", msg, "link_url", ""));
    }

    private Map<String, Object> unpublish(Map<String, String> p) {
        User u = auth(p);
        Novel n = ownNovel(u, reqInt(p, "user_novel_id"));
        if (n == null || !isOpen(n)) throw new ApiError("3001", "公開中のノベルが見つかりません。");
        n.status = Store.UNPUBLISHED;
        return Json.obj();
    }

    /** Removes the published copy and the backup; deleting something unknown is not an error. */
    private Map<String, Object> deleteUserNovel(Map<String, String> p) {
        User u = auth(p);
        int unid = reqInt(p, "user_novel_id");
        Novel n = ownNovel(u, unid);
        if (n != null) n.status = Store.DELETED;
        u.backups.remove(unid);
        return Json.obj();
    }

    private Map<String, Object> adHistory(Map<String, String> p) {
        User u = auth(p);
        Novel n = ownNovel(u, reqInt(p, "user_novel_id"));
        if (n == null) throw new ApiError("3001", "ノベルが見つかりません。");
        List<Object> out = new ArrayList<>();
        for (int i = n.adHistory.size() - 1; i >= 0; i--) {
            long[] h = n.adHistory.get(i);
            out.add(Json.obj("ad_point", (int) h[1], "create_date", date(h[0])));
        }
        return Json.obj("history", out);
    }

    private Map<String, Object> testPlay(Map<String, String> p) {
        User u = auth(p);
        Map<String, Object> d = novelDataParam(p);
        d.put("scenes", scenes(d.get("scenes")));
        d.put("author_name", u.name);
        u.maxUserNovelId = Math.max(u.maxUserNovelId, Json.toInt(d.get("user_novel_id"), 0));
        String token = Store.randomText("0123456789abcdef", 16);
        st.testPlays.put(token, Json.write(d));
        while (st.testPlays.size() > 200) st.testPlays.remove(st.testPlays.keySet().iterator().next());
        return Json.obj("test_url", base + "/front/test_play/" + token);
    }

    private Map<String, Object> backup(Map<String, String> p) {
        User u = auth(p);
        Map<String, Object> d = novelDataParam(p);
        int unid = Json.toInt(d.get("user_novel_id"), 0);
        if (unid <= 0) throw bad("user_novel_id がありません。");
        String order = nz(p.get("material_order"));
        if (!order.isEmpty()) Json.parse(order); // must be JSON
        d.put("scenes", scenes(d.get("scenes")));
        Backup b = new Backup();
        b.data = Json.write(d);
        b.materialOrder = order;
        b.time = System.currentTimeMillis();
        u.backups.put(unid, b);
        u.maxUserNovelId = Math.max(u.maxUserNovelId, unid);
        return Json.obj();
    }

    // ---------------------------------------------------------------- coins

    private Map<String, Object> coinHistory(Map<String, String> p) {
        User u = auth(p);
        List<Object> out = new ArrayList<>();
        for (int i = u.coins.size() - 1; i >= 0; i--) {
            Coin c = u.coins.get(i);
            out.add(Json.obj("type", c.type, "description", c.description, "create_date", date(c.time), "amount_point", c.amount));
        }
        return Json.obj("coin_history", out);
    }

    /** Start of a purchase: checks the birth month is known and the monthly limit for minors. */
    private Map<String, Object> purchase(Map<String, String> p) {
        User u = auth(p);
        int price = reqInt(p, "price");
        if (u.birthYear == 0) throw new ApiError("7004", "生年月を登録してください。");
        int limit = monthlyLimit(u);
        if (limit >= 0 && u.spentYen.getOrDefault(monthKey(), 0) + price > limit) {
            throw new ApiError("7005", "今月の購入上限額を超えています。");
        }
        return Json.obj();
    }

    /** Credits coins for receipts a test registered, each once; any other receipt is refused. */
    private Map<String, Object> receipt(Map<String, String> p) {
        User u = auth(p);
        int credited = 0;
        boolean refused = false;
        for (Object o : Json.asList(Json.parse(req(p, "receipt_check")))) {
            Map<String, Object> e = Json.asMap(o);
            String raw = Json.str(e.get("receipt")).trim(), text;
            try {
                text = new String(Base64.getMimeDecoder().decode(raw), java.nio.charset.StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ex) {
                text = raw;
            }
            Receipt r = st.receipts.containsKey(text) ? st.receipts.get(text) : st.receipts.get(raw);
            String[] product = null;
            for (String[] pr : Store.PRODUCTS) if (pr[0].equals(Json.str(e.get("product_id")))) product = pr;
            if (r == null || product == null || !r.productId.equals(product[0]) || (r.usedBy != 0 && r.usedBy != u.id)) {
                refused = true;
                continue;
            }
            if (r.usedBy != 0) continue; // already credited: a restore resends it
            r.usedBy = u.id;
            addCoins(u, 1, Integer.parseInt(product[2]), product[1] + "を購入");
            u.spentYen.merge(monthKey(), Integer.parseInt(product[3]), Integer::sum);
            credited++;
        }
        if (refused) throw new ApiError("7002", "購入情報を確認できませんでした。");
        return Json.obj("credited", credited);
    }

    // ---------------------------------------------------------------- materials

    boolean owns(User u, Pack pk) {
        return u.ownedPacks.contains(pk.id) && (pk.ownerId == 0 || pk.ownerId == u.id);
    }

    /** resources{char,bg,bgm,se,as,vc}: categories holding the given packs. */
    Map<String, Object> resources(User u, List<Pack> packs) {
        Map<String, Object> res = new LinkedHashMap<>();
        for (int type = 1; type <= 6; type++) {
            Map<Integer, Map<String, Object>> cats = new LinkedHashMap<>();
            for (Pack pk : packs) {
                if (pk.type != type) continue;
                Map<String, Object> cat = cats.computeIfAbsent(pk.categoryId, id -> Json.obj("category_id", id,
                        "category_name", pk.categoryName, "pack", new ArrayList<>()));
                Json.asList(cat.get("pack")).add(packJson(u, pk));
            }
            res.put(Store.CATS[type], new ArrayList<>(cats.values()));
        }
        return res;
    }

    private Map<String, Object> packJson(User u, Pack pk) {
        Integer seen = u.packVersions.get(pk.id);
        String update = seen != null && seen < pk.version ? "1" : "0";
        List<Object> mats = new ArrayList<>();
        for (String[] m : pk.materials) mats.add(Json.obj("material_code", m[0], "name", m[1], "update", update));
        return Json.obj("pack_id", s(pk.id), "version", s(pk.version), "name", pk.name, "author_name", pk.authorName,
                "thumbnail", pk.materials.isEmpty() ? "" : Store.fileName(pk.type, pk.materials.get(0)[0]),
                "material_count", pk.materials.size(), "materials", mats);
    }

    private Map<String, Object> materialStatus(Map<String, String> p) {
        User u = auth(p);
        List<Pack> packs = new ArrayList<>();
        for (Pack pk : st.packs.values()) if (owns(u, pk)) packs.add(pk);
        return Json.obj("resources", resources(u, packs));
    }

    private Pack pack(Map<String, String> p, User u) {
        Pack pk = st.packs.get(reqInt(p, "pack_id"));
        if (pk == null || (pk.ownerId != 0 && pk.ownerId != u.id)) throw new ApiError("4001", "素材パックが見つかりません。");
        return pk;
    }

    /** The shop's "buy": the pack becomes the user's and its resources are returned. */
    private Map<String, Object> packInfo(Map<String, String> p) {
        User u = auth(p);
        Pack pk = pack(p, u);
        u.ownedPacks.add(pk.id);
        return Json.obj("resources", resources(u, List.of(pk)));
    }

    private Map<String, Object> packDownloaded(Map<String, String> p) {
        User u = auth(p);
        for (Object o : Json.asList(Json.parse(req(p, "packs")))) {
            Map<String, Object> m = Json.asMap(o);
            Pack pk = st.packs.get(Json.toInt(m.get("pack_id"), -1));
            if (pk != null && owns(u, pk)) u.packVersions.put(pk.id, Json.toInt(m.get("version"), pk.version));
        }
        return Json.obj();
    }

    private Map<String, Object> deletePack(Map<String, String> p) {
        User u = auth(p);
        Pack pk = pack(p, u);
        if (!owns(u, pk)) throw new ApiError("4001", "この素材パックは入手していません。");
        if (pk.ownerId != 0) throw bad("オリジナル素材フォルダは削除できません。");
        u.ownedPacks.remove(pk.id);
        u.packVersions.remove(pk.id);
        return Json.obj();
    }

    private Map<String, Object> contents(Map<String, String> p) {
        auth(p);
        List<Object> out = new ArrayList<>();
        if ("2".equals(p.get("type"))) {
            for (String[] f : Store.FOLDERS) out.add(Json.obj("id", f[0], "name", f[1], "price", f[2]));
        }
        return Json.obj("contents", out);
    }

    /** Buys an original-material folder with coins. */
    private Map<String, Object> buyFolder(Map<String, String> p) {
        User u = auth(p);
        String id = req(p, "content_id");
        String[] folder = null;
        for (String[] f : Store.FOLDERS) if (f[0].equals(id)) folder = f;
        if (folder == null) throw bad("商品が見つかりません。");
        int price = Integer.parseInt(folder[2]);
        if (u.points < price) throw new ApiError("7003", "コインが足りません。");
        addCoins(u, 3, -price, folder[1] + "を購入");
        Pack pk = new Pack();
        pk.id = st.nextPackId++;
        pk.type = 1;
        pk.categoryId = Store.ORIGINAL_CATEGORY;
        pk.categoryName = "オリジナル画像";
        pk.name = "名称未設定フォルダ";
        pk.authorName = u.name;
        pk.capacity = Integer.parseInt(folder[3]);
        pk.ownerId = u.id;
        st.packs.put(pk.id, pk);
        u.ownedPacks.add(pk.id);
        return Json.obj("pack_id", s(pk.id), "pack_capacity", pk.capacity, "material_code_prefix", s(pk.id));
    }

    /** Stores uploaded pictures of an original folder as c_<prefix>_<n>.png; empty data deletes. */
    private Map<String, Object> upload(Map<String, String> p) {
        User u = auth(p);
        Pack pk = pack(p, u);
        if (pk.ownerId != u.id) throw new ApiError("4001", "オリジナル素材フォルダが見つかりません。");
        List<Object> items = Json.asList(Json.parse(req(p, "materials")));
        if (items.size() > 10) throw bad("一度に送れる素材は10件までです。");
        Map<Integer, byte[]> changes = new LinkedHashMap<>();
        for (Object o : items) {
            Map<String, Object> m = Json.asMap(o);
            int no = Json.toInt(m.get("code"), -1);
            if (no < 1 || no > pk.capacity) throw bad("素材番号が正しくありません。");
            String data = Json.str(m.get("data"));
            byte[] png = null;
            if (!data.isEmpty()) {
                try {
                    png = Media.toPng(Base64.getMimeDecoder().decode(data));
                } catch (IllegalArgumentException ignored) {
                }
                if (png == null) throw bad("画像を読み込めませんでした。");
            }
            changes.put(no, png);
        }
        String name = nz(p.get("name")).trim();
        if (!name.isEmpty()) pk.name = name.length() > 30 ? name.substring(0, 30) : name;
        for (Map.Entry<Integer, byte[]> c : changes.entrySet()) {
            String code = pk.id + "_" + c.getKey(), file = Store.fileName(1, code);
            pk.materials.removeIf(m -> m[0].equals(code));
            if (c.getValue() == null) {
                st.uploads.remove(file);
            } else {
                st.uploads.put(file, c.getValue());
                pk.materials.add(new String[]{code, "オリジナル素材" + c.getKey()});
            }
        }
        pk.materials.sort(Comparator.comparingInt(m -> Integer.parseInt(m[0].substring(m[0].indexOf('_') + 1))));
        if ("1".equals(p.get("up_finish_flg"))) pk.version++;
        return Json.obj("pack_id", s(pk.id), "version", s(pk.version), "material_count", pk.materials.size());
    }
}
