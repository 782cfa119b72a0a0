// Stand-in for the app's server: not a rebuild of the real one, but a small working replacement
// for local runs and tests. This file holds the server's data and saves it to disk.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** All server state. Everything is Serializable and saved whole after each request. */
final class Store implements Serializable {
    private static final long serialVersionUID = 1L;
    static final SecureRandom RANDOM = new SecureRandom();

    /** Novel status. PRIVATE novels can be opened by id but are not listed or searched. */
    static final int DELETED = -1, UNPUBLISHED = 0, PUBLIC = 1, PRIVATE = 2;

    /** Material categories by type number 1..6: JSON key, download folder, file prefix/suffix. */
    static final String[] CATS = {null, "char", "bg", "bgm", "se", "as", "vc"};
    static final String[] PREFIX = {null, "c_", "bg_", "", "se_", "as_", "vc_"};
    static final String[] SUFFIX = {null, ".png", ".jpg", ".mp3", ".mp3", ".mp3", ".mp3"};

    /** Tags offered by the tag picker and stored on novels. */
    static final String[][] TAGS = {{"1", "恋愛"}, {"2", "ファンタジー"}, {"3", "ホラー"}, {"4", "コメディ"},
            {"5", "ミステリー"}, {"6", "SF"}, {"7", "日常"}, {"8", "バトル"}, {"9", "学園"}, {"10", "感動"}};

    /** Coin products: product_id, name, coins credited, price in yen. */
    static final String[][] PRODUCTS = {{"coin_100", "100コイン", "100", "120"},
            {"coin_550", "550コイン", "550", "600"}, {"coin_1200", "1200コイン", "1200", "1220"}};

    /** Original-material folders for sale: id, name, price in coins, capacity. */
    static final String[][] FOLDERS = {{"1", "オリジナル画像フォルダ（10枚）", "100", "10"},
            {"2", "オリジナル画像フォルダ（30枚）", "250", "30"}};

    /** Category used for users' original-material folders (the app uses kind 22 too). */
    static final int ORIGINAL_CATEGORY = 22;

    static final class User implements Serializable {
        private static final long serialVersionUID = 1L;
        int id, points, birthYear, birthMonth, maxUserNovelId;
        String code, password, name, introduction = "", apiKey, udid = "", deviceToken = "";
        long createdAt;
        final Set<Integer> favorites = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        final Set<Integer> ownedPacks = new LinkedHashSet<>();
        final Set<Integer> voted = new HashSet<>(), downloaded = new HashSet<>();
        /** Novel id → the day (epoch day, JST) of the user's last like: one like per novel a day. */
        final Map<Integer, Long> liked = new HashMap<>();
        /** pack id → version the device reported as downloaded. */
        final Map<Integer, Integer> packVersions = new HashMap<>();
        final List<Coin> coins = new ArrayList<>();
        /** user_novel_id → last backup. */
        final Map<Integer, Backup> backups = new TreeMap<>();
        /** "yyyyMM" → yen spent on coins that month. */
        final Map<String, Integer> spentYen = new HashMap<>();
    }

    static final class Coin implements Serializable {
        private static final long serialVersionUID = 1L;
        int type, amount; // type 1 purchase, 2 support, 3 folder, 4 bonus
        String description;
        long time;
    }

    static final class Backup implements Serializable {
        private static final long serialVersionUID = 1L;
        String data, materialOrder;
        long time;
    }

    static final class Comment implements Serializable {
        private static final long serialVersionUID = 1L;
        int id, userId;
        String text;
        long time;
    }

    static final class Novel implements Serializable {
        private static final long serialVersionUID = 1L;
        int id, authorId, userNovelId, status, ver, dlCount, likes, adPoint, sceneCount, textLength;
        String title, authorComment = "", mailAddr = "", specialThanks = "";
        /** The uploaded novel_data JSON (scenes, parameter_mst, …). */
        String data;
        long publishedAt, updatedAt, dataTime;
        final List<Integer> tags = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        /** Support history: {time, points}. */
        final List<long[]> adHistory = new ArrayList<>();
        /** epoch day (Asia/Tokyo) → {downloads, likes} of that day. */
        final TreeMap<Long, int[]> daily = new TreeMap<>();
        final Set<Integer> reporters = new HashSet<>();
    }

