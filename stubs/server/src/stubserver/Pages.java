// Stand-in for the app's server: not a rebuild of the real one, but a small working replacement
// for local runs and tests. This file renders the /front/... web pages the app shows in WebViews.
package stubserver;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store.Novel;
import stubserver.Store.Pack;
import stubserver.Store.User;

/**
 * Plain HTML pages. Commands for the app are links containing exe_type=… (buy, d_check, delete,
 * u_prof, web_link, safari, detail, original_material, coin_history, back), which the app's
 * WebView intercepts; everything else is an ordinary link or GET form.
 */
final class Pages {
    /** Salt of the signed page links, the same placeholder literal the app uses. */
    static final String SALT = "YOUR_HASH_SALT";
    static final String[] TYPE_NAMES = {"", "キャラクター", "背景", "BGM", "効果音", "環境音", "ボイス"};

    private final Store st;

    Pages(Store st) {
        this.st = st;
    }

    /** HTML of /front/<sub>, or null when there is no such page. Caller holds the store lock. */
    String render(String sub, Map<String, String> q, String base) {
        User u = st.userByKey(q.get("api_key"));
        if (!signatureOk(q)) return page("エラー", "<p>リンクの署名が正しくありません。アプリからもう一度開いてください。</p>");
        String[] parts = sub.split("/", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "mypage": return myPage(u, q, base);
            case "help": return help(rest.isEmpty() ? q.getOrDefault("page", "") : rest, u);
            case "osozai": return shop(u, q);
            case "material_check": return materialCheck(q);
            case "pack_deleted":
            case "category_deleted": return page("素材の削除", "<p>素材を削除しました。</p>" + link("/front/osozai?" + key(u), "素材ショップへ"));
            case "vote": return vote(u, q);
            case "terms": return page("利用規約", "<p>本アプリで公開するノベルは、投稿したユーザー自身が作成したものに限ります。</p>"
                    + "<p>他のユーザーへの迷惑行為、公序良俗に反する投稿は禁止します。違反した作品は公開を停止することがあります。</p>"
                    + "<p>購入したコインの払い戻しはできません。</p>");
            case "privacy": return page("プライバシーポリシー", "<p>ニックネーム、端末識別子、投稿されたノベルとコメントを、サービス提供のためにのみ保存します。</p>"
                    + "<p>これらの情報を第三者に提供することはありません。</p>");
            case "credit": return credit();
            case "news": return news();
            case "inquiry": return inquiry(u, q);
            case "test_play": {
                String data = st.testPlays.get(rest);
                return data == null ? page("テストプレイ", "<p>このテストプレイは期限切れです。アプリからもう一度開いてください。</p>")
                        : novelPage(Json.asMap(Json.parse(data)), null);
            }
            case "play": {
                Novel n = st.novels.get(Json.toInt(rest, -1));
                if (n == null || !Api.isOpen(n)) return page("ノベル", "<p>このノベルは公開されていません。</p>");
                User a = st.users.get(n.authorId);
                return novelPage(Json.asMap(Json.parse(n.data)), a == null ? "" : a.name);
            }
            default: return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** t + hash, when given, must be md5(salt + t + api_key) as unpadded hex (as the app signs). */
    static boolean signatureOk(Map<String, String> q) {
        String t = q.get("t"), hash = q.get("hash");
        if (t == null || hash == null) return true;
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((SALT + t + q.getOrDefault("api_key", "(null)")).getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, d).toString(16).equalsIgnoreCase(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String key(User u) {
        return u == null ? "" : "api_key=" + enc(u.apiKey);
    }

    static String link(String href, String text) {
        return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"ja\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head>\n"
                + "<body><h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    static String needUser() {
        return page("ユーザー登録", "<p>先にアプリでユーザー登録を完了してください。</p>");
    }

    // ---------------------------------------------------------------- pages

    /** The top screen's news popup: the newest public novels, each linked to its detail in the app. */
    private String news() {
        StringBuilder sb = new StringBuilder("<p>新着ノベルのお知らせです。</p><ul>");
        List<Novel> list = new ArrayList<>(st.novels.values());
        java.util.Collections.reverse(list);
        int shown = 0;
        for (Novel n : list) {
            if (n.status != Store.PUBLIC) continue;
            if (shown++ == 3) break;
            sb.append("<li><a href=\"intent://novel?novel_id=").append(n.id).append("\">").append(esc(n.title)).append("</a></li>");
        }
        return page("お知らせ", sb.append("</ul>").toString());
    }

    private String myPage(User u, Map<String, String> q, String base) {
        if (u == null) return needUser();
        String k = key(u);
        StringBuilder b = new StringBuilder();
        if ("u_prof".equals(q.get("exe_type"))) {
            String name = q.getOrDefault("name", "").trim();
            if (!name.isEmpty() && name.length() <= 20) u.name = name;
            String intro = q.get("introduction");
            if (intro != null) u.introduction = intro.length() > 200 ? intro.substring(0, 200) : intro;
            b.append("<p><b>プロフィールを更新しました。</b></p>\n");
        }
        b.append("<h2>アカウント</h2><p>ニックネーム：").append(esc(u.name)).append("<br>ユーザーID：<b>").append(esc(u.code))
                .append("</b><br>所持コイン：").append(u.points).append("</p>\n");
        b.append("<h2>機種変更</h2>");
        if ("1".equals(q.get("pass"))) {
            u.password = Store.randomText("abcdefghijkmnpqrstuvwxyz23456789", 8);
            b.append("<p>引き継ぎパスワード：<b>").append(esc(u.password)).append("</b></p>")
                    .append("<p>新しい端末のTOP画面の「機種変更」で、ユーザーIDとこのパスワードを入力してください。"
                            + "パスワードは次に発行し直すまで有効です。引き継ぐと、この端末ではログインし直しが必要になります。</p>\n");
        } else {
            b.append("<p>").append(link("/front/mypage?pass=1&" + k, "引き継ぎパスワードを発行する")).append("</p>\n");
        }
        b.append("<h2>プロフィール</h2><form action=\"/front/mypage\" method=\"get\">")
                .append("<input type=\"hidden\" name=\"exe_type\" value=\"u_prof\">")
                .append("<input type=\"hidden\" name=\"api_key\" value=\"").append(esc(u.apiKey)).append("\">")
                .append("<p>ニックネーム<br><input name=\"name\" value=\"").append(esc(u.name)).append("\" maxlength=\"20\" required></p>")
                .append("<p>自己紹介<br><textarea name=\"introduction\" maxlength=\"200\">").append(esc(u.introduction)).append("</textarea></p>")
                .append("<p><button type=\"submit\">更新する</button></p></form>\n");
        b.append("<h2>コインと素材</h2><ul><li>").append(link("/front/mypage?exe_type=coin_history&" + k, "コイン履歴"))
                .append("</li><li>").append(link("/front/mypage?exe_type=original_material&" + k, "オリジナル素材"))
                .append("</li><li>").append(link("/front/osozai?" + k, "素材ショップ")).append("</li></ul>\n");
        b.append("<h2>公開中のノベル</h2><ul>");
        int count = 0;
        for (Novel n : st.novels.values()) {
            if (n.authorId != u.id || !Api.isOpen(n)) continue;
            count++;
            String url = base + "/front/play/" + n.id;
            b.append("<li>").append(esc(n.title)).append(n.status == Store.PRIVATE ? "（限定公開）" : "")
                    .append(" ver").append(n.ver).append(" DL ").append(n.dlCount).append(" いいね ").append(n.likes)
                    .append("<br>").append(link("/front/mypage?exe_type=detail&novel_id=" + n.id, "詳細"))
                    .append(" | ").append(link("/front/mypage?exe_type=web_link&type=1&url=" + url, "URLをコピー"))
                    .append(" | ").append(link("/front/mypage?exe_type=web_link&type=2&url=" + url, "埋め込みタグをコピー"))
                    .append(" | ").append(link("/front/mypage?exe_type=safari&url=" + url, "ブラウザで読む")).append("</li>");
        }
        if (count == 0) b.append("<li>まだありません。</li>");
        b.append("</ul>\n<p>").append(link("/front/help/1?" + k, "ヘルプ")).append(" | ")
                .append(link("/front/terms?" + k, "利用規約")).append(" | ").append(link("/front/privacy?" + k, "プライバシーポリシー"))
                .append(" | ").append(link("/front/inquiry?" + k, "お問い合わせ")).append(" | ")
                .append(link("/front/mypage?exe_type=back", "閉じる")).append("</p>");
        return page("マイページ", b.toString());
    }

    private String help(String pageNo, User u) {
        String k = key(u);
        switch (pageNo) {
            case "1": return page("ヘルプ：はじめに", "<p>「つくる」でノベルを作成し、シーンごとにセリフ・画像・音を並べます。</p>"
                    + "<p>完成したら公開すると、ほかのユーザーが「よむ」からダウンロードして遊べます。</p>"
                    + "<p>作品はバックアップしておくと、機種変更のときにマイページのIDとパスワードで引き継げます。</p>"
                    + "<p>" + link("/front/help?" + k, "ヘルプ一覧") + "</p>");
            case "4": return page("ヘルプ：ノベル詳細", "<p>「ダウンロード」でノベルと素材を端末に保存します。</p>"
                    + "<p>「いいね」で作者を応援できます。コインを使った「みてね」応援をすると、作品が「みてね」一覧の上位に表示されます。</p>"
                    + "<p>コメントは自分の書いたものだけ削除できます。</p><p>" + link("/front/help?" + k, "ヘルプ一覧") + "</p>");
            default: return page("ヘルプ", "<ul><li>" + link("/front/help/1?" + k, "はじめに") + "</li><li>"
                    + link("/front/help/4?" + k, "ノベル詳細") + "</li></ul>");
        }
    }

    private List<Pack> catalogue(int type) {
        List<Pack> out = new ArrayList<>();
        for (Pack p : st.packs.values()) if (p.ownerId == 0 && p.type == type) out.add(p);
        return out;
    }

    /** Material shop: category list, then one category's packs with buy / delete links. */
    private String shop(User u, Map<String, String> q) {
        if (u == null) return needUser();
        String k = key(u);
        StringBuilder b = new StringBuilder();
        int cid = Json.toInt(q.get("c_id"), -1);
        if (cid < 0) {
            for (int t = 1; t <= 6; t++) {
                Map<Integer, int[]> cats = new LinkedHashMap<>(); // category → {packs, owned}
                Map<Integer, String> names = new LinkedHashMap<>();
                for (Pack p : catalogue(t)) {
                    int[] c = cats.computeIfAbsent(p.categoryId, x -> new int[2]);
                    c[0]++;
                    if (u.ownedPacks.contains(p.id)) c[1]++;
                    names.put(p.categoryId, p.categoryName);
                }
                b.append("<h2>").append(TYPE_NAMES[t]).append("</h2><ul>");
                for (Map.Entry<Integer, int[]> e : cats.entrySet()) {
                    b.append("<li>").append(link("/front/osozai?type=" + t + "&c_id=" + e.getKey() + "&" + k, names.get(e.getKey())))
                            .append("（").append(e.getValue()[0]).append("パック、入手済み").append(e.getValue()[1]).append("）</li>");
                }
                b.append("</ul>\n");
            }
            b.append("<p>").append(link("/front/osozai?exe_type=original_material&" + k, "オリジナル素材を作る")).append(" | ")
                    .append(link("/front/osozai?exe_type=coin_history&" + k, "コイン履歴")).append(" | ")
                    .append(link("/front/osozai?exe_type=back", "閉じる")).append("</p>");
            return page("素材ショップ", b.toString());
        }
        String title = "素材ショップ";
        for (int t = 1; t <= 6; t++) {
            for (Pack p : catalogue(t)) {
                if (p.categoryId != cid) continue;
                title = TYPE_NAMES[t] + "：" + p.categoryName;
                b.append("<h2>").append(esc(p.name)).append("</h2><p>作者：").append(esc(p.authorName)).append("　素材数：")
                        .append(p.materials.size()).append("　バージョン：").append(p.version).append("</p><p>");
                for (String[] m : p.materials) {
                    String file = "/files/" + Store.CATS[t] + "/" + Store.fileName(t, m[0]);
                    b.append(t <= 2 ? "<img src=\"" + esc(file) + "\" alt=\"" + esc(m[1]) + "\" height=\"60\"> " : link(file, m[1]) + " ");
                }
                b.append("</p><p>");
                if (u.ownedPacks.contains(p.id)) {
                    b.append("入手済み　").append(link("/front/osozai?exe_type=d_check&type=" + t + "&p_id=" + p.id + "&c_id=" + cid, "削除する"));
                } else {
                    b.append(link("/front/osozai?exe_type=buy&type=" + t + "&p_id=" + p.id, "入手する（無料）"));
                }
                b.append("</p>\n");
            }
        }
        b.append("<p>").append(link("/front/osozai?" + k, "カテゴリ一覧へ")).append("</p>");
        return page(title, b.toString());
    }

    /** Loaded by the app after d_check with delete=0 (pack used by a novel) or 1. */
    private String materialCheck(Map<String, String> q) {
        Pack p = st.packs.get(Json.toInt(q.get("p_id"), -1));
        if (p == null) return page("素材の削除", "<p>素材パックが見つかりません。</p><p><a href=\"javascript:history.back()\">戻る</a></p>");
        String back = "<p><a href=\"javascript:history.back()\">戻る</a></p>";
        if ("0".equals(q.get("delete"))) {
            return page("素材の削除", "<p>「" + esc(p.name) + "」はあなたのノベルで使用中のため削除できません。</p>" + back);
        }
        return page("素材の削除", "<p>「" + esc(p.name) + "」を削除しますか？端末からも素材ファイルが削除されます。</p><p>"
                + link("/front/material_check?exe_type=delete&type=" + p.type + "&p_id=" + p.id + "&c_id=" + Json.toInt(q.get("c_id"), p.categoryId), "削除する")
                + "</p>" + back);
    }

    private String vote(User u, Map<String, String> q) {
        Novel n = st.novels.get(Json.toInt(q.get("novel_id"), -1));
        if (n == null || !Api.isOpen(n)) return page("投票", "<p>このノベルは公開されていません。</p>");
        if (u != null && "1".equals(q.get("vote"))) u.voted.add(n.id);
        int votes = 0;
        for (User x : st.users.values()) if (x.voted.contains(n.id)) votes++;
        User a = st.users.get(n.authorId);
        StringBuilder b = new StringBuilder("<p>「" + esc(n.title) + "」 作者：" + esc(a == null ? "" : a.name) + "</p><p>投票数：" + votes + "</p><p>");
        if (u == null) b.append("投票するにはユーザー登録が必要です。");
        else if (u.voted.contains(n.id)) b.append("投票済みです。ありがとうございました！");
        else b.append(link("/front/vote?novel_id=" + n.id + "&vote=1&" + key(u), "このノベルに投票する"));
        b.append("</p><p>").append(link("/front/vote?exe_type=detail&novel_id=" + n.id, "ノベルの詳細へ")).append("</p>");
        return page("投票", b.toString());
    }

    private String credit() {
        StringBuilder b = new StringBuilder("<p>Script少女のべるちゃん</p><h2>素材提供</h2><ul>");
        List<String> authors = new ArrayList<>();
        for (Pack p : st.packs.values()) if (p.ownerId == 0 && !authors.contains(p.authorName)) authors.add(p.authorName);
        for (String a : authors) b.append("<li>").append(esc(a)).append("</li>");
        return page("クレジット", b.append("</ul>").toString());
    }

    private String inquiry(User u, Map<String, String> q) {
        String message = q.getOrDefault("message", "").trim();
        if (!message.isEmpty()) {
            st.inquiries.add((u == null ? "guest" : u.code) + ": " + message);
            return page("お問い合わせ", "<p>お問い合わせを受け付けました。</p>");
        }
        return page("お問い合わせ", "<form action=\"/front/inquiry\" method=\"get\">"
                + (u == null ? "" : "<input type=\"hidden\" name=\"api_key\" value=\"" + esc(u.apiKey) + "\">")
                + "<p><textarea name=\"message\" maxlength=\"1000\" required></textarea></p><p><button type=\"submit\">送信する</button></p></form>");
    }

    /** A novel as text with its pictures: the browser test play and the browser version. */
    private String novelPage(Map<String, Object> data, String author) {
        StringBuilder b = new StringBuilder();
        String by = author != null ? author : Json.str(data.get("author_name"));
        if (!by.isEmpty()) b.append("<p>作者：").append(esc(by)).append("</p>\n");
        for (Object sc : Api.scenes(data.get("scenes"))) {
            Map<String, Object> scene = Json.asMap(sc);
            b.append("<h2>").append(esc(Json.str(scene.get("scene_title")))).append("</h2>\n");
            for (Object o : Json.asList(scene.get("script"))) {
                String line = Json.str(o);
                int sep = line.indexOf("::");
                if (sep < 0) continue;
                String cmd = line.substring(0, sep), args = line.substring(sep + 2);
                if (cmd.equals("m") || cmd.equals("auto_m")) {
                    String text = args;
                    for (int i = cmd.equals("m") ? 1 : 5; i > 0 && text.lastIndexOf(',') >= 0; i--) text = text.substring(0, text.lastIndexOf(','));
                    b.append("<p>").append(esc(text).replace("\n", "<br>")).append("</p>\n");
                } else if (cmd.equals("select") || cmd.equals("select_w_pc")) {
                    b.append("<p>【選択肢】").append(esc(args.split("[,*]")[0])).append("</p>\n");
                } else {
                    String name = Api.materialName(line);
                    String[] tc = name == null ? null : Api.parseFileName(name);
                    if (tc == null) continue;
                    int t = Integer.parseInt(tc[0]);
                    String file = "/files/" + Store.CATS[t] + "/" + name;
                    b.append(t <= 2 ? "<p><img src=\"" + esc(file) + "\" alt=\"" + esc(name) + "\" height=\"120\"></p>\n"
                            : "<p>♪ " + link(file, name) + "</p>\n");
                }
            }
        }
        return page(Json.str(data.get("novel_title")), b.toString());
    }
}
