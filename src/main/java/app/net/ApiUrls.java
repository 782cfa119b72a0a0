/*
 * Builds every server address the client uses from one base. The addresses fall into groups: user
 * and app-level endpoints, novels and authors, the user's own novels, coins and purchases,
 * material packs, static file folders and pages under /front. Every field is static and final, so
 * all callers read the same strings. Nothing here sends a request; callers pass these strings to
 * their own request code.
 */
package app.net;

/**
 * Addresses of the app's server. Every constant is a whole URL built from {@link #baseUrl},
 * which points at this machine (the replacement server in stubs/server) unless the system
 * property "novelchan.server" names another base, e.g. -Dnovelchan.server=http://127.0.0.1:9000
 */
public class ApiUrls {
    /**
     * Read once, when the class is initialised, so setting the system property after the first use
     * of ApiUrls has no effect. The value comes from a method call, so none of these fields is a
     * compile-time constant, and other classes read them at run time rather than inlining them.
     * The base must not end in a slash, or every path below gains a doubled slash.
     */
    public static final String baseUrl = System.getProperty("novelchan.server", "http://127.0.0.1:8765");

    /**
     * Account and app-level endpoints under /app/user and /app. Each field is fixed by its path
     * string, not by its name; for example, monthlyRankingUrl targets /app/user/birthday.
     */
    public static final String registerUrl = baseUrl + "/app/user/register";
    public static final String loginUrl = baseUrl + "/app/user/login";
    public static final String noticeUrl = baseUrl + "/app/user/notice";
    public static final String appSettingsUrl = baseUrl + "/app/settings";
    public static final String appInfoUrl = baseUrl + "/app/info";
    public static final String monthlyRankingUrl = baseUrl + "/app/user/birthday";
    public static final String topNewsUrl = baseUrl + "/app/news";

    /**
     * Novel browsing, rating, comment and author actions. dlNovelInfoUrl and authorNovelsUrl both
     * sit under /app/author, like the other author endpoints.
     */
    public static final String novelListUrl = baseUrl + "/app/novel/list";
    public static final String searchUrl = baseUrl + "/app/novel/search";
    public static final String searchTagsUrl = baseUrl + "/app/novel/tags";
    public static final String novelInfoUrl = baseUrl + "/app/novel/info";
    public static final String webNovelUrl = baseUrl + "/app/novel/web";
    public static final String novelExtraInfoUrl = baseUrl + "/app/novel/data";
    public static final String novelDetailUrl = baseUrl + "/app/novel/detail";
    public static final String dlNovelListUrl = baseUrl + "/app/novel/dl_list";
    public static final String dlNovelInfoUrl = baseUrl + "/app/author/favorites";
    public static final String ratingUrl = baseUrl + "/app/novel/rating";
    public static final String commentUrl = baseUrl + "/app/comment/post";
    public static final String deleteCommentUrl = baseUrl + "/app/comment/delete";
    public static final String adPointUrl = baseUrl + "/app/novel/support";
    public static final String authorInfoUrl = baseUrl + "/app/author/info";
    public static final String authorNovelsUrl = baseUrl + "/app/author/favorite";
    public static final String blockUserUrl = baseUrl + "/app/author/block";

    /**
     * Endpoints for the user's own novels under /app/user_novel: publish, list, unpublish, delete,
     * ad history, test play and backup.
     */
    public static final String novel = baseUrl + "/app/user_novel/publish";
    public static final String userNovelsUrl = baseUrl + "/app/user_novel/list";
    public static final String userNovelUrl = baseUrl + "/app/user_novel/unpublish";
    public static final String deleteUserNovelUrl = baseUrl + "/app/user_novel/delete";
    public static final String userNovelDetailUrl = baseUrl + "/app/user_novel/ad_history";
    public static final String novelDataUrl = baseUrl + "/app/user_novel/test_play";
    public static final String materialOrderUrl = baseUrl + "/app/user_novel/backup";

    /**
     * Coin and purchase endpoints. purchaseProductsUrl sits directly under /app, and
     * receiptCheckUrl sits under /app/check rather than /app/coin.
     */
    public static final String rankingUrl = baseUrl + "/app/coin/history";
    public static final String purchaseUrl = baseUrl + "/app/coin/purchase";
    public static final String purchaseProductsUrl = baseUrl + "/app/purchase_products";
    public static final String receiptCheckUrl = baseUrl + "/app/check/receipt";

    /**
     * Material pack endpoints, all under /app/material.
     */
    public static final String materialStatusUrl = baseUrl + "/app/material/status";
    public static final String packInfoUrl = baseUrl + "/app/material/pack";
    public static final String packDownloadedUrl = baseUrl + "/app/material/downloaded";
    public static final String deletePackUrl = baseUrl + "/app/material/delete";
    public static final String novelsByTypeUrl = baseUrl + "/app/material/contents";
    public static final String contentUrl = baseUrl + "/app/material/buy_folder";
    public static final String uploadPackUrl = baseUrl + "/app/material/upload";

    /**
     * Folder bases that end in a slash, so a caller appends only a file name, e.g. charImageUrl +
     * "c_5.png". resourceBaseUrl and bgImageUrl hold the same address.
     */
    public static final String resourceBaseUrl = baseUrl + "/files/bg/";
    public static final String charImageUrl = baseUrl + "/files/char/";
    public static final String bgImageUrl = baseUrl + "/files/bg/";
    public static final String bgmUrl = baseUrl + "/files/bgm/";
    public static final String seUrl = baseUrl + "/files/se/";
    public static final String ambientUrl = baseUrl + "/files/as/";
    public static final String voiceUrl = baseUrl + "/files/vc/";
    public static final String bannerImageUrl = baseUrl + "/files/banner/";

    /**
     * Pages under /front. Of these, only helpBaseUrl ends in a slash, so a page name is appended
     * to it directly.
     */
    public static final String myPageUrl = baseUrl + "/front/mypage";
    public static final String helpBaseUrl = baseUrl + "/front/help/";
    public static final String newsUrl = baseUrl + "/front/news";
    public static final String osozaiUrl = baseUrl + "/front/osozai";
    public static final String voteUrl = baseUrl + "/front/vote";
    public static final String termsUrl = baseUrl + "/front/terms";
    public static final String privacyUrl = baseUrl + "/front/privacy";
    public static final String creditUrl = baseUrl + "/front/credit";
    public static final String inquiryUrl = baseUrl + "/front/inquiry";
    public static final String materialCheckUrl = baseUrl + "/front/material_check";
    public static final String packDeleteUrl = baseUrl + "/front/pack_deleted";
    public static final String categoryDeleteUrl = baseUrl + "/front/category_deleted";
}