    static final class Pack implements Serializable {
        private static final long serialVersionUID = 1L;
        int id, type, categoryId, version = 1, capacity, ownerId; // ownerId > 0: a user's original folder
        String categoryName, name, authorName;
        boolean isDefault; // every new user owns it
        /** {material_code, name} in display order. */
        final List<String[]> materials = new ArrayList<>();
    }

    static final class Receipt implements Serializable {
        private static final long serialVersionUID = 1L;
        String productId;
        int usedBy; // user id once credited
    }

    int nextUserId = 1, nextNovelId = 1, nextCommentId = 1, nextPackId = 9001;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> apiKeys = new HashMap<>();
    final Map<Integer, Novel> novels = new LinkedHashMap<>();
    final Map<Integer, Pack> packs = new LinkedHashMap<>();
    /** Uploaded original materials: file name (c_<prefix>_<n>.png) → PNG bytes. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Receipts a test registered: receipt text → receipt. */
    final Map<String, Receipt> receipts = new HashMap<>();
    /** Test plays: token → novel_data JSON, oldest first. */
    final Map<String, String> testPlays = new LinkedHashMap<>();
    final List<String> inquiries = new ArrayList<>();
    /** Top news banner (show_type "1": the app shows /files/banner/<id>.png) and popup version. */
    String newsId = "1", newsPath = "/front/help/1", newsShowType = "1", newsVersion = "1";

    // ---------------------------------------------------------------- helpers

    static String randomText(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }

    static String fileName(int type, String code) {
        return PREFIX[type] + code + SUFFIX[type];
    }

    User newUser(String name) {
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.code = String.format("%07d", u.id) + randomText("ABCDEFGHJKLMNPQRSTUVWXYZ", 2);
        u.apiKey = randomText("0123456789abcdef", 32);
        u.createdAt = System.currentTimeMillis();
        for (Pack p : packs.values()) if (p.isDefault) u.ownedPacks.add(p.id);
        users.put(u.id, u);
        apiKeys.put(u.apiKey, u.id);
        return u;
    }

    User userByKey(String apiKey) {
        Integer id = apiKey == null ? null : apiKeys.get(apiKey);
        return id == null ? null : users.get(id);
    }

    /** The catalogue or original pack holding this material, or null. */
    Pack packOf(int type, String code) {
        for (Pack p : packs.values()) {
            if (p.type != type) continue;
            for (String[] m : p.materials) if (m[0].equals(code)) return p;
        }
        return null;
    }

