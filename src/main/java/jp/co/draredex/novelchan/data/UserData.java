/*
 * A profile record filled in one constructor call. Its fields stay public and can be changed
 * afterwards.
 */
package jp.co.draredex.novelchan.data;

import org.json.JSONArray;

/**
 * An author's profile as shown by UserProfileView. The int flags are 1 for yes and 0 for no.
 */
public class UserData {
   /**
    * The three int flags share a type and sit side by side, so swapping favorite, hideButtons and
    * blocked compiles without error.
    */
   public UserData(int userId, String nickname, String introduction, int favorite, int hideButtons, int blocked, JSONArray novels) {
      this.userId = userId;
      this.nickname = nickname;
      this.introduction = introduction;
      this.favorite = favorite;
      this.hideButtons = hideButtons;
      this.blocked = blocked;
      // The array passed in is stored as given.
      this.novels = novels;
   }

   public int blocked;
   public int favorite;
   /** is_mine: the profile is the user's own, so the favorite and block buttons are hidden. */
   public int hideButtons;
   public String introduction;
   public String nickname;
   /** The author's public novels (novel_list). */
   public JSONArray novels;
   public int userId;
}
