/*
 * Builds a profile popup for one user: a panel sized to its background bitmap, with favorite,
 * block and novel-list buttons, an introduction text, a speech balloon and a randomly chosen
 * character image. Taps outside the panel, confirmed favorite or block dialogs and picks from the
 * novel list are all reported to a ProfileListener. The dialogs only report; favorite and block
 * state change only when updateFavoriteButton or updateBlockButton is called, and those swap the
 * button image and write the flag back into the shared UserData. The novel list opens as a
 * separate page added into the add_fl container and is removed again after its closing animation.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import jp.co.draredex.novelchan.R;
import jp.co.draredex.novelchan.data.NovelInfo;
import jp.co.draredex.novelchan.data.UserData;
import jp.co.draredex.novelchan.util.BitmapUtils;
import jp.co.draredex.novelchan.util.ResourceHolder;
import app.dialog.ConfirmDialog;
import app.list.adapter.AuthorNovelAdapter;
import common.util.StringUtils;

import org.json.JSONException;

public class UserProfileView extends RelativeLayout {
    /**
     * Receives every user action; it is null until setListener is called, and each callback checks
     * for null, so events before then are dropped.
     */
    private ProfileListener listener;
    /**
     * This is the same UserData object the caller passed in, not a copy, so the favorite and
     * blocked flags written by the update methods are visible to the caller as well.
     */
    private UserData user;

    /**
     * onBlockChange and onFavoriteChange receive the flag as it was before the user confirmed,
     * together with the user's id. For example, favorite is 1 when the user asked to remove the
     * favorite.
     */
    public interface ProfileListener {
        void onBackgroundClick();

        void onBlockChange(int blocked, int userId);

        void onFavoriteChange(int favorite, int userId);

        void onNovelSelect(NovelInfo novelInfo);
    }

    /**
     * If isShowNovelList is false, the novel-list button is hidden even when hideButtons is 0.
     */
    public UserProfileView(Context context, UserData userData, boolean isShowNovelList) {
        super(context);
        this.user = userData;
        LayoutInflater.from(getContext()).inflate(R.layout.page_user_profile, this, true);
        View content = findViewById(R.id.content);
        Bitmap bgContent = BitmapUtils.loadBitmap(getContext(), "ScriptCreate/Create/bg_sc_create.png");
        content.setBackgroundDrawable(new BitmapDrawable(getResources(), bgContent));
        // Clicks that land on this full-size view outside the content panel are reported as
        // background clicks.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserProfileView.this.listener != null) {
                    UserProfileView.this.listener.onBackgroundClick();
                }
            }
        });
        // Consume touches on the panel so they don't reach the background click handler
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Sizes the panel exactly to its background image, so the bitmap is drawn at its own size
        // rather than stretched.
        RelativeLayout.LayoutParams lpContent = (RelativeLayout.LayoutParams) content.getLayoutParams();
        lpContent.width = bgContent.getWidth();
        lpContent.height = bgContent.getHeight();
        content.setLayoutParams(lpContent);
        // The values passed on are scaled by ResourceHolder.scaleFactor. With scaleFactor 1.5, i
        // is 45 and the second value is 105.
        int i = (int) (ResourceHolder.scaleFactor * 30.0f);
        androidx.core.app.c_2.k0(findViewById(R.id.upper_fl), i, (int) (ResourceHolder.scaleFactor * 70.0f), i, 0);
        // The introduction gets 10 scaled units of padding on top and 30 on every other side.
        findViewById(R.id.introduction_sc).setPadding((int) (ResourceHolder.scaleFactor * 30.0f), (int) (10.0f * ResourceHolder.scaleFactor), (int) (30.0f * ResourceHolder.scaleFactor), (int) (30.0f * ResourceHolder.scaleFactor));
        // Any favorite value other than 1 counts as not favorite, and updateFavoriteButton then
        // stores it as 0.
        updateFavoriteButton(userData.favorite == 1);
        findViewById(R.id.favorite_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text;
                // The prompt depends on the current flag. On confirm, that same unchanged flag is
                // passed to onFavoriteChange; the flag itself is not toggled here.
                if (UserProfileView.this.user.favorite == 1) {
                    text = "お気に入り登録を解除しますか？";
                } else {
                    text = StringUtils.concat(new StringBuilder(), UserProfileView.this.user.nickname, "さんをお気に入りに登録しますか？\nお気に入りユーザがノベルを公開すると通知が届きます。");
                }
                ConfirmDialog confirm = new ConfirmDialog(UserProfileView.this.getContext(), "", true, text);
                confirm.setCallback(new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (UserProfileView.this.listener != null) {
                            UserProfileView.this.listener.onFavoriteChange(UserProfileView.this.user.favorite, UserProfileView.this.user.userId);
                        }
                    }
                });
                confirm.show();
            }
        });
        // Uses the same normalization as favorite. For example, blocked 2 gives false here and is
        // stored as 0.
        updateBlockButton(userData.blocked == 1);
        findViewById(R.id.block_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text;
                // Works the same way as the favorite button: the current blocked value picks the
                // prompt and is passed unchanged to onBlockChange on confirm.
                if (UserProfileView.this.user.blocked == 1) {
                    text = "ユーザーのブロックを解除しますか？";
                } else {
                    text = "ユーザーをブロックしますか？\nブロックしたユーザーの作品、コメントが非表示になります。";
                }
                ConfirmDialog confirm = new ConfirmDialog(UserProfileView.this.getContext(), "", true, text);
                confirm.setCallback(new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (UserProfileView.this.listener != null) {
                            UserProfileView.this.listener.onBlockChange(UserProfileView.this.user.blocked, UserProfileView.this.user.userId);
                        }
                    }
                });
                confirm.show();
            }
        });
        Bitmap btnNovelList = BitmapUtils.loadBitmap(getContext(), "DlNovelList/btn_user_novel_list.png");
        ((ImageView) findViewById(R.id.novel_list_iv)).setImageBitmap(btnNovelList);
        // Every click builds a new list page; see NovelListClickListener.
        findViewById(R.id.novel_list_iv).setOnClickListener(new NovelListClickListener());
        // Visibility 4 is View.INVISIBLE. It hides the buttons but keeps their layout space, so
        // the surrounding views do not shift.
        if (userData.hideButtons == 1) {
            findViewById(R.id.favorite_iv).setVisibility(4);
            findViewById(R.id.block_iv).setVisibility(4);
            findViewById(R.id.novel_list_iv).setVisibility(4);
        }
        if (!isShowNovelList) {
            findViewById(R.id.novel_list_iv).setVisibility(4);
        }
        ((TextView) findViewById(R.id.introduction_tv)).setText(userData.introduction);
        RelativeLayout.LayoutParams message_fl_lp = (RelativeLayout.LayoutParams) findViewById(R.id.message_fl).getLayoutParams();
        // The negative top margin pulls the balloon upward by 130 scaled units, for example -195
        // px at scaleFactor 1.5.
        message_fl_lp.setMargins(0, (int) (ResourceHolder.scaleFactor * (-130.0f)), 0, 0);
        findViewById(R.id.message_fl).setLayoutParams(message_fl_lp);
        Bitmap bgBalloon = BitmapUtils.loadBitmap(getContext(), "Common/Balloon.png");
        TextView message_tv = (TextView) findViewById(R.id.message_tv);
        message_tv.setBackgroundDrawable(new BitmapDrawable(getResources(), bgBalloon));
        message_tv.setText("作者プロフィールです!");
        // nextInt(6) returns 0 to 5, and each value selects one image; for example, 3 loads
        // p_5.png. bgBalloon can be reused for it because the balloon bitmap is already held by
        // the message background drawable.
        int pI = new Random().nextInt(6);
        if (pI == 0) {
            bgBalloon = BitmapUtils.loadBitmap(getContext(), "Images/c/p_2.png");
        }
        if (pI == 1) {
            bgBalloon = BitmapUtils.loadBitmap(getContext(), "Images/c/p_3.png");
        }
        if (pI == 2) {
            bgBalloon = BitmapUtils.loadBitmap(getContext(), "Images/c/p_4.png");
        }
        if (pI == 3) {
            bgBalloon = BitmapUtils.loadBitmap(getContext(), "Images/c/p_5.png");
        }
        if (pI == 4) {
            bgBalloon = BitmapUtils.loadBitmap(getContext(), "Images/c/p_6.png");
        }
        if (pI == 5) {
            bgBalloon = BitmapUtils.loadBitmap(getContext(), "Images/c/p_7.png");
        }
        if (pI == 6) {
            bgBalloon = BitmapUtils.loadBitmap(getContext(), "Images/c/p_8.png");
        }
        ((ImageView) findViewById(R.id.novelchan1_iv)).setImageBitmap(bgBalloon);
    }

    /**
     * Each click inflates a fresh page_author_novel_list page and adds it, centered, inside
     * add_fl. Repeated clicks therefore stack pages, and each page's close button removes only
     * that page.
     */
    class NovelListClickListener implements View.OnClickListener {
        NovelListClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The page is inflated with no parent; it gets its wrap-content, centered layout
            // parameters when it is added at the end of onClick.
            View novelListView = LayoutInflater.from(UserProfileView.this.getContext()).inflate(R.layout.page_author_novel_list, null);
            LinearLayout author_novel_list_ll = (LinearLayout) novelListView.findViewById(R.id.author_novel_list_ll);
            int i = (int) (30.0f * ResourceHolder.scaleFactor);
            // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants; the other values are
            // scaled margins, for example 60 becomes 120 at scaleFactor 2.
            androidx.core.app.c_2.e0(author_novel_list_ll, -1, -2, i, (int) (60.0f * ResourceHolder.scaleFactor), i, 0);
            Bitmap bgContent = BitmapUtils.loadBitmap(UserProfileView.this.getContext(), "ScriptCreate/Create/bg_sc_create.png");
            ((FrameLayout) novelListView.findViewById(R.id.what_frame)).setBackgroundDrawable(new BitmapDrawable(UserProfileView.this.getResources(), bgContent));
            ((FrameLayout) novelListView.findViewById(R.id.what_frame)).setLayoutParams(new LinearLayout.LayoutParams(bgContent.getWidth(), bgContent.getHeight()));
            Bitmap btnClose = BitmapUtils.loadBitmap(UserProfileView.this.getContext(), "ScriptCreate/Create/btn_sc_close.png");
            ((ImageView) novelListView.findViewById(R.id.btn_back)).setImageBitmap(btnClose);
            ((ImageView) novelListView.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View closeButton) {
                    // Removal waits for onAnimationEnd; removing the page right away would cut off
                    // the popin animation.
                    Animation anim = AnimationUtils.loadAnimation(UserProfileView.this.getContext(), R.anim.popin);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ((RelativeLayout) UserProfileView.this.findViewById(R.id.add_fl)).removeView(novelListView);
                        }
                    });
                    novelListView.startAnimation(anim);
                }
            });
            androidx.core.app.c_2.h0((TextView) novelListView.findViewById(R.id.author_public_novel), 0, (int) (10.0f * ResourceHolder.scaleFactor));
            ((TextView) novelListView.findViewById(R.id.author_public_novel)).setText(UserProfileView.this.user.nickname + "さんの公開ノベルリスト");
            ArrayList<NovelInfo> novels = new ArrayList<>();
            // Entries that throw JSONException are skipped, so the list can be shorter than
            // user.novels; an empty array gives an empty list.
            for (int index = 0; index < UserProfileView.this.user.novels.length(); index++) {
                try {
                    NovelInfo novel = new NovelInfo(UserProfileView.this.user.novels.getJSONObject(index).toString());
                    novels.add(novel);
                } catch (JSONException e) {
                }
            }
            final AuthorNovelAdapter adapter = new AuthorNovelAdapter(UserProfileView.this.getContext(), novels);
            ((ListView) novelListView.findViewById(R.id.author_novel_list)).setAdapter(adapter);
            ((ListView) novelListView.findViewById(R.id.author_novel_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> av, View itemView, int position, long id) {
                    // Looks up the NovelInfo by row position and forwards it to the listener; the
                    // list page stays open.
                    NovelInfo item = (NovelInfo) adapter.getItem(position);
                    if (UserProfileView.this.listener != null) {
                        UserProfileView.this.listener.onNovelSelect(item);
                    }
                }
            });
            RelativeLayout.LayoutParams lpNovelList = new RelativeLayout.LayoutParams(-2, -2);
            // Rule 13 is RelativeLayout.CENTER_IN_PARENT.
            lpNovelList.addRule(13);
            ((RelativeLayout) UserProfileView.this.findViewById(R.id.add_fl)).addView(novelListView, lpNovelList);
            novelListView.startAnimation(AnimationUtils.loadAnimation(UserProfileView.this.getContext(), R.anim.popup));
        }
    }

    /**
     * Swaps the block button image and writes 1 or 0 into user.blocked. That is the value the next
     * block dialog reads to choose its prompt and passes to onBlockChange.
     */
    public void updateBlockButton(boolean isBlocked) {
        if (isBlocked) {
            Bitmap btnBlockRelease = BitmapUtils.loadBitmap(getContext(), "DlNovelList/btn_user_block_release.png");
            ((ImageView) findViewById(R.id.block_iv)).setImageBitmap(btnBlockRelease);
            this.user.blocked = 1;
            return;
        }
        Bitmap btnBlock = BitmapUtils.loadBitmap(getContext(), "DlNovelList/btn_user_block.png");
        ((ImageView) findViewById(R.id.block_iv)).setImageBitmap(btnBlock);
        this.user.blocked = 0;
    }

    /**
     * Swaps the favorite button image and writes 1 or 0 into user.favorite. A favorite user's
     * nickname is prefixed with a star, so "abc" shows as "★abc", and the plain nickname is
     * restored otherwise.
     */
    public void updateFavoriteButton(boolean isFav) {
        if (isFav) {
            Bitmap btnFriendRelease = BitmapUtils.loadBitmap(getContext(), "DlNovelList/btn_friend_release.png");
            ((ImageView) findViewById(R.id.favorite_iv)).setImageBitmap(btnFriendRelease);
            ((TextView) findViewById(R.id.nickname_value)).setText(StringUtils.newBuilder("★").append(this.user.nickname).toString());
            this.user.favorite = 1;
            return;
        }
        Bitmap btnFriendRegist = BitmapUtils.loadBitmap(getContext(), "DlNovelList/btn_friend_regist.png");
        ((ImageView) findViewById(R.id.favorite_iv)).setImageBitmap(btnFriendRegist);
        ((TextView) findViewById(R.id.nickname_value)).setText(this.user.nickname);
        this.user.favorite = 0;
    }

    /**
     * Replaces any previous listener; passing null stops all callbacks.
     */
    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }
}
