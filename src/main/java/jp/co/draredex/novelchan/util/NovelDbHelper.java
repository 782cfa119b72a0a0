/*
 * Creates and migrates the app's local SQLite database. It holds eight tables: authored novels,
 * their scenes, script lines, choices, parameters and parameter branches, downloaded novels with a
 * saved play position, and a resource catalogue. SQLiteOpenHelper calls onCreate when the file
 * does not exist yet, and onUpgrade when the file's stored version is lower than the one passed to
 * the constructor. onCreate builds the current schema directly. onUpgrade brings older files up to
 * it, either by dropping and recreating every table or by cumulative ALTER steps. Both paths must
 * end in the same schema, so a column added to one has to be added to the other.
 */
package jp.co.draredex.novelchan.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
  DB作成のヘルパー
 */
public class NovelDbHelper extends SQLiteOpenHelper {

    /**
     * Constructing the helper does not open the file; creation or upgrade runs on the first
     * getWritableDatabase or getReadableDatabase call. With 12 as the target, a file at version 11
     * runs only the last block of onUpgrade. The null factory gives the default cursors.
     */
    public NovelDbHelper(Context context) {
        super(context, "novelchan.db", null, 12); // バージョンを上げるとonUpgradeが呼ばれる

    }

    /**
     * Runs only for a file that does not exist yet, inside the transaction SQLiteOpenHelper opens
     * around it, so a statement that throws leaves no partial schema behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The defaults on dl_count, rating and comment_count fill rows inserted without those
        // columns. The rating default is the text '0.0(0)', not a number.
        db.execSQL("create table user_novel (_id integer primary key autoincrement, novel_id integer not null, novel_title varchar(30) not null, type integer not null, publish_flag integer(1) not null, ver integer not null, dl_count integer not null DEFAULT 0, rating varchar(255) not null DEFAULT '0.0(0)',comment_count integer not null DEFAULT 0, comment_list text, tag_list text, author_comment text, mail_addr varchar(255), special_thanks text,ad_point INTEGER DEFAULT 0,ad_rank INTEGER DEFAULT 0);");

        // The UNIQUE pair allows each scene_id only once per novel; inserting a second row with
        // the same user_novel_id and scene_id fails.
        db.execSQL("create table scene (_id integer primary key autoincrement, user_novel_id integer not null, scene_id integer not null, scene_title varchar(15) not null, script text not null, position integer not null, epilogue text,ending_bgm_id integer,UNIQUE (user_novel_id, scene_id));");

        // One row per script line, kept in a scene by user_novel_id and scene_id and ordered by
        // position. sound_volume falls back to 1.0 when an insert omits it.
        db.execSQL("create table script (_id integer primary key autoincrement, user_novel_id integer not null, scene_id integer not null, type integer not null, position integer not null, text text, font_size integer, image_number integer, image_name varchar(64), image_position integer, fade_flag integer, bg_flag integer, mirror_flag integer, image_matrix text, next_scene_id integer, question varchar(60), sound_name varchar(64), sound_title varchar(64), se_loop varchar(64), se_loop_count integer, se_loop_interval real, wait_time real, auto_text_wait_time real, immediate_display_flag integer, move_image_time real, opacity integer, sync_move integer, sound_volume real DEFAULT 1.0);");

        db.execSQL("create table choice (_id integer primary key autoincrement, user_novel_id integer not null, scene_id integer not null, script_id integer not null, content varchar(15), next_scene_id integer, fade_flag integer );");

        // save_scene_id and save_script_no are required, so every downloaded novel row carries a
        // position to resume from.
        db.execSQL("create table dl_novel (_id integer primary key autoincrement, novel_id integer not null, information text not null, data text not null, save_scene_id integer not null, save_script_no integer not null, parameter_value text, playing_bgm varchar(64)  );");

        db.execSQL("create table parameter (_id integer primary key autoincrement, user_novel_id integer not null, name varchar(15) not null, flag_name_id integer not null );");

        // There is no _id here; the five-column primary key identifies a branch. choice_id may be
        // null, and SQLite does not treat null key values as equal, so rows with a null choice_id
        // are not held unique by this key.
        db.execSQL("create table parameter_branch (user_novel_id integer not null, scene_id integer not null, script_id integer not null, choice_id integer, parameter_id integer not null, updown_type integer,updown_value integer,condition_type integer, condition_value integer, condition_param_flag_name_id integer, PRIMARY KEY (user_novel_id, scene_id, script_id, choice_id, parameter_id));");

        db.execSQL("create table resource (_id integer primary key autoincrement, category_id integer not null, category_name varchar(255) not null, author_name varchar(255) not null, resource_id integer not null, sound_title varchar(255), is_create integer not null, type integer not null );");

        // Matches lookups of a novel's script lines by scene.
        db.execSQL("create index script_idx_1 on script (user_novel_id, scene_id);");

        db.execSQL("create index choice_idx_1 on choice (script_id);");

        db.execSQL("create index parameter_idx_1 on parameter (user_novel_id);");

        // The four parameter_branch indexes cover lookups by script and choice, by script and
        // parameter, by choice alone and by parameter alone.
        db.execSQL("create index parameter_branch_idx_1 on parameter_branch (script_id, choice_id, parameter_id);");

        db.execSQL("create index parameter_branch_idx_2 on parameter_branch (script_id, parameter_id);");

        db.execSQL("create index parameter_branch_idx_3 on parameter_branch (choice_id);");

        db.execSQL("create index parameter_branch_idx_4 on parameter_branch (parameter_id);");

        db.execSQL("create index resource_idx_1 on resource (type, category_id);");

        db.execSQL("create index dl_novel_idx_1 on dl_novel (novel_id);");

        // Inserting a resource that repeats all four of these columns fails. Files at version 6 or
        // below get this index from onUpgrade instead.
        db.execSQL("create unique index resource_unique_idx on resource (category_id, resource_id, is_create, type)");
    }

    /**
     * The blocks are cumulative, not exclusive. A file at version 8 runs the 8, 9, 10 and 11
     * blocks in that order, adding each column once. newVersion is not read; the chain ends at the
     * version-11 block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DBアップグレード時に呼ばれる。
        if (oldVersion <= 5) {
            // Every row in all eight tables is discarded, including downloaded novels and their
            // save points.
            db.execSQL("drop table user_novel;");
            db.execSQL("drop table scene;");
            db.execSQL("drop table script;");
            db.execSQL("drop table choice;");
            db.execSQL("drop table dl_novel;");
            db.execSQL("drop table parameter;");
            db.execSQL("drop table parameter_branch;");
            db.execSQL("drop table resource;");

            // These tables already have every later column, so the later blocks are skipped: only
            // the unique index on resource is created here.
            db.execSQL("create table user_novel (_id integer primary key autoincrement, novel_id integer not null, novel_title varchar(30) not null, type integer not null, publish_flag integer(1) not null, ver integer not null, dl_count integer not null DEFAULT 0, rating varchar(255) not null DEFAULT '0.0(0)',comment_count integer not null DEFAULT 0, comment_list text, tag_list text, author_comment text, mail_addr varchar(255), special_thanks text,ad_point INTEGER DEFAULT 0,ad_rank INTEGER DEFAULT 0);");

            db.execSQL("create table scene (_id integer primary key autoincrement, user_novel_id integer not null, scene_id integer not null, scene_title varchar(15) not null, script text not null, position integer not null, epilogue text,ending_bgm_id integer,UNIQUE (user_novel_id, scene_id));");

            db.execSQL("create table script (_id integer primary key autoincrement, user_novel_id integer not null, scene_id integer not null, type integer not null, position integer not null, text text, font_size integer, image_number integer, image_name varchar(64), image_position integer, fade_flag integer, bg_flag integer, mirror_flag integer, image_matrix text, next_scene_id integer, question varchar(60), sound_name varchar(64), sound_title varchar(64), se_loop varchar(64), se_loop_count integer, se_loop_interval real, wait_time real, auto_text_wait_time real, immediate_display_flag integer, move_image_time real, opacity integer, sync_move integer, sound_volume real DEFAULT 1.0);");

            db.execSQL("create table choice (_id integer primary key autoincrement, user_novel_id integer not null, scene_id integer not null, script_id integer not null, content varchar(15), next_scene_id integer, fade_flag integer );");

            db.execSQL("create table dl_novel (_id integer primary key autoincrement, novel_id integer not null, information text not null, data text not null, save_scene_id integer not null, save_script_no integer not null, parameter_value text, playing_bgm varchar(64)  );");

            db.execSQL("create table parameter (_id integer primary key autoincrement, user_novel_id integer not null, name varchar(15) not null, flag_name_id integer not null );");

            db.execSQL("create table parameter_branch (user_novel_id integer not null, scene_id integer not null, script_id integer not null, choice_id integer, parameter_id integer not null, updown_type integer,updown_value integer,condition_type integer, condition_value integer, condition_param_flag_name_id integer, PRIMARY KEY (user_novel_id, scene_id, script_id, choice_id, parameter_id));");

            db.execSQL("create table resource (_id integer primary key autoincrement, category_id integer not null, category_name varchar(255) not null, author_name varchar(255) not null, resource_id integer not null, sound_title varchar(255), is_create integer not null, type integer not null );");

            db.execSQL("create index script_idx_1 on script (user_novel_id, scene_id);");

            db.execSQL("create index choice_idx_1 on choice (script_id);");

            db.execSQL("create index parameter_idx_1 on parameter (user_novel_id);");

            db.execSQL("create index parameter_branch_idx_1 on parameter_branch (script_id, choice_id, parameter_id);");

            db.execSQL("create index parameter_branch_idx_2 on parameter_branch (script_id, parameter_id);");

            db.execSQL("create index parameter_branch_idx_3 on parameter_branch (choice_id);");

            db.execSQL("create index parameter_branch_idx_4 on parameter_branch (parameter_id);");

            db.execSQL("create index resource_idx_1 on resource (type, category_id);");

            db.execSQL("create index dl_novel_idx_1 on dl_novel (novel_id);");
            db.execSQL("create unique index resource_unique_idx on resource (category_id, resource_id, is_create, type)");
            // Without this return, the version-6 block would create resource_unique_idx a second
            // time and the statement would fail.
            return;
        }

        if (oldVersion <= 6) {
            // Fails if resource already holds two rows equal in these four columns, and the whole
            // upgrade then rolls back.
            db.execSQL("create unique index resource_unique_idx on resource (category_id, resource_id, is_create, type)");
        }

        if (oldVersion <= 7) {
            // Rows that already exist read null for each added column that has no default.
            db.execSQL("alter table script add column auto_text_wait_time real;");
            db.execSQL("alter table script add column immediate_display_flag integer;");
            db.execSQL("alter table script add column move_image_time real;");
        }

        if (oldVersion <= 8) {
            db.execSQL("alter table user_novel add column special_thanks text;");
            db.execSQL("alter table script add column opacity integer;");
        }

        if (oldVersion <= 9) {
            db.execSQL("alter table script add column sync_move integer;");
        }

        if (oldVersion <= 10) {
            // Because of the DEFAULT, existing script rows read 1.0 for sound_volume rather than
            // null.
            db.execSQL("alter table script add column sound_volume real DEFAULT 1.0;");
            db.execSQL("alter table parameter_branch add column condition_param_flag_name_id integer;");
        }

        if (oldVersion <= 11) {
            // Existing novels read 0 for ad_point and ad_rank after this step.
            db.execSQL("ALTER TABLE user_novel ADD COLUMN ad_point INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE user_novel ADD COLUMN ad_rank INTEGER DEFAULT 0");
        }
    }

}