    /** The backgrounds the app bundles by name (bg_2_34 … bg_5_45) are served too. */
    static boolean isBundledBackground(String code) {
        String[] parts = code.split("_");
        if (parts.length != 2) return false;
        try {
            int set = Integer.parseInt(parts[0]), n = Integer.parseInt(parts[1]);
            int[][] ranges = {{2, 34, 40}, {3, 30, 35}, {4, 10, 36}, {5, 34, 45}};
            for (int[] r : ranges) if (set == r[0] && n >= r[1] && n <= r[2]) return true;
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    // ---------------------------------------------------------------- persistence

    static Store load(File dir) {
        if (dir != null) {
            File f = new File(dir, "state.ser");
            if (f.isFile()) {
                try (InputStream in = Files.newInputStream(f.toPath()); ObjectInputStream ois = new ObjectInputStream(in)) {
                    return (Store) ois.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("cannot read " + f + ": " + e, e);
                }
            }
        }
        Store s = new Store();
        s.seed();
        return s;
    }

    void save(File dir) throws IOException {
        if (dir == null) return;
        Files.createDirectories(dir.toPath());
        File tmp = new File(dir, "state.ser.tmp");
        try (OutputStream out = Files.newOutputStream(tmp.toPath()); ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(this);
        }
        Files.move(tmp.toPath(), new File(dir, "state.ser").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------- starting data

    private Pack addPack(int id, int type, int categoryId, String categoryName, String name, String author,
                         boolean isDefault, String... codesAndNames) {
        Pack p = new Pack();
        p.id = id;
        p.type = type;
        p.categoryId = categoryId;
        p.categoryName = categoryName;
        p.name = name;
        p.authorName = author;
        p.isDefault = isDefault;
        for (int i = 0; i + 1 < codesAndNames.length; i += 2) p.materials.add(new String[]{codesAndNames[i], codesAndNames[i + 1]});
        p.capacity = p.materials.size();
        packs.put(id, p);
        return p;
    }

    /** The catalogue of material packs, one author account and three public novels. */
    private void seed() {
        addPack(101, 1, 1, "女の子", "制服の女の子", "素材工房A", true, "1001", "笑顔", "1002", "怒り", "1003", "泣き");
        addPack(102, 1, 2, "男の子", "学ランの男の子", "素材工房A", false, "1011", "普通", "1012", "驚き");
        // The app's background, BGM and ambient-sound pickers read one category per type, its packs as sections.
        addPack(201, 2, 11, "背景", "教室と廊下", "背景工房B", true, "2001", "教室", "2002", "廊下", "2003", "屋上");
        addPack(202, 2, 11, "背景", "夕暮れの街", "背景工房B", false, "2011", "商店街", "2012", "駅前");
        addPack(301, 3, 21, "BGM", "のんびりBGM", "音楽工房C", true, "3001", "爽快な朝", "3002", "放課後");
        addPack(302, 3, 21, "BGM", "切ないBGM", "音楽工房C", false, "3011", "別れ", "3012", "雨の日");
        addPack(401, 4, 31, "生活音", "生活の音", "効果音工房D", true, "31_1", "ドア", "31_2", "足音");
        addPack(501, 5, 41, "環境音", "自然の音", "効果音工房D", true, "41_1", "雨", "41_2", "鳥の声");
        addPack(601, 6, 51, "女性ボイス", "女の子ボイス", "ボイス工房E", false, "51_1", "おはよう", "51_2", "ありがとう");

        User author = newUser("のべるちゃん運営");
        author.introduction = "公式サンプルノベルを公開しています。";
        String[][] novelsToSeed = {
                {"はじめてのノベル", "7,9", "ようこそ！これはサンプルのノベルです。", "学校の一日を描いた短いお話です。"},
                {"屋上の約束", "1,9,10", "放課後の屋上で、ふたりは小さな約束をした。", "少し切ない恋のお話です。"},
                {"消えた鍵の謎", "5,4", "部室の鍵がなくなった。犯人はこの中にいる！", "ドタバタ推理コメディです。"}};
        long now = System.currentTimeMillis();
        for (int i = 0; i < novelsToSeed.length; i++) {
            String[] s = novelsToSeed[i];
            List<Object> script = new ArrayList<>(Arrays.asList(
                    "label::s1***0",
                    "i::img_1,bg_200" + (i + 1) + ".jpg,0,1,1,0",
                    "bgm::3001.mp3,1.00,0,0",
                    "i::img_2,c_100" + (i + 1) + ".png,1,1,0,0",
                    "m::" + s[2] + ",1z*z*z1",
                    "sse::se_31_1.mp3,0,0,0,1,1.00,0",
                    "m::おしまい。,1z*z*z1",
                    "e_label::s1"));
            Map<String, Object> data = Json.obj(
                    "scenes", List.of(Json.obj("scene_id", "1", "scene_title", "はじまり", "script", script)),
                    "novel_title", s[0], "special_thanks", "", "user_novel_id", i + 1,
                    "parameter_mst", new ArrayList<>(), "tag", new ArrayList<>());
            Novel n = new Novel();
            n.id = nextNovelId++;
            n.authorId = author.id;
            n.userNovelId = i + 1;
            n.status = PUBLIC;
            n.ver = 1;
            n.title = s[0];
            n.authorComment = s[3];
            n.data = Json.write(data);
            n.sceneCount = 1;
            n.textLength = s[2].length() + 5;
            n.publishedAt = n.updatedAt = n.dataTime = now - (3 - i) * 3600_000L;
            for (String t : s[1].split(",")) n.tags.add(Integer.parseInt(t));
            novels.put(n.id, n);
            author.maxUserNovelId = n.userNovelId;
        }
    }
}
