/*
 * Keeps the app's local data in one SQLite database of eight tables, among them categories,
 * businesses, friends, push messages, chat messages, default categories and search keywords.
 * SQLiteOpenHelper builds the full schema the first time the database is opened, and onUpgrade
 * adds two later columns to older files. Most data methods open the database, run one query,
 * insert, update or delete, close it again, and turn cursor rows into the app's data objects.
 * Several readers then make a second pass that calls other helper methods, such as the friend
 * avatar or last-chat lookups, after their own cursor is closed. Most public methods are
 * synchronized on the helper, and the current user id comes from HeroesPreferenceHelper.
 */
package com.selvabex.myheroes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.util.Log;

import com.selvabex.myheroes.R;
import com.selvabex.myheroes.base.HeroesPreferenceHelper;
import com.selvabex.myheroes.gcm.PushItem;
import com.selvabex.myheroes.util.ReviewQuality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * SQLiteOpenHelper opens the file lazily. The first getReadableDatabase or getWritableDatabase
 * call creates it, running onCreate for a new file and onUpgrade when the stored version is below
 * the one passed to the constructor. The methods here call close after their work, so each later
 * call reopens the database through the helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String LOG = DatabaseHelper.class.getSimpleName();

	// Database Version
	private static final int DATABASE_VERSION = 4;

	// Database Name
	private static final String DATABASE_NAME = "heroesManager";

	// Table Names
	public static final String TABLE_CATEGORIES = "categories";
	public static final String TABLE_BUSINESS = "business";
	private static final String TABLE_MESSAGES = "messages";
	private static final String TABLE_REVIEWS = "reviews";
	private static final String TABLE_FRIENDS = "friends";
	public static final String TABLE_CHATS = "chats";
	public static final String TABLE_DEFAULT_CATEGORIES = "defaultcategories";
	public static final String TABLE_KEYWORDS = "keywords";

	// Common column names
	public static final String KEY_BUSINESS_ID = "business_id";
	public static final String KEY_CATEGORIES_ID = "category_id";
	/**
	 * The keyword table reuses the default-category column strings. The keyword text goes in the
	 * SQL column named like KEY_DEFAULT_CATEGORY_ID, and the category id goes in the one named
	 * like KEY_DEFAULT_CATEGORY_KEYWORD, while the category name column matches
	 * KEY_DEFAULT_CATEGORY_NAME. Keyword queries need these KEY_KEYWORDS constants to reach the
	 * intended field.
	 */
	public static final String KEY_KEYWORDS_NAME = "defaultcategories_id";
	public static final String KEY_KEYWORDS_CATEGORY_ID = "defaultcategories_keyword";
	public static final String KEY_KEYWORDS_CATEGORY_NAME = "defaultcategories_name";
	public static final String KEY_CATEGORIES_NAME = "category_nams";
	public static final String KEY_CATEGORIES_AVAILABLE = "category_available";
	public static final String KEY_CATEGORIES_EXIST = "category_exist";
	/**
	 * Same SQL name as KEY_CATEGORIES_ID; one names a column of the business table, the other a
	 * column of the categories table.
	 */
	public static final String KEY_BUSINESS_CATEGORY_ID = "category_id";
	public static final String KEY_BUSINESS_CATEGORY_NAME = "category_name";
	private static final String KEY_BUSINESS_CATEGORY_DESCRIPTION = "category_description";

	// Categories Table - column names
	private static final String KEY_CATEGORIES_ID_INT = "category_id_int";
	/**
	 * createCategory and updateCreateCategory write the same value here as in
	 * KEY_CATEGORIES_EXIST, so after either call the two columns match; the same holds for
	 * KEY_CATEGORIES_AVAILABLE_OLD and KEY_CATEGORIES_AVAILABLE.
	 */
	private static final String KEY_CATEGORIES_EXIST_OLD = "category_exist_old";
	private static final String KEY_CATEGORIES_AVAILABLE_OLD = "category_available_old";
	private static final String KEY_CATEGORIES_VIEWED = "category_viewed";
	/**
	 * Holds CategoryData.serverSide. CategoryExist counts a row as present only when this value is
	 * 0, so this column decides whether createCategory inserts or updates.
	 */
	private static final String KEY_CATEGORIES_ANIM_A = "category_anim_a";
	private static final String KEY_CATEGORIES_ANIM_B = "category_anim_b";

	// Business Table - column names
	public static final String KEY_BUSINESS_OWNER_NAME = "owner_namse";
	public static final String KEY_BUSINESS_NAME = "name";
	public static final String KEY_BUSINESS_USER_ID = "user_id";
	public static final String KEY_BUSINESS_USER_NAME = "user_name";
	/**
	 * Stores ReviewQuality.getValue(). Readers turn it back with ReviewQuality.values()[q], so the
	 * stored number works as an index into the enum constants and must lie within their count.
	 */
	public static final String KEY_BUSINESS_QUALITY = "quality";
	private static final String KEY_BUSINESS_AVAILABLE = "bus_available";
	/**
	 * In getBusinessByCategoryIdForSearch, a friend's row with value 1 is folded into a per-friend
	 * summary instead of being listed; the current user's rows are listed whatever the value.
	 */
	public static final String KEY_BUSINESS_HIDDEN = "bus_hidden";
	private static final String KEY_BUSINESS_SHARED = "shared";
	private static final String KEY_BUSINESS_RECOMMENDATION_RANK_YES = "rank_yes";
	private static final String KEY_BUSINESS_RECOMMENDATION_RANK_NO = "rank_no";
	private static final String KEY_BUSINESS_IMAGE_URL = "image_url";
	private static final String KEY_BUSINESS_IMAGE_URL_TINY = "image_url_tiny";
	private static final String KEY_BUSINESS_VIDEO_URL = "video_url";
	private static final String KEY_BUSINESS_VIDEO_IMAGE = "video_image";
	private static final String KEY_BUSINESS_VIDEO_NAME = "video_name";
	private static final String KEY_BUSINESS_VIDEO_DATE = "video_date";
	/**
	 * Comma-separated list of source names. updateBusinessItem appends ", " plus a new name and
	 * compares entries case-insensitively after trimming.
	 */
	public static final String KEY_BUSINESS_SOURCE_NAMES = "busines_source_names";
	private static final String KEY_BUSINESS_FACEBOOK_PAGE = "facebook_page";
	private static final String KEY_BUSINESS_WEBSITE = "website";
	private static final String KEY_BUSINESS_ADDRESS = "address";
	private static final String KEY_BUSINESS_EMAIL = "email";
	public static final String KEY_BUSINESS_TEL_MOBILE = "tel_mobile";
	public static final String KEY_BUSINESS_TEL_WORK = "tel_work";
	private static final String KEY_BUSINESS_FAX = "fax";
	/**
	 * Holds BusinessData.imagesList as one string.
	 */
	private static final String KEY_BUSINESS_REVIEW_PHOTO = "bus_review_photo";

	// Reviews Table - column names
	private static final String KEY_REVIEWS_ID = "review_id";
	private static final String KEY_REVIEWS_BUSINESS_ID = "business_id";
	private static final String KEY_REVIEWS_AUTHOR_NAME = "author_name";
	private static final String KEY_REVIEWS_DATE = "date";
	private static final String KEY_REVIEWS_TEXT = "text";
	private static final String KEY_REVIEWS_QUALITY = "quality";
	private static final String KEY_REVIEWS_IMAGE_URL = "image_url";

	// Message Table - column names
	private static final String KEY_MESSAGES_ID = "message_id";
	private static final String KEY_MESSAGES_TYPE = "type";
	/**
	 * 1 marks an unread push message. getAllUnreadNotification and getAllUnreadMessagesCount
	 * select on that value, and updateMessageUnread changes it.
	 */
	private static final String KEY_MESSAGES_UNREAD = "message_unread";
	private static final String KEY_MESSAGES_AUTHOR_NAME = "author_name";
	private static final String KEY_MESSAGES_AUTHOR_ID = "author_id";
	private static final String KEY_MESSAGES_CATEGORY_NAME = "category_name";
	private static final String KEY_MESSAGES_CATEGORY_ID = "category_id";
	/**
	 * createMessage writes the literal "0" here; the time used for ordering is
	 * KEY_MESSAGES_FEED_TIME.
	 */
	private static final String KEY_MESSAGES_TIME = "message_time";
	/**
	 * Milliseconds since the epoch, taken from getDateTime at insert; getAllUnreadNotification
	 * sorts on it, newest first.
	 */
	private static final String KEY_MESSAGES_FEED_TIME = "feed_time";
	private static final String KEY_MESSAGES_OWNER_ID = "owner_id";
	private static final String KEY_MESSAGES_FEED_MESSAGE = "feed_message";
	private static final String KEY_MESSAGES_EXTRA = "message_extra";
	/**
	 * Stores PushItem.businessIds as a single text value, not as one row per id.
	 */
	private static final String KEY_MESSAGES_BUSINESS_IDS = "business_idS";

	// User friend Table - column names
	private static final String KEY_FRIENDS_ID = "friend_id";
	private static final String KEY_FRIENDS_NAME = "friend_name";
	private static final String KEY_FRIENDS_HERO = "friends_hero";
	private static final String KEY_FRIENDS_RECOMMANDED = "friends_recommanded";
	private static final String KEY_FRIENDS_TOTAL = "friends_total";
	private static final String KEY_FRIENDS_PHONE = "friends_phone";
	/**
	 * Queries select on literal values here: 1 in getVirtualFriendGroup and
	 * getVirtualFriendIdGroup, 2 in getActiveFriendGroupSize and the filtered getFriendGroup, and
	 * 2 or 7 in the chat lists and chat count.
	 */
	private static final String KEY_FRIENDS_STATE = "friends_state";
	/**
	 * A drawable resource id. getVirtualFriendGroup, friendPhoneExist and getFriendById read it
	 * back, whereas getFriendGroup and getFriendChatGroup set a fixed drawable instead.
	 */
	private static final String KEY_FRIENDS_RESOURCE = "friends_resource";
	private static final String KEY_FRIENDS_UNSHARED = "friends_unshare";
	private static final String KEY_FRIENDS_CONVERSATION_ID = "friends_conversation_id";
	/**
	 * Per-friend unread chat count. updateFriendConversationIdAndCount adds one,
	 * setFriendUnreadNum sets it outright, and getFriendUnreadChatCount sums it over chat friends.
	 */
	private static final String KEY_FRIENDS_UNREAD_MESSAGE = "friends_unread_message";
	/**
	 * onUpgrade adds this column to databases created before it existed; getFriendAvatarNameId
	 * reads it for notification and search rows.
	 */
	private static final String KEY_FRIENDS_AVATAR_NAME = "friends_avatar_name";

	// Chat message Table - column names
	private static final String KEY_CHAT_CONVERSATION_ID = "chat_conversation_id";
	private static final String KEY_CHAT_MESSAGE_ID = "chat_message_id";
	/**
	 * Chat rows are fetched per friend by matching this column against the friend id.
	 */
	public static final String KEY_CHAT_OWNER_ID = "chat_owner_id";
	private static final String KEY_CHAT_PARTICIPATE_NAME = "chat_participate_name";
	public static final String KEY_CHAT_MESSAGE = "chat_message";
	private static final String KEY_CHAT_ATTACH_TEXT = "chat_attach_message";
	/**
	 * Declared INTEGER and filled from ChatMessageData.messageDate; getLastChatMessageByFriendId
	 * orders on it to find the newest row.
	 */
	private static final String KEY_CHAT_DATE = "chat_date";
	public static final String KEY_CHAT_MY_MESSAGE = "chat_my_message";
	public static final String KEY_CHAT_UNREAD_MESSAGE = "chat_unread_message";
	public static final String KEY_CHAT_MESSAGE_TYPE = "chat_message_type";
	public static final String KEY_CHAT_MESSAGE_BUSINESS_RANK = "chat_message_business_rank";
	public static final String KEY_CHAT_MESSAGE_BUSINESS_NAME = "chat_message_business_name";
	public static final String KEY_CHAT_MESSAGE_BUSINESS_CATEGORY_NAME = "chat_message_business_category_name";
	public static final String KEY_CHAT_MESSAGE_BUSINESS_ID = "chat_message_business_id";
	public static final String KEY_CHAT_MESSAGE_BUSINESS_TEL = "chat_message_business_tel";

	// Default Categories Table - column names
	private static final String KEY_DEFAULT_CATEGORY_ID = "defaultcategories_id";
	private static final String KEY_DEFAULT_CATEGORY_NAME = "defaultcategories_name";
	/**
	 * getAllDefaultCategories returns rows in ascending order of this value.
	 */
	private static final String KEY_DEFAULT_CATEGORY_ORDER = "defaultcategories_order";
	private static final String KEY_DEFAULT_CATEGORY_KEYWORD = "defaultcategories_keyword";
	private static final String KEY_DEFAULT_CATEGORY_IMAGE_URL = "defaultcategories_imageurl";
	/**
	 * createDefaultCategory writes 0 here. setDefaultCategoriesImageDownloadStatus overwrites it,
	 * and getAllDefaultCategories reads it into categoryImagerUrlError.
	 */
	private static final String KEY_DEFAULT_CATEGORY_DOWNLOAD_URL_STATUS = "defaultcategories_downloadurl";

	// table create statement
	private static final String CREATE_TABLE_CATEGORIES = "CREATE TABLE "
			+ TABLE_CATEGORIES + "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_CATEGORIES_ID + " TEXT,"

			+ KEY_CATEGORIES_ID_INT + " INT," + KEY_CATEGORIES_EXIST + " INT,"
			+ KEY_CATEGORIES_EXIST_OLD + " INT," 
			+ KEY_CATEGORIES_AVAILABLE + " INT,"
			+ KEY_CATEGORIES_AVAILABLE_OLD + " INT," 
			+ KEY_CATEGORIES_VIEWED + " INT,"
			+ KEY_CATEGORIES_ANIM_A + " INT ," 
			+ KEY_CATEGORIES_ANIM_B + " INT,"

			+ KEY_CATEGORIES_NAME + " TEXT" + ")";

	// Business table create statement
	private static final String CREATE_TABLE_BUSINESS = "CREATE TABLE " + TABLE_BUSINESS
			+ "(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_BUSINESS_ID + " TEXT,"

			+ KEY_BUSINESS_USER_ID + " TEXT," + KEY_BUSINESS_USER_NAME + " TEXT,"
			+ KEY_BUSINESS_OWNER_NAME + " TEXT,"

			+ KEY_BUSINESS_NAME + " TEXT," + KEY_BUSINESS_CATEGORY_ID + " TEXT,"
			+ KEY_BUSINESS_CATEGORY_NAME + " TEXT," 
			+ KEY_BUSINESS_CATEGORY_DESCRIPTION + " TEXT," 
			+ KEY_BUSINESS_QUALITY + " INT,"

			+ KEY_BUSINESS_RECOMMENDATION_RANK_YES + " INT," 
			+ KEY_BUSINESS_RECOMMENDATION_RANK_NO + " INT," 
			+ KEY_BUSINESS_SHARED + " INT,"

			+ KEY_BUSINESS_AVAILABLE + " INT," 
			+ KEY_BUSINESS_HIDDEN + " INT,"

			+ KEY_BUSINESS_IMAGE_URL + " TEXT," 
			+ KEY_BUSINESS_IMAGE_URL_TINY + " TEXT,"

			+ KEY_BUSINESS_VIDEO_URL + " TEXT,"
			+ KEY_BUSINESS_VIDEO_IMAGE + " TEXT," 
			+ KEY_BUSINESS_VIDEO_NAME + " TEXT," 
			+ KEY_BUSINESS_VIDEO_DATE + " TEXT,"

			+ KEY_BUSINESS_SOURCE_NAMES + " TEXT,"
			+ KEY_BUSINESS_FACEBOOK_PAGE + " TEXT," 
			+ KEY_BUSINESS_WEBSITE + " TEXT," 
			+ KEY_BUSINESS_ADDRESS + " TEXT," 
			+ KEY_BUSINESS_FAX + " TEXT,"
			+ KEY_BUSINESS_EMAIL + " TEXT," 
			+ KEY_BUSINESS_TEL_MOBILE + " TEXT," 
			+ KEY_BUSINESS_TEL_WORK + " TEXT,"

			+ KEY_BUSINESS_REVIEW_PHOTO + " TEXT" + ")";

	// Review table create statement
	private static final String CREATE_TABLE_REVIEWS = "CREATE TABLE " + TABLE_REVIEWS
			+ "(" + KEY_REVIEWS_ID + " TEXT," + KEY_REVIEWS_BUSINESS_ID + " TEXT,"
			+ KEY_REVIEWS_AUTHOR_NAME + " TEXT," + KEY_REVIEWS_DATE + " TEXT,"
			+ KEY_REVIEWS_TEXT + " TEXT," + KEY_REVIEWS_QUALITY + " INT,"
			+ KEY_REVIEWS_IMAGE_URL + " TEXT" + ")";

	// friend table create statement
	private static final String CREATE_TABLE_FRIENDS = "CREATE TABLE " + TABLE_FRIENDS
			+ "(" + KEY_FRIENDS_ID + " TEXT," + KEY_FRIENDS_NAME + " TEXT,"
			+ KEY_FRIENDS_PHONE + " TEXT," + KEY_FRIENDS_STATE + " INT,"
			+ KEY_FRIENDS_HERO + " INT," + KEY_FRIENDS_RESOURCE + " INT,"
			+ KEY_FRIENDS_TOTAL + " INT,"
			+ KEY_FRIENDS_RECOMMANDED + " INT,"
			+ KEY_FRIENDS_CONVERSATION_ID + " TEXT,"
			+ KEY_FRIENDS_UNREAD_MESSAGE + " INT,"
			+ KEY_FRIENDS_UNSHARED + " INT,"	
			+ KEY_FRIENDS_AVATAR_NAME + " TEXT"
			+ ")";
	
	// Messages table create statement
	private static final String CREATE_TABLE_MESSAGES = "CREATE TABLE "
			+ TABLE_MESSAGES + "(" + KEY_MESSAGES_ID + " TEXT," + KEY_MESSAGES_TYPE
			+ " INT," + KEY_MESSAGES_UNREAD + " INT," + KEY_MESSAGES_AUTHOR_NAME
			+ " TEXT," + KEY_MESSAGES_AUTHOR_ID + " TEXT," + KEY_MESSAGES_CATEGORY_ID
			+ " TEXT," + KEY_MESSAGES_CATEGORY_NAME + " TEXT," + KEY_MESSAGES_TIME
			+ " TEXT," + KEY_MESSAGES_FEED_TIME + " INT," + KEY_MESSAGES_OWNER_ID
			+ " TEXT," + KEY_MESSAGES_FEED_MESSAGE + " TEXT," + KEY_MESSAGES_EXTRA
			+ " TEXT," + KEY_MESSAGES_BUSINESS_IDS + " TEXT"  + ")";
	
	// Chats table create statement
	private static final String CREATE_TABLE_CHATS = "CREATE TABLE "	+ TABLE_CHATS + 
			"(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_CHAT_CONVERSATION_ID + " TEXT,"
			+ KEY_CHAT_MESSAGE_ID + " TEXT,"	
			+ KEY_CHAT_OWNER_ID + " TEXT," 
			+ KEY_CHAT_PARTICIPATE_NAME + " TEXT,"
			+ KEY_CHAT_DATE + " INTEGER," 
			+ KEY_CHAT_MESSAGE + " TEXT,"
			+ KEY_CHAT_MY_MESSAGE + " INT"
		+ "," + KEY_CHAT_UNREAD_MESSAGE + " INT"	
		+ "," + KEY_CHAT_MESSAGE_TYPE + " INT"	
		+ "," + KEY_CHAT_MESSAGE_BUSINESS_RANK + " INT"	
		+ "," + KEY_CHAT_MESSAGE_BUSINESS_NAME + " TEXT"
		+ "," + KEY_CHAT_MESSAGE_BUSINESS_ID + " TEXT"	
		+ "," + KEY_CHAT_MESSAGE_BUSINESS_CATEGORY_NAME + " TEXT"	
		+ "," + KEY_CHAT_MESSAGE_BUSINESS_TEL + " TEXT"	
		
		+ "," + KEY_CHAT_ATTACH_TEXT + " TEXT" + ")";
	
	// Default Category table create statement
	private static final String CREATE_TABLE_DEFAULT_CATEGORIES = "CREATE TABLE "	+ TABLE_DEFAULT_CATEGORIES + 
			"(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ KEY_DEFAULT_CATEGORY_ID + " TEXT,"	
		+ KEY_DEFAULT_CATEGORY_NAME + " TEXT," 
	    + KEY_DEFAULT_CATEGORY_ORDER + " INT,"
		+ KEY_DEFAULT_CATEGORY_IMAGE_URL + " TEXT,"	
		+ KEY_DEFAULT_CATEGORY_KEYWORD + " TEXT,"
		+ KEY_DEFAULT_CATEGORY_DOWNLOAD_URL_STATUS + " INT"
		+ ")";
	
	// Keywords table create statement
	private static final String CREATE_TABLE_KEYWORD = "CREATE TABLE "	+ TABLE_KEYWORDS + 
			"(" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ KEY_KEYWORDS_NAME + " TEXT,"	
		+ KEY_KEYWORDS_CATEGORY_ID + " TEXT," 
		+ KEY_KEYWORDS_CATEGORY_NAME + " TEXT"
		+ ")";
	
	/**
	 * Constructing the helper does not touch the file; the tables appear on the first database
	 * request.
	 */
	public DatabaseHelper(Context context) {
		// The null argument selects the default cursor factory. SQLiteOpenHelper compares
		// DATABASE_VERSION with the version stored in the file and calls onUpgrade when the file's
		// version is lower. A schema change made only in the CREATE strings reaches new installs
		// alone.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, when the file is new, and gives every table the full current schema, including
	 * the two columns onUpgrade adds, so a new file never needs those ALTER statements.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// creating required tables
		db.execSQL(CREATE_TABLE_CATEGORIES);
		db.execSQL(CREATE_TABLE_BUSINESS);
		db.execSQL(CREATE_TABLE_REVIEWS);
		db.execSQL(CREATE_TABLE_FRIENDS);
		db.execSQL(CREATE_TABLE_MESSAGES);
		db.execSQL(CREATE_TABLE_CHATS);
		db.execSQL(CREATE_TABLE_DEFAULT_CATEGORIES);
		db.execSQL(CREATE_TABLE_KEYWORD);
		
	}

	/**
	 * No table is dropped or rebuilt, so stored rows survive the upgrade; rows that already
	 * existed read each new column's default.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// SQLiteOpenHelper calls this only for a higher version, and both ALTERs run regardless of
		// the old number, so an upgrade from 1 to 4 and one from 3 to 4 execute the same two
		// statements.
		if(newVersion > oldVersion){
			// add the columns introduced by newer versions; failure means the column is already there
			try{
				String upgradeQuery = "ALTER TABLE " + TABLE_FRIENDS + " ADD COLUMN  " + KEY_FRIENDS_AVATAR_NAME + " TEXT  DEFAULT 0;";
				db.execSQL(upgradeQuery);
			}
			catch(Exception e){
				// Any exception from the ALTER ends up here, not only a duplicate column, and is
				// logged at debug level; the upgrade carries on with the next statement.
				Log.d("ADD COLUMN Week", KEY_FRIENDS_AVATAR_NAME + " already exists");
			}
			try{
				String upgradeQuery = "ALTER TABLE " + TABLE_DEFAULT_CATEGORIES + " ADD COLUMN  " + KEY_DEFAULT_CATEGORY_DOWNLOAD_URL_STATUS + " INT  DEFAULT 0;";
				db.execSQL(upgradeQuery);
			}
			catch(Exception e){
				Log.d("ADD COLUMN Week", KEY_DEFAULT_CATEGORY_DOWNLOAD_URL_STATUS + " already exists");
			}
		}
	}

	
	/**
	 * Empties the categories and business tables; friends, chats, messages, keywords and default
	 * categories keep their rows. The caller gets no result, and any exception is swallowed.
	 */
	public synchronized void clearUserDatabase() {
        try{
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row. With AUTOINCREMENT, new rows keep counting from
        // the highest _id ever used rather than restarting at 1.
        db.delete(TABLE_CATEGORIES, null, null);
        db.delete(TABLE_BUSINESS, null, null);
        db.close();
        }
        catch (Exception e){
        	
        }
	}
	
	/**
	 * Deletes every friend row and nothing else; chat rows stored under those friend ids stay in
	 * the chats table.
	 */
	public synchronized void clearGroupDatabase() {
        try{
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FRIENDS, null, null);
        db.close();
        }
        catch (Exception e){
        	
        }
	}
	
	
	/**
	 * Keyword inserts have no unique column to replace on, so this is the only method here that
	 * removes keyword rows before a new batch is written.
	 */
	public synchronized void clearKeyeordsDatabase() {
        try{
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_KEYWORDS, null, null);
        db.close();
        }
        catch (Exception e){
        	
        }
	}
	
	
	/**
	 * createDefaultCategory inserts without checking for an existing id, so this is the way to
	 * drop old rows before loading a fresh list.
	 */
	public synchronized void clearDefaultCategoriesDatabase() {
        try{
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DEFAULT_CATEGORIES, null, null);
        db.close();
        }
        catch (Exception e){
        	
        }
	}
	
	/**
	 * Returns unread push messages, newest first, as PushItem objects. After the cursor and
	 * database are closed, a second loop asks getFriendAvatarNameId for each author's avatar. That
	 * helper opens and closes the database itself, which is why the lookup waits until the first
	 * read is done.
	 */
	public synchronized ArrayList<PushItem> getAllUnreadNotification() {
        ArrayList<PushItem> arr = new ArrayList<PushItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Selects on the flag value 1 and orders by the insert-time milliseconds, so a message
        // stored at 2000 ms comes before one stored at 1000 ms.
        String selectQuery = "SELECT  * FROM " + TABLE_MESSAGES + " where " + KEY_MESSAGES_UNREAD +  " = 1 "  + " ORDER BY " + KEY_MESSAGES_FEED_TIME + " DESC";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do{    	
            	PushItem item = new PushItem();
            	item.messageUnread = c.getInt(c.getColumnIndex(KEY_MESSAGES_UNREAD));
            	item.pushId = c.getString(c.getColumnIndex(KEY_MESSAGES_ID));
            	item.notification_type = c.getInt(c.getColumnIndex(KEY_MESSAGES_TYPE));
            	item.messageExtra = c.getString(c.getColumnIndex(KEY_MESSAGES_EXTRA));
            	item.messageTime = c.getString(c.getColumnIndex(KEY_MESSAGES_TIME));
            	item.feedTime = c.getLong(c.getColumnIndex(KEY_MESSAGES_FEED_TIME));
              	item.author_name = c.getString(c.getColumnIndex(KEY_MESSAGES_AUTHOR_NAME));
              	item.author_id = c.getString(c.getColumnIndex(KEY_MESSAGES_AUTHOR_ID));
               	item.category_name = c.getString(c.getColumnIndex(KEY_MESSAGES_CATEGORY_NAME));
            	item.categoryId = c.getString(c.getColumnIndex(KEY_MESSAGES_CATEGORY_ID));
            	item.businessIds = c.getString(c.getColumnIndex(KEY_MESSAGES_BUSINESS_IDS));
            	
            	item.owner_id = c.getString(c.getColumnIndex(KEY_MESSAGES_OWNER_ID));
               	item.feedMessage = c.getString(c.getColumnIndex(KEY_MESSAGES_FEED_MESSAGE));
               	arr.add(item);
            }while (c.moveToNext());
        }
        c.close();
        db.close();
        
        for(PushItem pushItem : arr){
        	// getFriendAvatarNameId returns "" when the author has no friend row, and otherwise
        	// the stored value, which may be null. With this null check, an author who is not a
        	// friend gets "", and a friend whose avatar column is NULL keeps the item's existing
        	// avatar name.
        	String avatarName = getFriendAvatarNameId(pushItem.author_id);
        	if (avatarName != null)
        	pushItem.author_avatarName = avatarName;
        }
        
        return arr;
    }
	
	/**
	 * Stores one push item and returns the new rowid, or -1 when SQLiteDatabase.insert fails. The
	 * item's own feedTime and messageTime are not written; the clock and a constant are used
	 * instead.
	 */
	public synchronized long createMessage(PushItem item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_MESSAGES_UNREAD, item.messageUnread);
		values.put(KEY_MESSAGES_ID, item.pushId);
		values.put(KEY_MESSAGES_TYPE, item.notification_type);
		values.put(KEY_MESSAGES_EXTRA, item.messageExtra);
		// Each row this method writes stores the constant "0" as its message time.
		values.put(KEY_MESSAGES_TIME, "0");
		// The ordering in getAllUnreadNotification depends on this insert-time value.
		values.put(KEY_MESSAGES_FEED_TIME, getDateTime());
		values.put(KEY_MESSAGES_AUTHOR_NAME, item.author_name);
		values.put(KEY_MESSAGES_AUTHOR_ID, item.author_id);
		values.put(KEY_MESSAGES_CATEGORY_NAME, item.category_name);
		values.put(KEY_MESSAGES_CATEGORY_ID, item.categoryId);
		values.put(KEY_MESSAGES_BUSINESS_IDS, item.businessIds);
		values.put(KEY_MESSAGES_OWNER_ID, item.owner_id);
		values.put(KEY_MESSAGES_FEED_MESSAGE, item.feedMessage);
		long rowId = db.insert(TABLE_MESSAGES, null, values);
		db.close();
		return rowId;

	}
	
	/**
	 * Returns the number of rows changed, widened to long. The result is 0 when no message has
	 * this id, and more than 1 if several rows share it, since the id column is not unique.
	 */
	public synchronized long updateMessageUnread(String messageId, int unread) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_MESSAGES_UNREAD, unread);
		int res = db.update(TABLE_MESSAGES, values, KEY_MESSAGES_ID + " = ?", new String[] {messageId});
		db.close();
		return res;

	}
	
	public synchronized int getAllUnreadMessagesCount() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // The bound "1" is text, but SQLite applies the INT column's numeric affinity to it in the
        // comparison, so rows storing 1 match.
        Cursor c = db.rawQuery("select * from " + TABLE_MESSAGES + " where " + KEY_MESSAGES_UNREAD + " == ?  ", 
        		new String[] { "1"} );
        if (c.moveToFirst()) {
       	// moveToFirst is false on an empty result, which leaves count at 0; otherwise the count is
       	// the cursor's total number of rows, not just the first.
       	count = c.getCount(); 
        }
        c.close();
        db.close();
        return count;
    }

	/**
	 * Writes a batch of keywords in one transaction with a single compiled statement and returns 1
	 * whatever the batch size. bindString rejects null, so every item needs a non-null name,
	 * category id and category name.
	 */
	public synchronized long addKeywordsTransaction(ArrayList<KeywordData> items){
    	String columnList = " (" + KEY_KEYWORDS_NAME + ", " +  KEY_KEYWORDS_CATEGORY_ID
                + ", " + KEY_KEYWORDS_CATEGORY_NAME + " )";

    	// The table's only key is the autoincrement _id, which is not in the column list, so OR
    	// REPLACE finds no row to replace and each item adds a new row.
    	String sql = "INSERT OR REPLACE INTO " + TABLE_KEYWORDS + columnList  + " VALUES ("
                + " ?, " // name 1
                + " ?, " // cat id 2
                + " ? " // cat name 3
                + ")";
     
    	SQLiteDatabase db = this.getWritableDatabase();
          
    	// One transaction gives one commit for the whole batch instead of one per row; this
    	// variant starts in immediate mode.
    	db.beginTransactionNonExclusive();
        // Compiled once and reused for every item; only the bindings change.
        SQLiteStatement stmt = db.compileStatement(sql);
          
        for (KeywordData item:items){
           
            // Indexes follow columnList: 1 is the keyword text, 2 the category id and 3 the
            // category name.
            stmt.bindString(1, item.keywordNmae);
            stmt.bindString(2, item.categoryId);
            stmt.bindString(3, item.categoryName);
            
            stmt.execute();
            // Resets all three slots so the next item starts with no values carried over.
            stmt.clearBindings();
        }

        // Without this mark, endTransaction rolls the whole batch back.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return 1;
    }
	
 	/**
 	 * Builds a cursor of keyword suggestions for the typed text: an empty MatrixCursor with the
 	 * caller's column names, followed by the matching keyword rows. The database is left open
 	 * because the returned cursor still reads from it; the caller closes the merged cursor.
 	 */
 	public synchronized MergeCursor getSuggestionsKeyword(String query, String[] columns)
 	{
 		
    String[] returnColumns = new String[] {
				 
		"_id",
		KEY_KEYWORDS_CATEGORY_ID,
		KEY_KEYWORDS_NAME,
		KEY_KEYWORDS_CATEGORY_NAME,
		
		};
	
    // Has the caller's columns but no rows, so every row the merged cursor yields comes from the
    // keyword query.
    MatrixCursor matrixCursor = new MatrixCursor(columns);	

	// Trimmed once, so both LIKE patterns and the "searchtag" extra use the same text.
	query = query.trim();
	String selection = KEY_KEYWORDS_NAME + " LIKE ? OR " + KEY_KEYWORDS_CATEGORY_NAME + " LIKE ? ";
	// The keyword pattern matches names that start with the text, while the category pattern needs
	// a space before it. For "piz", keyword "pizza" matches and category "fast pizza" matches, but
	// category "pizzeria" alone does not. SQLite's LIKE ignores ASCII case.
	String[] selectionArgs = new String[] {""+query+"%","% "+query+"%"};

	SQLiteDatabase db = this.getReadableDatabase();
			
	
	// DISTINCT with GROUP BY on the keyword text gives one row per keyword. The same keyword
	// stored under two categories appears once, with _id and the category columns taken from one
	// row of the group.
	Cursor cursor = db.query(true, TABLE_KEYWORDS, returnColumns, selection, selectionArgs, KEY_KEYWORDS_NAME, null, null, null);
	
	MergeCursor mergeCursor = new MergeCursor(new Cursor[] { matrixCursor , cursor });
	
	Bundle bundle = new Bundle();
	bundle.putString("searchtag", query);
 	
	try {
	// Puts the trimmed query into the cursor's extras under "searchtag"; if that call throws, the
	// cursor is returned without extras.
	mergeCursor.setExtras(bundle);
	}
	catch (Exception e)
	{
		
	}
	
	
	return mergeCursor;
 	}
	
	/**
	 * Writes the batch in one transaction. Bind indexes 1 to 29 follow columnList one
	 * for one. A new column must go into columnList, the placeholders and the binds at the same
	 * position. Every string field must be non-null, since bindString rejects null. Returns 1
	 * whatever the batch size.
	 */
	public synchronized long addBusinessTransaction(ArrayList<BusinessData> items){
		
        // The order here must match the placeholder list and the bind indexes below.
        String columnList = " (" + KEY_BUSINESS_ID + ", " +  KEY_BUSINESS_USER_ID
                + ", " + KEY_BUSINESS_USER_NAME + ", " + KEY_BUSINESS_OWNER_NAME
                + ", " + KEY_BUSINESS_NAME + ", " + KEY_BUSINESS_CATEGORY_ID
                + ", " +  KEY_BUSINESS_CATEGORY_NAME + ", " + KEY_BUSINESS_CATEGORY_DESCRIPTION
                + ", " + KEY_BUSINESS_QUALITY + ", " + KEY_BUSINESS_RECOMMENDATION_RANK_YES
                 + ", " + KEY_BUSINESS_RECOMMENDATION_RANK_NO + ", " + KEY_BUSINESS_SHARED
				+ ", " + KEY_BUSINESS_AVAILABLE  + ", " + KEY_BUSINESS_HIDDEN
		+ ", " + KEY_BUSINESS_IMAGE_URL
		+ ", " + KEY_BUSINESS_IMAGE_URL_TINY
		
		+ ", " + KEY_BUSINESS_VIDEO_URL
		+ ", " + KEY_BUSINESS_VIDEO_IMAGE
		+ ", " + KEY_BUSINESS_VIDEO_NAME
		+ ", " + KEY_BUSINESS_VIDEO_DATE
		
		+ ", " + KEY_BUSINESS_SOURCE_NAMES
		+ ", " + KEY_BUSINESS_FACEBOOK_PAGE
		+ ", " + KEY_BUSINESS_WEBSITE
		+ ", " + KEY_BUSINESS_ADDRESS		
		+ ", " + KEY_BUSINESS_FAX
		
		+ ", " + KEY_BUSINESS_EMAIL
		+ ", " + KEY_BUSINESS_TEL_MOBILE
		+ ", " + KEY_BUSINESS_TEL_WORK
		
		+ ", " + KEY_BUSINESS_REVIEW_PHOTO
		
		+ " )";

        // As with keywords, the only key is _id, which is left out of the column list. OR REPLACE
        // therefore never matches an existing row, and a business already stored gets a second row
        // unless the table was emptied first.
        String sql = "INSERT OR REPLACE INTO " + TABLE_BUSINESS + columnList  + " VALUES ("
                + " ?, " // ID 1
                + " ?, " // UI ID 2
				+ " ?, " // user name 3
                + " ?, " // owner name 4
                + " ?, " // name 5
                + " ?, " // cat id 6
                + " ?, " // cat name 7
                + " ?, " // cat description 8
                + " ?, " // quality 9
                + " ?, " // rank yes 10
                + " ?, " // rank no 11
                + " ?, " // shared 12
				+ " ?, " // available 13
				+ " ?, " // hidden 14
		
		+ " ?, " // image url 15
		+ " ?, " // image url tiny 16
		
		+ " ?, " // video url 17
		+ " ?, " // video image 18
		+ " ?, " // video name 19
		+ " ?, " // video date 20
		
		+ " ?, " // business names 21
		+ " ?, " // facebook page 22
		+ " ?, " // website 23
		+ " ?, " // address 24
		+ " ?, " // fax 25
		
		+ " ?, " // email 26
		+ " ?, " // phone mobile 27
		+ " ?, " // phone work 28

		+ " ?" // images 29
        + ")";
     
        SQLiteDatabase db = this.getWritableDatabase();
          
        // Immediate-mode transaction; all items are committed together at endTransaction.
        db.beginTransactionNonExclusive();
        SQLiteStatement stmt = db.compileStatement(sql);
          
        for (BusinessData item:items){
           
            stmt.bindString(1, item.businessId);
            stmt.bindString(2, item.businessUserId);
            stmt.bindString(3, item.businessUserName);
            stmt.bindString(4, item.businessOwnerName);
		
            stmt.bindString(5, item.businessName);
            stmt.bindString(6, item.businessCategoryId);
            stmt.bindString(7, item.businessCategoryName);
            stmt.bindString(8, item.businessCategoryDescription);
		
            // Stored as the ReviewQuality value, which readers use as an index into
            // ReviewQuality.values().
            stmt.bindLong(9, item.quality.getValue());           
            stmt.bindLong(10, item.rankYes);           
            stmt.bindLong(11, item.rankNo);
            stmt.bindLong(12, item.shared);           
		
            // bindLong accepts the int fields by widening; indexes 9 to 14 are the integer
            // columns.
            stmt.bindLong(13, item.availableBuisniess);          
            stmt.bindLong(14, item.hidden);
 
		 stmt.bindString(15, item.businessImage);
		 stmt.bindString(16, item.businessImageTiny);
		 
		 stmt.bindString(17, item.businessVideoUrl);
		 stmt.bindString(18, item.businessVideoImage);
		 stmt.bindString(19, item.businessVideoName);
		 stmt.bindString(20, item.businessVideoDate);
		 
		 stmt.bindString(21, item.businessSourceName);
		 stmt.bindString(22, item.facebookPage);
		 stmt.bindString(23, item.businessWebsite);
		 stmt.bindString(24, item.businessAddress);
		 stmt.bindString(25, item.businessFax);
	
		 stmt.bindString(26, item.businessEmail);
		 stmt.bindString(27, item.businessTelMobile);
		 stmt.bindString(28, item.businessTelWork);

		 stmt.bindString(29, item.imagesList);
		
           
            stmt.execute();
            stmt.clearBindings();
        }

        // Marks success before endTransaction so the batch commits.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return 1;
    }
	
	/**
	 * Inserts one business row from ContentValues and returns the new rowid, or -1 when the insert
	 * fails. Unlike bindString in the batch method, ContentValues accepts null strings, which are
	 * stored as SQL NULL.
	 */
	public synchronized long addBusiness(BusinessData item, boolean checkUpdate) {
	 	long rowId = -1;
		
		BusinessData existItem = null;
		
		if (existItem == null){
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();	
			values.put(KEY_BUSINESS_ID, item.businessId);
			values.put(KEY_BUSINESS_USER_ID, item.businessUserId);
			values.put(KEY_BUSINESS_USER_NAME, item.businessUserName);
			values.put(KEY_BUSINESS_OWNER_NAME, item.businessOwnerName);
			values.put(KEY_BUSINESS_NAME, item.businessName);
			values.put(KEY_BUSINESS_CATEGORY_ID, item.businessCategoryId);
			values.put(KEY_BUSINESS_CATEGORY_NAME, item.businessCategoryName);
			values.put(KEY_BUSINESS_CATEGORY_DESCRIPTION, item.businessCategoryDescription);
			values.put(KEY_BUSINESS_QUALITY, item.quality.getValue());
			values.put(KEY_BUSINESS_RECOMMENDATION_RANK_YES, item.rankYes);
			values.put(KEY_BUSINESS_RECOMMENDATION_RANK_NO, item.rankNo);
			values.put(KEY_BUSINESS_SHARED, item.shared);
			values.put(KEY_BUSINESS_IMAGE_URL, item.businessImage);
			values.put(KEY_BUSINESS_IMAGE_URL_TINY, item.businessImageTiny);
			values.put(KEY_BUSINESS_VIDEO_URL, item.businessVideoUrl);
			values.put(KEY_BUSINESS_VIDEO_IMAGE, item.businessVideoImage);
			values.put(KEY_BUSINESS_VIDEO_NAME, item.businessVideoName);
			values.put(KEY_BUSINESS_VIDEO_DATE, item.businessVideoDate);
			values.put(KEY_BUSINESS_SOURCE_NAMES, item.businessSourceName);
			values.put(KEY_BUSINESS_FACEBOOK_PAGE, item.facebookPage);
			values.put(KEY_BUSINESS_WEBSITE, item.businessWebsite);
			values.put(KEY_BUSINESS_ADDRESS, item.businessAddress);
			values.put(KEY_BUSINESS_EMAIL, item.businessEmail);
			values.put(KEY_BUSINESS_TEL_MOBILE, item.businessTelMobile);
			values.put(KEY_BUSINESS_TEL_WORK, item.businessTelWork);
			values.put(KEY_BUSINESS_FAX, item.businessFax);
		
			values.put(KEY_BUSINESS_REVIEW_PHOTO , item.imagesList);

			values.put(KEY_BUSINESS_AVAILABLE, item.availableBuisniess);
			values.put(KEY_BUSINESS_HIDDEN, item.hidden);
		
			rowId = db.insert(TABLE_BUSINESS, null, values);
			db.close();
		}
		else {
		if (checkUpdate)	
		updateBusinessItem(existItem, item);
		}
		
		return rowId;
	}
	
	private synchronized BusinessData businessExist(String business_id) {
		BusinessData item = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select * from " + TABLE_BUSINESS + " where " + KEY_BUSINESS_ID + " = ?", new String[] {business_id});
        if (c.moveToFirst()) {
        	item = new BusinessData();
        	item.businessSourceName = c.getString(c.getColumnIndex(KEY_BUSINESS_SOURCE_NAMES));
        	item.facebookPage = c.getString(c.getColumnIndex(KEY_BUSINESS_SOURCE_NAMES));
        	item.businessWebsite = c.getString(c.getColumnIndex(KEY_BUSINESS_SOURCE_NAMES));
        	item.businessAddress = c.getString(c.getColumnIndex(KEY_BUSINESS_SOURCE_NAMES));
        	item.businessEmail = c.getString(c.getColumnIndex(KEY_BUSINESS_SOURCE_NAMES));
        	item.businessTelMobile = c.getString(c.getColumnIndex(KEY_BUSINESS_SOURCE_NAMES));
        	item.businessTelWork = c.getString(c.getColumnIndex(KEY_BUSINESS_SOURCE_NAMES));
        	item.businessFax = c.getString(c.getColumnIndex(KEY_BUSINESS_SOURCE_NAMES));
        }
		c.close();
		db.close();
		return item;
	}
	
	/**
	 * Merges a second source into a business already stored. If the new source name is already in
	 * the list, nothing is written and -1 is returned. Otherwise the name is appended and each
	 * blank contact field is filled from the new item, keeping fields that already have text. The
	 * update matches every row with the business id, whatever the user. All string fields of
	 * existItem and item.businessSourceName must be non-null, since methods are called on them
	 * directly.
	 */
	private synchronized int updateBusinessItem(BusinessData existItem, BusinessData item) {
		int res = -1;
		
		boolean add = true;
		
		// Example: stored "A, B" splits into "A" and " B". A new name "b " lowercases and trims to
		// "b", which equals the second entry and leaves add false, so the method returns -1 with
		// no write. A new name "C" gives "A, B, C".
		String[] separated = existItem.businessSourceName.split(",");
		for (int i = 0 ; i< separated.length; i++)
		{
			if (separated[i].toLowerCase().trim().equals(item.businessSourceName.toLowerCase().trim())) {
				add = false;
			}
		}
		
		if (add){
		SQLiteDatabase db = this.getWritableDatabase();

		String updateSourceName = existItem.businessSourceName + ", " + item.businessSourceName;
		
		ContentValues values = new ContentValues();		
		values.put(KEY_BUSINESS_SOURCE_NAMES, updateSourceName);
		// Only empty stored fields are replaced. A stored website of "" takes the new one, while a
		// non-empty one is kept even if the new item differs.
		if (existItem.facebookPage.length() == 0)
			values.put(KEY_BUSINESS_FACEBOOK_PAGE, item.facebookPage);
		if (existItem.businessWebsite.length() == 0)
			values.put(KEY_BUSINESS_WEBSITE, item.businessWebsite);
		if (existItem.businessAddress.length() == 0)
			values.put(KEY_BUSINESS_ADDRESS, item.businessAddress);
		if (existItem.businessEmail.length() == 0)
			values.put(KEY_BUSINESS_EMAIL, item.businessEmail);
		if (existItem.businessTelMobile.length() == 0)
			values.put(KEY_BUSINESS_TEL_MOBILE, item.businessTelMobile);
		if (existItem.businessTelWork.length() == 0)
			values.put(KEY_BUSINESS_TEL_WORK, item.businessTelWork);
		if (existItem.businessFax.length() == 0)
			values.put(KEY_BUSINESS_FAX, item.businessFax);
		// Returns the number of rows updated; res stays -1 when add is false.
		res = db.update(TABLE_BUSINESS, values, KEY_BUSINESS_ID + " = ?",
				new String[] {item.businessId});
		db.close();
		}
		return res;
	}

	
	/**
	 * Counts the current user's businesses; any exception, such as a failed open, returns 0.
	 */
	public synchronized int getAllMyBusinessCount() {
        // Read outside the try but bound inside it. A null id makes the bind throw within the try
        // block, so the method returns 0.
        String userId = HeroesPreferenceHelper.instance().getUserId();
		int count = 0;
		try
		{
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + TABLE_BUSINESS + " where " + KEY_BUSINESS_USER_ID + " = ?  ", 
        		new String[] { userId} );
        if (c.moveToFirst()) {
       	count = c.getCount(); 
        }
        c.close();
        db.close();
		}
		catch (Exception e){
			
		}
        return count;
    }
	
	/**
	 * Same count as getAllMyBusinessCount for any user id passed in; exceptions also give 0.
	 */
	public synchronized int getAllFriendBusinessCount(String friendId) {
		int count = 0;
		try
		{
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + TABLE_BUSINESS + " where " + KEY_BUSINESS_USER_ID + " = ?  ", 
        		new String[] { friendId} );
        if (c.moveToFirst()) {
       	count = c.getCount(); 
        }
        c.close();
        db.close();
		}
		catch (Exception e){
			
		}
        return count;
    }
	
	/**
	 * Pairs each of the current user's business ids with its stored quality. Every one of the
	 * user's businesses is included, with no filter on quality, in the order the cursor returns
	 * them.
	 */
	public synchronized ArrayList<OrganizeBusinessItem> getAllRecommendedBusiness() {
        ArrayList<OrganizeBusinessItem> arr = new ArrayList<OrganizeBusinessItem>();
        SQLiteDatabase db = this.getReadableDatabase();
		String userId = HeroesPreferenceHelper.instance().getUserId();
        Cursor c = db.rawQuery("select * from " + TABLE_BUSINESS + " where " + KEY_BUSINESS_USER_ID + " = ? ", 
        		new String[] { userId } );
        if (c.moveToFirst()) {
            do {
            	String businessId = c.getString(c.getColumnIndex(KEY_BUSINESS_ID));
            	int rank = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
                OrganizeBusinessItem item = new OrganizeBusinessItem(businessId, rank);
                arr.add(item);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return arr;
    }
	
	/**
	 * Changes the quality only on the row whose business id and user id both match, so the same
	 * business stored for a friend keeps its value. Returns the number of rows changed, 0 when
	 * none match.
	 */
	public synchronized int setBusinessQualityById(String business_id, ReviewQuality quality,
			String user_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_BUSINESS_QUALITY, quality.getValue());
		int res = db.update(TABLE_BUSINESS, values, KEY_BUSINESS_ID + " = ? AND " + KEY_BUSINESS_USER_ID + " = ? ", new String[] {
				business_id, user_id });
		db.close();
		return res;
	}
	
	/**
	 * Unlike the public counters, this has no try block, so an exception reaches the caller;
	 * joinFriendDataByPhone uses it to fill totalBusinesses.
	 */
	private synchronized int getAllBusinessCountByOwnerId(String userId) {
        SQLiteDatabase db = this.getReadableDatabase();
		int total = 0;
        Cursor c = db.rawQuery("select * from " + TABLE_BUSINESS + " where " + KEY_BUSINESS_USER_ID + " = ? ", 
        		new String[] { userId} );
        if (c.moveToFirst()) {
        	total = c.getCount();
        }
        c.close();
        db.close();
        return total;
    }
	
	/**
	 * Returns id and quality pairs for one user's businesses. The quality number is mapped through
	 * ReviewQuality.values(), so a stored 2 becomes the third enum constant, and a number outside
	 * the range throws ArrayIndexOutOfBoundsException.
	 */
	public synchronized ArrayList<BusinessData> getAllUserBusinessQuality(String userId) {
		String columns[] = new String[] { "_id", KEY_BUSINESS_ID,
				KEY_BUSINESS_QUALITY, };
		String selection = KEY_BUSINESS_USER_ID + " = ? ";
		String[] selectionArgs = new String[] { userId };
		ArrayList<BusinessData> arr = new ArrayList<BusinessData>();
		SQLiteDatabase db = this.getReadableDatabase();
		// DISTINCT over a projection that includes _id removes no rows, since _id differs on each
		// row.
		Cursor c = db.query(true, TABLE_BUSINESS, columns, selection,
				selectionArgs, null, null, null, null);
		if (c.moveToFirst()) {
			do{
				BusinessData item = new BusinessData();
				item.businessId = c.getString(c.getColumnIndex(KEY_BUSINESS_ID));
				int q = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
				item.quality = ReviewQuality.values()[q];
				arr.add(item);
			}
				while (c.moveToNext());
			}
		c.close();
		db.close();
		return arr;
	}
	
	/**
	 * Lists every stored copy of one business, one SearchChildItem per matching row. The columns
	 * argument must include the hidden, user name, user id, owner name, business id and quality
	 * columns, or getColumnIndex returns -1 and the read fails. Avatar names are filled after the
	 * database is closed, and the list is sorted by SearchChildItem's natural order.
	 */
	public synchronized ArrayList<SearchChildItem> getBusinessByBusinessId(String businessId, String[] columns) {
		ArrayList<SearchChildItem> groupArr = new ArrayList<SearchChildItem>();

		String selection = KEY_BUSINESS_ID + " = ? ";
		String[] selectionArgs = new String[] { businessId };

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TABLE_BUSINESS, columns, selection, selectionArgs, null,
				null, null);
		
		if (c.moveToFirst()) {
			do {

				// Built with GROUP_TYPE_MINE for each row, including rows of other users.
				SearchChildItem child = new SearchChildItem(SearchChildItem.CHILD_TYPE_DATA, SearchGroupItem.GROUP_TYPE_MINE);
				child.hidden = c.getInt(c.getColumnIndex(KEY_BUSINESS_HIDDEN));

				child.ownerName = c.getString(c.getColumnIndex(KEY_BUSINESS_USER_NAME));
				child.ownerId = c.getString(c.getColumnIndex(KEY_BUSINESS_USER_ID));
				// The business name shown comes from the owner-name column.
				child.businessName = c.getString(c.getColumnIndex(KEY_BUSINESS_OWNER_NAME));
				child.businessId = c.getString(c.getColumnIndex(KEY_BUSINESS_ID));
				child.businessRank = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
				
				child.imageResource = R.drawable.icons_icn_thumb_small;
				groupArr.add(child);

			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		for (SearchChildItem searchChildItem : groupArr){
		// The current user's row takes its avatar from preferences; other rows go to the friends
		// table, which gives "" for an id with no friend row. ownerId must be non-null for equals.
		if (searchChildItem.ownerId.equals(HeroesPreferenceHelper.instance().getUserId())){
			
			searchChildItem.ownerAvatarName = HeroesPreferenceHelper.instance().getUserAvatarName();
		}
		else {
			String ownerAvatarName = getFriendAvatarNameId(searchChildItem.ownerId);
			searchChildItem.ownerAvatarName = ownerAvatarName;
			}
		}

		// Sorted after the avatars are set.
		Collections.sort(groupArr);
		return groupArr;
	}
	
	
	/**
	 * Builds the search result groups for one category. The current user's rows go to the MINE
	 * group, a friend's visible rows go to the friends group, and a friend's hidden rows are
	 * counted into one summary item per friend. MINE is returned only when it has items. The
	 * friends group is always returned, ending in either an empty placeholder or an ask item. The
	 * columns argument must include the category name, both phone columns and the fields the child
	 * reads.
	 */
	public synchronized ArrayList<SearchGroupItem> getBusinessByCategoryIdForSearch(String categoryId, String[] columns){
		ArrayList<SearchGroupItem> groupArr = new ArrayList<SearchGroupItem>();
		String userId = HeroesPreferenceHelper.instance().getUserId();
		
		HashMap<String, SearchChildItem> listDataChild = new HashMap<String, SearchChildItem>();
		
		SearchGroupItem mine = new SearchGroupItem(SearchGroupItem.GROUP_TYPE_MINE, "MINE");
		SearchGroupItem friends = new SearchGroupItem(SearchGroupItem.GROUP_TYPE_FRIENDS, "FROM MY FRIENDS");
		
		String selection = KEY_BUSINESS_CATEGORY_ID + " = ? ";
		String[] selectionArgs = new String[] { categoryId };

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TABLE_BUSINESS, columns, selection, selectionArgs, null,
				null, null);
		
		if (c.moveToFirst()) {
			do {
				String category = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_NAME));
				SearchChildItem child = new SearchChildItem(SearchChildItem.CHILD_TYPE_DATA, SearchGroupItem.GROUP_TYPE_MINE);
				child.hidden = c.getInt(c.getColumnIndex(KEY_BUSINESS_HIDDEN));
				child.ownerName = c.getString(c.getColumnIndex(KEY_BUSINESS_USER_NAME));
				child.ownerId = c.getString(c.getColumnIndex(KEY_BUSINESS_USER_ID));
				child.businessName = c.getString(c.getColumnIndex(KEY_BUSINESS_OWNER_NAME));
				child.businessId = c.getString(c.getColumnIndex(KEY_BUSINESS_ID));
				child.businessRank = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
					
				// Both phone columns must be non-null, since isEmpty is called on them.
				String telW = c.getString(c.getColumnIndex(KEY_BUSINESS_TEL_WORK));
				String telM =c.getString(c.getColumnIndex(KEY_BUSINESS_TEL_MOBILE));

				// Joins the two numbers with a comma, mobile first. Mobile "111" and work "222"
				// give "111,222"; mobile "" and work "222" give "222"; a work number of "" keeps
				// the mobile value unchanged, including "".
				String numbers = telM;
				if (!telW.isEmpty()) {
					if (numbers.isEmpty()){
						numbers = telW;
					}
					else {
						numbers = numbers + "," + telW;
					}
				}
				
				child.businessPhone = numbers;
				
				child.imageResource = R.drawable.icons_icn_thumb_small;

				// Rows whose owner id equals the stored user id count as the user's own; the owner
				// id must be non-null.
				boolean my = (child.ownerId.equals(userId)) ? true : false;
			
				if (my){

					child.ownerNameFriend = child.ownerName;
					child.imageResource = R.drawable.icons_icn_thumb_small;
					mine.items.add(child);
				}
				else {
					// The item was created with GROUP_TYPE_MINE, so friend rows switch their owner
					// type here.
					child.ownerType = SearchGroupItem.GROUP_TYPE_FRIENDS;
					
					// hidden businesses of a friend are merged into one summary row per friend
					if (child.hidden == 1){
					// The first hidden row of a friend becomes the summary item itself.
					SearchChildItem tempChild = listDataChild.get(child.ownerId);
					if (tempChild == null) {
					child.ownerNameFriend = child.ownerName;
					child.count = 1;
					// With one row the text is "Has " plus the category name, e.g. "Has Plumbers".
					child.businessName = "Has " + category;
					listDataChild.put(child.ownerId, child);
					}
					else{
						// A second hidden row turns "Has Plumbers" into "Has 2 Plumbers", and a
						// third into "Has 3 Plumbers"; these extra rows are not listed on their
						// own.
						int count = tempChild.count + 1;
						tempChild.businessName = "Has " + count + " " + category;
						tempChild.count = count;
						listDataChild.put(child.ownerId, tempChild);
						}
					}
					else{
					child.ownerNameFriend = child.ownerName;
					child.hidden = c.getInt(c.getColumnIndex(KEY_BUSINESS_HIDDEN));
					friends.items.add(child);
					}
				}
			
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		// An empty MINE group is left out of the result.
		if (mine.items.size() > 0){ 
			Collections.sort(mine.items);
			groupArr.add(mine);
		}
		
		// Only the visible friend rows are sorted. The summaries are appended after them in
		// HashMap iteration order, which has no defined order.
		Collections.sort(friends.items);
		ArrayList<SearchChildItem> hiddenSummaries = new ArrayList<SearchChildItem>(listDataChild.values());
		
		friends.items.addAll(hiddenSummaries);
		
		// With no friend rows at all, one CHILD_TYPE_EMPTY placeholder stands in.
		if (friends.items.size() == 0){
			SearchChildItem searchChildItem = new SearchChildItem(SearchChildItem.CHILD_TYPE_EMPTY, SearchGroupItem.GROUP_TYPE_FRIENDS);
			friends.items.add(searchChildItem);
		}	
		else {
			
			// Each friend item, summaries included, gets its avatar from the friends table. These
			// calls reopen the database, which is why they come after the cursor is closed.
			for (SearchChildItem searchChildItem : friends.items){
				String ownerAvatarName = getFriendAvatarNameId(searchChildItem.ownerId);
				searchChildItem.ownerAvatarName = ownerAvatarName;
			}
			
			// Added after the avatar loop, so the ask item gets no lookup and sits last in the
			// group.
			SearchChildItem searchChildItem = new SearchChildItem(SearchChildItem.CHILD_TYPE_ASK, SearchGroupItem.GROUP_TYPE_FRIENDS);
			friends.items.add(searchChildItem);
		}
		
		groupArr.add(friends);
		
		return groupArr;
	}
	
	/**
	 * Returns one user's businesses whose category id is in categoryArr, sorted by
	 * FriendRateGroupItem's natural order. The filter runs in Java over every row of the user,
	 * with a linear contains check per row; an empty list returns an empty result.
	 */
	public synchronized ArrayList<FriendRateGroupItem> getListBusinessByCategoryListId(String userId,
			ArrayList<String> categoryArr, String[] columns) {
		ArrayList<FriendRateGroupItem> arr = new ArrayList<FriendRateGroupItem>();
		String selection = KEY_BUSINESS_USER_ID + " = ? ";
		String[] selectionArgs = new String[] { userId };
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor c = db.query(TABLE_BUSINESS, columns, selection, selectionArgs, null,
				null, null);
		if (c.moveToFirst()) {
			do{
				String categoryId = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_ID));
	
				if (categoryArr.contains(categoryId)){
					
				String categoryName = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_NAME));
				String businessName = c.getString(c.getColumnIndex(KEY_BUSINESS_NAME));
				String businessId = c.getString(c.getColumnIndex(KEY_BUSINESS_ID));
				int rank = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
				FriendRateGroupItem friendRateGroupItem = new FriendRateGroupItem(categoryName, businessName, businessId, rank);
				arr.add(friendRateGroupItem);
				}
			}while (c.moveToNext());
		}
		
		c.close();
		db.close();
		
		Collections.sort(arr);
		return arr;
	}
	
	
	/**
	 * Returns every business of one user as FriendRateGroupItem entries built from category name,
	 * business name and quality, sorted by the items' natural order.
	 */
	public synchronized ArrayList<FriendRateGroupItem> getFriendBusinessByUserId(String userId,  String[] columns){
		ArrayList<FriendRateGroupItem> userArr = new ArrayList<FriendRateGroupItem>();
		String selection = KEY_BUSINESS_USER_ID + " = ?  " ;
		String[] selectionArgs = new String[] { userId };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TABLE_BUSINESS, columns, selection, selectionArgs, null,
				null, null);
		
		
		if (c.moveToFirst()) {
			do{
				String categoryName = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_NAME));
				String businessName = c.getString(c.getColumnIndex(KEY_BUSINESS_NAME));
				int rank = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
				
				FriendRateGroupItem friendRateGroupItem = new FriendRateGroupItem(categoryName, businessName, "1", rank);
				userArr.add(friendRateGroupItem);
			}while (c.moveToNext());
		}
		c.close();
		db.close();
		Collections.sort(userArr);
		return userArr;
	}
	
	
	/**
	 * Works like getListBusinessByCategoryListId, but the Java filter keeps rows whose business id
	 * is in businessesArr.
	 */
	public synchronized ArrayList<FriendRateGroupItem> getListBusinessByBusinessesListId(String userId,
			ArrayList<String> businessesArr, String[] columns) {
		ArrayList<FriendRateGroupItem> arr = new ArrayList<FriendRateGroupItem>();
		String selection = KEY_BUSINESS_USER_ID + " = ? ";
		String[] selectionArgs = new String[] { userId };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TABLE_BUSINESS, columns, selection, selectionArgs, null,
				null, null);
		if (c.moveToFirst()) {
			do{
				String businessId = c.getString(c.getColumnIndex(KEY_BUSINESS_ID));
				if (businessesArr.contains(businessId)){
					String categoryName = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_NAME));
					String businessName = c.getString(c.getColumnIndex(KEY_BUSINESS_NAME));
					int rank = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
					FriendRateGroupItem friendRateGroupItem = new FriendRateGroupItem(categoryName, businessName, "1", rank);
					arr.add(friendRateGroupItem);
				}
			}while (c.moveToNext());
		}
		
		c.close();
		db.close();
		Collections.sort(arr);
		return arr;
	}
	
	
	/**
	 * Keeps the user's businesses whose category id is in CategoriesArr, builds each
	 * FriendJoinGroupItem from business name, category name and quality, and then sorts.
	 */
	public synchronized ArrayList<FriendJoinGroupItem> getListBusinessByCategoriesListId(String userId,
			ArrayList<String> CategoriesArr, String[] columns) {
		ArrayList<FriendJoinGroupItem> arr = new ArrayList<FriendJoinGroupItem>();
		String selection = KEY_BUSINESS_USER_ID + " = ? ";
		String[] selectionArgs = new String[] { userId };
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor c = db.query(TABLE_BUSINESS, columns, selection, selectionArgs, null,
				null, null);
		if (c.moveToFirst()) {
			do{
				String categoryId = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_ID));
				if (CategoriesArr.contains(categoryId)){
					String categoryName = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_NAME));
					String businessName = c.getString(c.getColumnIndex(KEY_BUSINESS_NAME));
					int rank = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
					FriendJoinGroupItem friendJoinGroupItem = new FriendJoinGroupItem(businessName, categoryName, rank);
					arr.add(friendJoinGroupItem);
				}
			}while (c.moveToNext());
		}
		
		c.close();
		db.close();
		Collections.sort(arr);
		return arr;
	}
	
	
	/**
	 * Groups one user's businesses by category id into FriendJoinGroupItem entries built from the
	 * category name and id. The columns argument must include the category id and name. The map's
	 * values are copied out and then sorted by FriendJoinGroupItem's natural order.
	 */
	public synchronized ArrayList<FriendJoinGroupItem> getFriendCategoryByUserId(String userId,  String[] columns){
		
		String selection = KEY_BUSINESS_USER_ID + " = ?  " ;
		String[] selectionArgs = new String[] { userId };
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query(TABLE_BUSINESS, columns, selection, selectionArgs, null,
				null, null);
		
		// one item per category; rank holds the number of businesses in it
		HashMap<String, FriendJoinGroupItem> categoriesById = new HashMap<String, FriendJoinGroupItem>();
		if (c.moveToFirst()) {
			do{
				String categoryId = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_ID));
				FriendJoinGroupItem friendJoinGroupItem = categoriesById.get(categoryId);
				
				if (friendJoinGroupItem == null){
					String categoryName = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_NAME));
					FriendJoinGroupItem _friendJoinGroupItem = new FriendJoinGroupItem(categoryName, categoryId, 1);
					categoriesById.put(categoryId, _friendJoinGroupItem);
				}
				else {
					// Example: rows in categories X, X and Y give X a count of 2 and Y a count of
					// 1; the re-put stores the same object.
					int temp = friendJoinGroupItem.rank;
					friendJoinGroupItem.rank = ++temp;
					categoriesById.put(categoryId, friendJoinGroupItem);
				}		
			}while (c.moveToNext());
		}
		c.close();
		db.close();
		
		ArrayList<FriendJoinGroupItem> userArr = new ArrayList<FriendJoinGroupItem>(categoriesById.values());
		
		Collections.sort(userArr);
		return userArr;
	}
	
	/**
	 * Returns the full business row for one business id and user id pair, or null when none
	 * matches; with several matches, only the first is read.
	 */
	public synchronized BusinessData getBusinessById(String business_id, String userID) {
		BusinessData item = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select * from " + TABLE_BUSINESS + " where " + KEY_BUSINESS_ID + " = ? AND " +
		KEY_BUSINESS_USER_ID + " = ? ", new String[] { business_id, userID });
		if (c.moveToFirst()) {
			item = new BusinessData();
			item.businessId = c.getString(c.getColumnIndex(KEY_BUSINESS_ID));
			item.businessUserId = c.getString(c.getColumnIndex(KEY_BUSINESS_USER_ID));
			item.businessUserName = c.getString(c.getColumnIndex(KEY_BUSINESS_USER_NAME));
			item.businessOwnerName = c.getString(c.getColumnIndex(KEY_BUSINESS_OWNER_NAME));
			item.businessName = c.getString(c.getColumnIndex(KEY_BUSINESS_NAME));
			item.businessCategoryId = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_ID));
			item.businessCategoryName = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_NAME));
			item.businessCategoryDescription = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_DESCRIPTION));
			int q = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
			// A stored quality outside the enum's range throws here.
			item.quality = ReviewQuality.values()[q];
			item.rankYes = c.getInt(c.getColumnIndex(KEY_BUSINESS_RECOMMENDATION_RANK_YES));
			item.rankNo = c.getInt(c.getColumnIndex(KEY_BUSINESS_RECOMMENDATION_RANK_NO));
			item.shared = c.getInt(c.getColumnIndex(KEY_BUSINESS_SHARED));
			item.businessImage = c.getString(c.getColumnIndex(KEY_BUSINESS_IMAGE_URL));
			item.businessImageTiny = c.getString(c.getColumnIndex(KEY_BUSINESS_IMAGE_URL_TINY));
			item.businessVideoUrl = c.getString(c.getColumnIndex(KEY_BUSINESS_VIDEO_URL));
			item.businessVideoImage = c.getString(c.getColumnIndex(KEY_BUSINESS_VIDEO_IMAGE));
			item.businessVideoName = c.getString(c.getColumnIndex(KEY_BUSINESS_VIDEO_NAME));
			item.businessVideoDate = c.getString(c.getColumnIndex(KEY_BUSINESS_VIDEO_DATE));
			item.businessSourceName = c.getString(c.getColumnIndex(KEY_BUSINESS_SOURCE_NAMES));
			item.facebookPage = c.getString(c.getColumnIndex(KEY_BUSINESS_FACEBOOK_PAGE));
			item.businessWebsite = c.getString(c.getColumnIndex(KEY_BUSINESS_WEBSITE));
			item.businessAddress = c.getString(c.getColumnIndex(KEY_BUSINESS_ADDRESS));
			item.businessEmail = c.getString(c.getColumnIndex(KEY_BUSINESS_EMAIL));
			item.businessTelMobile = c.getString(c.getColumnIndex(KEY_BUSINESS_TEL_MOBILE));
			item.businessTelWork = c.getString(c.getColumnIndex(KEY_BUSINESS_TEL_WORK));
			item.businessFax = c.getString(c.getColumnIndex(KEY_BUSINESS_FAX));
			item.imagesList = c.getString(c.getColumnIndex(KEY_BUSINESS_REVIEW_PHOTO));
			item.availableBuisniess = c.getInt(c.getColumnIndex(KEY_BUSINESS_AVAILABLE));
			item.hidden = c.getInt(c.getColumnIndex(KEY_BUSINESS_HIDDEN));
		}
		c.close();
		db.close();
		return item;
	}

	/**
	 * Reads every column of each of the current user's businesses into BusinessData, in cursor
	 * order; an empty table gives an empty list.
	 */
	public synchronized ArrayList<BusinessData> getAllMyBusiness() {
		String userId = HeroesPreferenceHelper.instance().getUserId();
		ArrayList<BusinessData> arr = new ArrayList<BusinessData>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("select * from " + TABLE_BUSINESS + " where " + KEY_BUSINESS_USER_ID + " = ?  ", 
				new String[] { userId });

		if (c.moveToFirst()) {
			do {
				BusinessData item = new BusinessData();
				item.businessId = c.getString(c.getColumnIndex(KEY_BUSINESS_ID));
				item.businessUserId = c.getString(c.getColumnIndex(KEY_BUSINESS_USER_ID));
				item.businessUserName = c.getString(c.getColumnIndex(KEY_BUSINESS_USER_NAME));
				item.businessOwnerName = c.getString(c.getColumnIndex(KEY_BUSINESS_OWNER_NAME));
				item.businessName = c.getString(c.getColumnIndex(KEY_BUSINESS_NAME));
				item.businessCategoryId = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_ID));
				item.businessCategoryName = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_NAME));
				item.businessCategoryDescription = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_DESCRIPTION));
				int q = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
				item.quality = ReviewQuality.values()[q];
				item.rankYes = c.getInt(c.getColumnIndex(KEY_BUSINESS_RECOMMENDATION_RANK_YES));
				item.rankNo = c.getInt(c.getColumnIndex(KEY_BUSINESS_RECOMMENDATION_RANK_NO));
				item.shared = c.getInt(c.getColumnIndex(KEY_BUSINESS_SHARED));
				item.businessImage = c.getString(c.getColumnIndex(KEY_BUSINESS_IMAGE_URL));
				item.businessImageTiny = c.getString(c.getColumnIndex(KEY_BUSINESS_IMAGE_URL_TINY));
				item.businessVideoUrl = c.getString(c.getColumnIndex(KEY_BUSINESS_VIDEO_URL));
				item.businessVideoImage = c.getString(c.getColumnIndex(KEY_BUSINESS_VIDEO_IMAGE));
				item.businessVideoName = c.getString(c.getColumnIndex(KEY_BUSINESS_VIDEO_NAME));
				item.businessVideoDate = c.getString(c.getColumnIndex(KEY_BUSINESS_VIDEO_DATE));
				item.businessSourceName = c.getString(c.getColumnIndex(KEY_BUSINESS_SOURCE_NAMES));
				item.facebookPage = c.getString(c.getColumnIndex(KEY_BUSINESS_FACEBOOK_PAGE));
				item.businessWebsite = c.getString(c.getColumnIndex(KEY_BUSINESS_WEBSITE));
				item.businessAddress = c.getString(c.getColumnIndex(KEY_BUSINESS_ADDRESS));
				item.businessEmail = c.getString(c.getColumnIndex(KEY_BUSINESS_EMAIL));
				item.businessTelMobile = c.getString(c.getColumnIndex(KEY_BUSINESS_TEL_MOBILE));
				item.businessTelWork = c.getString(c.getColumnIndex(KEY_BUSINESS_TEL_WORK));
				item.businessFax = c.getString(c.getColumnIndex(KEY_BUSINESS_FAX));
				item.imagesList = c.getString(c.getColumnIndex(KEY_BUSINESS_REVIEW_PHOTO));
				item.availableBuisniess = c.getInt(c.getColumnIndex(KEY_BUSINESS_AVAILABLE));
				item.hidden = c.getInt(c.getColumnIndex(KEY_BUSINESS_HIDDEN));
				arr.add(item);

			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return arr;
	}
	
	// ------------------------ "categories" table methods ----------------//

	/** Inserts a category, or updates it when it already exists */
	public synchronized long createCategory(CategoryData item) {
		long res;
		// A row counts as existing only when its id matches and its KEY_CATEGORIES_ANIM_A value is
		// 0; if the stored row holds 1 there, a second row with the same id is inserted. The
		// result is a rowid on insert but a count of updated rows on update, so the returned
		// number means different things on the two paths.
		if (!CategoryExist(item.categoryId)) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_CATEGORIES_ID, item.categoryId);
			values.put(KEY_CATEGORIES_ID_INT, item.categoryIdInt);
			values.put(KEY_CATEGORIES_NAME, item.name);
			values.put(KEY_CATEGORIES_AVAILABLE, item.available);
			values.put(KEY_CATEGORIES_AVAILABLE_OLD, item.available);
			values.put(KEY_CATEGORIES_VIEWED, item.viewed);
			values.put(KEY_CATEGORIES_EXIST, item.exist);
			values.put(KEY_CATEGORIES_EXIST_OLD, item.exist);
			// Only KEY_CATEGORIES_ANIM_A is set here; KEY_CATEGORIES_ANIM_B is left NULL.
			values.put(KEY_CATEGORIES_ANIM_A, item.serverSide);

			res = db.insert(TABLE_CATEGORIES, null, values);
			db.close();
		} else {
			res = updateCreateCategory(item);
		}

		return res;
	}

	/**
	 * Returns true when some row has this category id and an anim_a value of 0; nothing else in
	 * the row is read.
	 */
	private synchronized boolean CategoryExist(String category_id) {
		boolean res = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(
				"select * from " + TABLE_CATEGORIES + " where " + KEY_CATEGORIES_ID
						+ " = ? AND + " + KEY_CATEGORIES_ANIM_A + " = 0",
				new String[] { category_id });
		if (c.moveToFirst()) {
			res = true;
		}
		c.close();
		db.close();
		return res;
	}

	/**
	 * Rewrites availability and existence, with their _OLD copies, and serverSide for every row
	 * with the id. Name, numeric id and viewed keep their stored values. Returns the number of
	 * rows changed.
	 */
	private synchronized int updateCreateCategory(CategoryData item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(KEY_CATEGORIES_AVAILABLE, item.available);
		values.put(KEY_CATEGORIES_AVAILABLE_OLD, item.available);
		values.put(KEY_CATEGORIES_EXIST, item.exist);
		values.put(KEY_CATEGORIES_EXIST_OLD, item.exist);
		values.put(KEY_CATEGORIES_ANIM_A, item.serverSide);

		int res = db.update(TABLE_CATEGORIES, values, KEY_CATEGORIES_ID + " = ?",
				new String[] { item.categoryId });
		db.close();
		return res;
	}
	
	
	/**
	 * Plain insert with the download status set to 0; an id already stored gets another row.
	 * Returns the rowid, or -1 on failure.
	 */
	public synchronized long createDefaultCategory(DefaultCategoryData item) {
		
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_DEFAULT_CATEGORY_ID, item.categoryId);
			values.put(KEY_DEFAULT_CATEGORY_NAME, item.categoryName);
			values.put(KEY_DEFAULT_CATEGORY_KEYWORD, item.categoryKeyword);
			values.put(KEY_DEFAULT_CATEGORY_ORDER, item.categoryOrder);
			values.put(KEY_DEFAULT_CATEGORY_IMAGE_URL, item.categoryImagerUrl);
			values.put(KEY_DEFAULT_CATEGORY_DOWNLOAD_URL_STATUS, 0);
			long rowId = db.insert(TABLE_DEFAULT_CATEGORIES, null, values);
			db.close();

		return rowId;
	}
	
	/**
	 * Reads every default category in ascending order value; rows with equal order come back in no
	 * set order.
	 */
	public synchronized ArrayList<DefaultCategoryData> getAllDefaultCategories() {
		ArrayList<DefaultCategoryData> arr = new ArrayList<DefaultCategoryData>();
		String selectQuery = "SELECT  * FROM " + TABLE_DEFAULT_CATEGORIES + " ORDER BY " + KEY_DEFAULT_CATEGORY_ORDER + " ASC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		if (c.moveToFirst()) {
			do {
				DefaultCategoryData item = new DefaultCategoryData();

				item.categoryName = c.getString(c.getColumnIndex(KEY_DEFAULT_CATEGORY_NAME));
				item.categoryId = c.getString(c.getColumnIndex(KEY_DEFAULT_CATEGORY_ID));
				item.categoryKeyword = c.getString(c.getColumnIndex(KEY_DEFAULT_CATEGORY_KEYWORD));
				item.categoryOrder = c.getInt(c.getColumnIndex(KEY_DEFAULT_CATEGORY_ORDER));
				item.categoryImagerUrl = c.getString(c.getColumnIndex(KEY_DEFAULT_CATEGORY_IMAGE_URL));
				item.categoryImagerUrlError = c.getInt(c.getColumnIndex(KEY_DEFAULT_CATEGORY_DOWNLOAD_URL_STATUS));
				arr.add(item);

			} while (c.moveToNext());
		}
		c.close();
		db.close();

		return arr;
	}

	/**
	 * Groups one user's businesses by category into UserCategoryItem objects, one per category id.
	 * The businesses are sorted first, so each category's list keeps BusinessData's natural order;
	 * the categories are then sorted by UserCategoryItem's natural order. Example: sorted
	 * businesses b1 in A, b2 in B and b3 in A give A holding b1 and b3, and B holding b2. The
	 * number of categories returned is not capped.
	 */
	public synchronized ArrayList<UserCategoryItem> getSevenCategoryById(String userId) {
		ArrayList<BusinessData> businesses = new ArrayList<BusinessData>();
		String selection = KEY_BUSINESS_USER_ID + " = ? ";
		String[] selectionArgs = new String[] { userId };
		SQLiteDatabase db = this.getReadableDatabase();

		// A null projection reads all columns.
		Cursor c = db.query(TABLE_BUSINESS, null, selection, selectionArgs, null,
				null, null, null);
		if (c.moveToFirst()) {
			do {
				BusinessData item = new BusinessData();

				item.businessId = c.getString(c.getColumnIndex(KEY_BUSINESS_ID));
				item.businessName = c.getString(c.getColumnIndex(KEY_BUSINESS_NAME));
				item.businessOwnerName = c.getString(c.getColumnIndex(KEY_BUSINESS_OWNER_NAME));
				item.businessCategoryId = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_ID));
				item.businessCategoryName = c.getString(c.getColumnIndex(KEY_BUSINESS_CATEGORY_NAME));
				item.businessUserId = c.getString(c.getColumnIndex(KEY_BUSINESS_USER_ID));
				item.businessUserName = c.getString(c.getColumnIndex(KEY_BUSINESS_USER_NAME));
				item.businessTelMobile = c.getString(c.getColumnIndex(KEY_BUSINESS_TEL_MOBILE));
				item.businessTelWork = c.getString(c.getColumnIndex(KEY_BUSINESS_TEL_WORK));
				item.businessAddress = c.getString(c.getColumnIndex(KEY_BUSINESS_ADDRESS));
				int q = c.getInt(c.getColumnIndex(KEY_BUSINESS_QUALITY));
				// Quality is mapped by index into ReviewQuality.values(); an out-of-range number
				// throws.
				item.quality = ReviewQuality.values()[q];

				businesses.add(item);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		Collections.sort(businesses);

		// group the user's businesses by category
		HashMap<String, UserCategoryItem> categoriesById = new HashMap<String, UserCategoryItem>();

		for (BusinessData businessData : businesses) {
			UserCategoryItem categoryItem = categoriesById.get(businessData.businessCategoryId);
			if (categoryItem == null) {
				UserCategoryItem newCategoryItem = new UserCategoryItem(businessData.businessCategoryName, businessData.businessCategoryId);
				newCategoryItem.items.add(businessData);
				categoriesById.put(businessData.businessCategoryId, newCategoryItem);
			} else {
				categoryItem.items.add(businessData);
				categoriesById.put(businessData.businessCategoryId, categoryItem);
			}
		}

		ArrayList<UserCategoryItem> arr = new ArrayList<UserCategoryItem>(categoriesById.values());
		Collections.sort(arr);

		return arr;
	}

	
	/**
	 * Stores the given number as the download status of every row with this category id and
	 * returns how many rows changed.
	 */
	public synchronized int setDefaultCategoriesImageDownloadStatus(String categotyId, int error) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_DEFAULT_CATEGORY_DOWNLOAD_URL_STATUS, error);
		int res = db.update(TABLE_DEFAULT_CATEGORIES, values, KEY_DEFAULT_CATEGORY_ID + " = ?",
				new String[] { categotyId });
		db.close();
		return res;
	}
		
		//////////////////////////// CHATS///////////////////////////////////

		public synchronized long createChatMessage(ChatMessageData item) {
			// Stores one chat row with every ChatMessageData field and returns the rowid, or -1
			// when the insert fails. No check is made for a repeated message id.
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_CHAT_CONVERSATION_ID, item.conversationId);
			values.put(KEY_CHAT_MESSAGE_ID, item.messageId);
			values.put(KEY_CHAT_OWNER_ID, item.ownerId);
			values.put(KEY_CHAT_PARTICIPATE_NAME, item.participantsName);
			values.put(KEY_CHAT_MESSAGE, item.message);
			values.put(KEY_CHAT_ATTACH_TEXT, item.messageAttach);
			values.put(KEY_CHAT_DATE, item.messageDate);
			values.put(KEY_CHAT_MY_MESSAGE, item.MyMessage);
			values.put(KEY_CHAT_UNREAD_MESSAGE, item.unread);
			values.put(KEY_CHAT_MESSAGE_TYPE, item.chatMessageType);
			values.put(KEY_CHAT_MESSAGE_BUSINESS_RANK, item.businessRank);
			values.put(KEY_CHAT_MESSAGE_BUSINESS_NAME, item.businessName);
			values.put(KEY_CHAT_MESSAGE_BUSINESS_ID, item.businessId);
			values.put(KEY_CHAT_MESSAGE_BUSINESS_CATEGORY_NAME, item.businessCategoryName);
			values.put(KEY_CHAT_MESSAGE_BUSINESS_TEL, item.businessTel);
			
			long rowId = db.insert(TABLE_CHATS, null, values);
			db.close();
			return rowId;
		}
		
		
		/**
		 * Sets a friend's conversation id and raises the unread count by one. The count is read by
		 * getUnreadBYFriendId, which opens and closes the database, and is then written back. Both
		 * methods lock the same helper and Java locks are reentrant, so no other synchronized call
		 * of this helper runs between the read and the write. Example: a stored 3 becomes 4. For
		 * an unknown friend the read gives 0 and the update matches no row, returning 0.
		 */
		public synchronized int updateFriendConversationIdAndCount(String friendId,  String conversationId) {
			int unread = getUnreadBYFriendId(friendId);
			unread++;
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(KEY_FRIENDS_CONVERSATION_ID, conversationId);
			values.put(KEY_FRIENDS_UNREAD_MESSAGE, unread);
			int res = db.update(TABLE_FRIENDS, values, KEY_FRIENDS_ID + " = ?", new String[] { friendId });
			db.close();
			return res;
		}
		
		/**
		 * Returns the first matching friend's unread count, or 0 when no row has this id.
		 */
		private synchronized int getUnreadBYFriendId(String friendId){

			int unread = 0;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("select * from " + TABLE_FRIENDS + " where " + KEY_FRIENDS_ID + " = ? ", 
					new String[] { friendId });

			if (c.moveToFirst()) {
				unread = c.getInt(c.getColumnIndex(KEY_FRIENDS_UNREAD_MESSAGE));
			}
			c.close();
			db.close();
			return unread;
		}
		
		/**
		 * With filter true, returns only state-2 friends sorted by name, and reports each with
		 * FRIENDS_STATE_ACTIVE. With filter false, returns every friend, highest state first and
		 * by name within a state, keeping each stored state.
		 */
		public synchronized List<FriendData> getFriendGroup(boolean filter) {
			ArrayList<FriendData> arr = new ArrayList<FriendData>();
			String selectQuery = "";

			if (filter){
	     	selectQuery = "SELECT  * FROM " + TABLE_FRIENDS + " where " + KEY_FRIENDS_STATE + " = 2 " + " ORDER BY " + KEY_FRIENDS_NAME + " ASC";
			}
			else
			{
			selectQuery = "SELECT  * FROM " + TABLE_FRIENDS + " ORDER BY " + KEY_FRIENDS_STATE + " DESC, " + KEY_FRIENDS_NAME + " ASC";
			}
			
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					FriendData item = new FriendData();
					item.friendId = c.getString(c.getColumnIndex(KEY_FRIENDS_ID));
					item.friendName = c.getString(c.getColumnIndex(KEY_FRIENDS_NAME));
					item.hero = c.getInt(c.getColumnIndex(KEY_FRIENDS_HERO));
					item.recommandedBusinesses = c.getInt(c.getColumnIndex(KEY_FRIENDS_RECOMMANDED));
					item.totalBusinesses = c.getInt(c.getColumnIndex(KEY_FRIENDS_TOTAL));

					item.friendPhone = c.getString(c.getColumnIndex(KEY_FRIENDS_PHONE));
					
					item.state = c.getInt(c.getColumnIndex(KEY_FRIENDS_STATE));
					item.conversationId = c.getString(c.getColumnIndex(KEY_FRIENDS_CONVERSATION_ID));
					item.unreadCount = c.getInt(c.getColumnIndex(KEY_FRIENDS_UNREAD_MESSAGE));
					// A fixed drawable is used here rather than the stored resource column.
					item.resource = R.drawable.icons_thumb_l;
					
					item.friendAvatarName = c.getString(c.getColumnIndex(KEY_FRIENDS_AVATAR_NAME));

					if (filter){
						item.state = FriendData.FRIENDS_STATE_ACTIVE;
					}
					
					arr.add(item);

				} while (c.moveToNext());
			}
			c.close();
			db.close();
			return arr;
		}
		
		/**
		 * Returns state 2 and 7 friends, each with its newest chat text and time, sorted newest
		 * conversation first. The per-friend lookups run after this cursor and the database are
		 * closed, since getLastChatMessageByFriendId opens its own. A friend with no chat rows
		 * keeps FriendData's initial lastMessage and timeMessage.
		 */
		public synchronized List<FriendData> getFriendChatGroup() {
			ArrayList<FriendData> arr = new ArrayList<FriendData>();
			String selectQuery = "";
			
			// Name order is only the starting order. Collections.sort below is stable, so friends
			// with equal message times stay in name order.
			selectQuery = "SELECT  * FROM " + TABLE_FRIENDS + " where " + KEY_FRIENDS_STATE + " = 2 OR " + KEY_FRIENDS_STATE + " = 7 " + "ORDER BY " + KEY_FRIENDS_NAME + " ASC";
			
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					FriendData item = new FriendData();
					item.friendId = c.getString(c.getColumnIndex(KEY_FRIENDS_ID));
					item.friendName = c.getString(c.getColumnIndex(KEY_FRIENDS_NAME));					
					item.state = c.getInt(c.getColumnIndex(KEY_FRIENDS_STATE));
					item.conversationId = c.getString(c.getColumnIndex(KEY_FRIENDS_CONVERSATION_ID));
					item.unreadCount = c.getInt(c.getColumnIndex(KEY_FRIENDS_UNREAD_MESSAGE));
					item.resource = R.drawable.icons_thumb_l;
					
					item.friendAvatarName = c.getString(c.getColumnIndex(KEY_FRIENDS_AVATAR_NAME));

					arr.add(item);

				} while (c.moveToNext());
			}
			c.close();
			db.close();
			
			for (FriendData friend : arr){
				LastChatMessage lastChatMessage = getLastChatMessageByFriendId(friend.friendId);
				if (lastChatMessage != null){
				friend.lastMessage = lastChatMessage.message;
				friend.timeMessage = lastChatMessage.time;
				}
			}
			
			// newest conversation first
			Collections.sort(arr, new Comparator<FriendData>() {
				@Override
				public int compare(final FriendData fd1, final FriendData fd2) {
				      // Compares the second item to the first, which gives descending order: times
				      // 200 and 100 put the 200 friend first. Long.compareTo avoids the overflow
				      // that subtracting the two longs could cause.
				      return Long.valueOf(fd2.timeMessage).compareTo(Long.valueOf(fd1.timeMessage));
				}
				});
			
 			return arr;
		}
		
		/**
		 * Counts friends with state 2; returns 0 when there are none.
		 */
		public synchronized int getActiveFriendGroupSize() {
			String selectQuery = "";

			selectQuery = "SELECT  * FROM " + TABLE_FRIENDS + " where " + KEY_FRIENDS_STATE + " = 2 ";
			
			int count = 0;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				count = c.getCount();
			}

			c.close();
			db.close();
			return count;
		}
		

		
		
		/**
		 * Returns state-1 friends sorted by name, reading the drawable id from the stored resource
		 * column.
		 */
		public synchronized List<FriendData> getVirtualFriendGroup() {
			ArrayList<FriendData> arr = new ArrayList<FriendData>();
			String selectQuery = "";
 
			selectQuery = "SELECT  * FROM " + TABLE_FRIENDS + " where " + KEY_FRIENDS_STATE + " = 1 " + " ORDER BY " + KEY_FRIENDS_NAME + " ASC";
			
			
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					FriendData item = new FriendData();
					item.friendId = c.getString(c.getColumnIndex(KEY_FRIENDS_ID));
					item.friendName = c.getString(c.getColumnIndex(KEY_FRIENDS_NAME));
					item.hero = c.getInt(c.getColumnIndex(KEY_FRIENDS_HERO));
					item.recommandedBusinesses = c.getInt(c.getColumnIndex(KEY_FRIENDS_RECOMMANDED));
					item.totalBusinesses = c.getInt(c.getColumnIndex(KEY_FRIENDS_TOTAL));
					
					
					item.friendPhone = c.getString(c.getColumnIndex(KEY_FRIENDS_PHONE));
					
					item.state = c.getInt(c.getColumnIndex(KEY_FRIENDS_STATE));
					item.conversationId = c.getString(c.getColumnIndex(KEY_FRIENDS_CONVERSATION_ID));
					item.unreadCount = c.getInt(c.getColumnIndex(KEY_FRIENDS_UNREAD_MESSAGE));
					item.resource = c.getInt(c.getColumnIndex(KEY_FRIENDS_RESOURCE));
					item.friendAvatarName = c.getString(c.getColumnIndex(KEY_FRIENDS_AVATAR_NAME));
					
					arr.add(item);

				} while (c.moveToNext());
			}
			c.close();
			db.close();
			return arr;
		}
		
		
		/**
		 * Same selection and order as getVirtualFriendGroup, returning only the ids.
		 */
		public synchronized List<String> getVirtualFriendIdGroup() {
			ArrayList<String> arr = new ArrayList<String>();
			String selectQuery = "";
 
			selectQuery = "SELECT  * FROM " + TABLE_FRIENDS + " where " + KEY_FRIENDS_STATE + " = 1 " + " ORDER BY " + KEY_FRIENDS_NAME + " ASC";
			
			
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {

					String friendId = c.getString(c.getColumnIndex(KEY_FRIENDS_ID));

					arr.add(friendId);

				} while (c.moveToNext());
			}
			c.close();
			db.close();
			return arr;
		}
		
		
		/**
		 * Before inserting, counts the businesses already stored under this friend id and writes
		 * that number into item.totalBusinesses, so the caller's object changes too. The row is
		 * inserted without checking for an existing friend with the same id; the return value is
		 * the rowid or -1.
		 */
		public synchronized long joinFriendDataByPhone(FriendData item) {

			// Runs before the writable database is opened; the count helper opens and closes the
			// database on its own.
			int total = getAllBusinessCountByOwnerId(item.friendId);
			item.totalBusinesses = total;
		
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_FRIENDS_ID, item.friendId);
			values.put(KEY_FRIENDS_NAME, item.friendName);
			values.put(KEY_FRIENDS_HERO, item.hero);
			values.put(KEY_FRIENDS_RECOMMANDED, item.recommandedBusinesses);
			values.put(KEY_FRIENDS_TOTAL, item.totalBusinesses);
	
			values.put(KEY_FRIENDS_PHONE, item.friendPhone);
			
			values.put(KEY_FRIENDS_STATE, item.state);
			
			values.put(KEY_FRIENDS_CONVERSATION_ID, item.conversationId);		
			values.put(KEY_FRIENDS_UNREAD_MESSAGE, item.unreadCount);
			values.put(KEY_FRIENDS_RESOURCE, item.resource);
			
			values.put(KEY_FRIENDS_AVATAR_NAME, item.friendAvatarName);

		
			long rowId = db.insert(TABLE_FRIENDS, null, values);
			db.close();
			return rowId;
		}
		
		/**
		 * Finds a friend whose stored phone contains the last digits of the given number and
		 * returns the full record, or null when nothing matches. Both the given and the stored
		 * numbers must be non-null, since replaceAll is called on them.
		 */
		public synchronized FriendData friendPhoneExist(String friend_phone) {
			FriendData friend = null;
			
			// Keeps only digits, so "+1 (555) 123-4567" becomes "15551234567".
			String numberOnlyCompare = friend_phone.replaceAll("[^0-9]", "");

			// compare on the last (up to) seven digits only
			int cut = Math.min(numberOnlyCompare.length(), 7);
			
			// With 11 digits, cut is 7 and the substring starts at index 4, leaving "1234567";
			// with 4 digits the whole string is kept.
			String query = numberOnlyCompare.substring(numberOnlyCompare.length() - cut);
		
			// Input with no digits returns null without querying.
			if (query.length() != 0){

				String selectQuery = "SELECT  * FROM " + TABLE_FRIENDS;
				SQLiteDatabase db = this.getReadableDatabase();
				Cursor c = db.rawQuery(selectQuery, null);
				if (c.moveToFirst()) {
					do {
						// Stored "555-123-4567" strips to "5551234567", which contains "1234567"
						// and matches. A short tail such as "1234" matches any stored number that
						// contains those digits anywhere.
						String thePhoneNumberOnly = c.getString(c.getColumnIndex(KEY_FRIENDS_PHONE)).replaceAll("[^0-9]", "");

						// The loop does not stop at a match, so when several friends match, the
						// last one in cursor order is returned.
						if (thePhoneNumberOnly.contains(query)) {
							
							friend = new FriendData();
							friend.friendId = c.getString(c.getColumnIndex(KEY_FRIENDS_ID));
							friend.friendName = c.getString(c.getColumnIndex(KEY_FRIENDS_NAME));
							friend.hero = c.getInt(c.getColumnIndex(KEY_FRIENDS_HERO));
							friend.recommandedBusinesses = c.getInt(c.getColumnIndex(KEY_FRIENDS_RECOMMANDED));
							friend.totalBusinesses = c.getInt(c.getColumnIndex(KEY_FRIENDS_TOTAL));
							
							friend.friendPhone = c.getString(c.getColumnIndex(KEY_FRIENDS_PHONE));
							
							friend.state = c.getInt(c.getColumnIndex(KEY_FRIENDS_STATE));

							friend.conversationId = c.getString(c.getColumnIndex(KEY_FRIENDS_CONVERSATION_ID));
							friend.unreadCount = c.getInt(c.getColumnIndex(KEY_FRIENDS_UNREAD_MESSAGE));
							friend.resource = c.getInt(c.getColumnIndex(KEY_FRIENDS_RESOURCE));
							
							friend.friendAvatarName = c.getString(c.getColumnIndex(KEY_FRIENDS_AVATAR_NAME));
							
						}
					} while (c.moveToNext());
				}
				c.close();
				db.close();
			}
			return friend;
		}

		/**
		 * Deletes every friend row with this id and returns the number removed.
		 */
		private synchronized int deleteFriend(String rowId) {
			SQLiteDatabase db = this.getWritableDatabase();
			int res = db.delete(TABLE_FRIENDS, KEY_FRIENDS_ID + "=?", new String[] { rowId });
			db.close();
			return res;
		}

		/**
		 * Sets the unread count to an absolute value, such as 0, rather than adding to it; returns
		 * the number of rows changed.
		 */
		public synchronized int setFriendUnreadNum(String friendId, int num) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_FRIENDS_UNREAD_MESSAGE, num);
			int res = db.update(TABLE_FRIENDS, values, KEY_FRIENDS_ID + " = ?",
					new String[] { friendId });
			db.close();
			return res;
		}
		
		/**
		 * Stores a new avatar name for the friend and returns the number of rows changed.
		 */
		public synchronized int setFriendAvatarTypeName(String friendId, String avatarName) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_FRIENDS_AVATAR_NAME, avatarName);
			int res = db.update(TABLE_FRIENDS, values, KEY_FRIENDS_ID + " = ?",
					new String[] { friendId });
			db.close();
			return res;
		}
		
		/**
		 * Returns the first friend row with this id, or null when none exists.
		 */
		public synchronized FriendData getFriendById(String friendId) {
			FriendData friendData = null;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("select * from " + TABLE_FRIENDS + " where " + KEY_FRIENDS_ID + " = ?", new String[] { friendId });
			
			if (c.moveToFirst()) {
				friendData = new FriendData();
				friendData.friendId = c.getString(c.getColumnIndex(KEY_FRIENDS_ID));
				friendData.friendName = c.getString(c.getColumnIndex(KEY_FRIENDS_NAME));
				friendData.hero = c.getInt(c.getColumnIndex(KEY_FRIENDS_HERO));
				friendData.recommandedBusinesses = c.getInt(c.getColumnIndex(KEY_FRIENDS_RECOMMANDED));
				friendData.totalBusinesses = c.getInt(c.getColumnIndex(KEY_FRIENDS_TOTAL));
				friendData.friendPhone = c.getString(c.getColumnIndex(KEY_FRIENDS_PHONE));
				friendData.state = c.getInt(c.getColumnIndex(KEY_FRIENDS_STATE));
				friendData.conversationId = c.getString(c.getColumnIndex(KEY_FRIENDS_CONVERSATION_ID));
				friendData.unreadCount = c.getInt(c.getColumnIndex(KEY_FRIENDS_UNREAD_MESSAGE));
				friendData.resource = c.getInt(c.getColumnIndex(KEY_FRIENDS_RESOURCE));
				friendData.friendAvatarName = c.getString(c.getColumnIndex(KEY_FRIENDS_AVATAR_NAME));
	        }
			c.close();
			db.close();
		
			return friendData;
		}
		
		
		
		/**
		 * Sums the unread counts of state 2 and 7 friends: counts of 2 and 3 give 5, and no rows
		 * give 0. The ORDER BY does not change the total.
		 */
		public synchronized int getFriendUnreadChatCount() {
			String selectQuery = "SELECT  * FROM " + TABLE_FRIENDS + " where " + KEY_FRIENDS_STATE + " = 2 " +
					" OR " + KEY_FRIENDS_STATE + " = 7 ORDER BY " + KEY_FRIENDS_NAME + " ASC";

			int count = 0;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do{
					count += c.getInt(c.getColumnIndex(KEY_FRIENDS_UNREAD_MESSAGE));
				}while (c.moveToNext());
			}
			c.close();
			db.close();
			return count;
		}

		/**
		 * States 2 and 7: the friends and the support user that the chat group shows.
		 */
		public synchronized List<FriendData> getCurrentChatDataFriendsId() {
			ArrayList<FriendData> arr = new ArrayList<FriendData>();
			// Fills only the id, conversation id and unread count, with no ordering.
			String selectQuery = "SELECT  * FROM " + TABLE_FRIENDS + " where " + KEY_FRIENDS_STATE + " in (2, 7)";

			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					FriendData item = new FriendData();
					item.friendId = c.getString(c.getColumnIndex(KEY_FRIENDS_ID));
					item.conversationId = c.getString(c.getColumnIndex(KEY_FRIENDS_CONVERSATION_ID));
					item.unreadCount = c.getInt(c.getColumnIndex(KEY_FRIENDS_UNREAD_MESSAGE));
					arr.add(item);

				} while (c.moveToNext());
			}
			c.close();
			db.close();
			return arr;
		}

		/**
		 * Changes only the conversation id; the unread count stays as stored.
		 */
		public synchronized int updateFriendConversationId(String friendId,  String conversationId) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(KEY_FRIENDS_CONVERSATION_ID, conversationId);
			int res = db.update(TABLE_FRIENDS, values, KEY_FRIENDS_ID + " = ?", new String[] { friendId });
			db.close();
			
			return res;
		}
		
		/**
		 * Returns every chat row stored under this friend id, sorted by ChatMessageData's natural
		 * order.
		 */
		public synchronized ArrayList<ChatMessageData> getAllChatMessageByFriendId(String friendId) {

			ArrayList<ChatMessageData> arr = new ArrayList<ChatMessageData>();
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("select * from " + TABLE_CHATS + " where " + KEY_CHAT_OWNER_ID + " = ?", 
					new String[] { friendId });
			if (c.moveToFirst()) {
				do {
					// The type given to the constructor is replaced by the stored
					// KEY_CHAT_MESSAGE_TYPE below.
					ChatMessageData item = new ChatMessageData(ChatMessageData.CHAT_MASSAGE_TYPE_MESSAGE, true);
					item.conversationId = c.getString(c.getColumnIndex(KEY_CHAT_CONVERSATION_ID));

					item.messageId = c.getString(c.getColumnIndex(KEY_CHAT_MESSAGE_ID));
					item.ownerId = c.getString(c.getColumnIndex(KEY_CHAT_OWNER_ID));
					item.participantsName = c.getString(c.getColumnIndex(KEY_CHAT_PARTICIPATE_NAME));
					item.message = c.getString(c.getColumnIndex(KEY_CHAT_MESSAGE));

					item.messageAttach = c.getString(c.getColumnIndex(KEY_CHAT_ATTACH_TEXT));
					item.messageDate = c.getLong(c.getColumnIndex(KEY_CHAT_DATE));
					item.MyMessage = c.getInt(c.getColumnIndex(KEY_CHAT_MY_MESSAGE));
					item.unread = c.getInt(c.getColumnIndex(KEY_CHAT_UNREAD_MESSAGE));

					item.chatMessageType = c.getInt(c.getColumnIndex(KEY_CHAT_MESSAGE_TYPE));
					item.businessRank= c.getInt(c.getColumnIndex(KEY_CHAT_MESSAGE_BUSINESS_RANK));
					item.businessName = c.getString(c.getColumnIndex(KEY_CHAT_MESSAGE_BUSINESS_NAME));
					item.businessCategoryName = c.getString(c.getColumnIndex(KEY_CHAT_MESSAGE_BUSINESS_CATEGORY_NAME));
					item.businessId = c.getString(c.getColumnIndex(KEY_CHAT_MESSAGE_BUSINESS_ID));
					item.businessTel = c.getString(c.getColumnIndex(KEY_CHAT_MESSAGE_BUSINESS_TEL));

					arr.add(item);

				} while (c.moveToNext());
			}
			c.close();
			db.close();
			Collections.sort(arr);
			return arr;
		}
		
		/**
		 * Inner class that carries the text and time of a friend's newest chat row from
		 * getLastChatMessageByFriendId to getFriendChatGroup.
		 */
		class LastChatMessage{
			String message;
			long time;
			
			public LastChatMessage(String msg, long time){
				message = msg;
				this.time = time;
			}
		}
		
		/**
		 * Orders the friend's chats by date, descending, and reads only the first row: for dates
		 * 100 and 200 it returns the 200 row. Returns null when the friend has no chat rows.
		 */
		private synchronized LastChatMessage getLastChatMessageByFriendId(String friendId) {

			LastChatMessage lastMessage = null;

			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("select * from " + TABLE_CHATS + " where " + KEY_CHAT_OWNER_ID + " = ?  ORDER BY " + KEY_CHAT_DATE + " DESC " , 
					new String[] { friendId });
			if (c.moveToFirst()) {
				String msg = c.getString(c.getColumnIndex(KEY_CHAT_MESSAGE));
				long time = c.getLong(c.getColumnIndex(KEY_CHAT_DATE));
				lastMessage = new LastChatMessage(msg, time);
			}
			c.close();
			db.close();
			return lastMessage;
		}
		
		/**
		 * Returns "" when no friend row has this id, and otherwise the stored avatar name, which
		 * is null when the column holds NULL. getAllUnreadNotification checks for null before
		 * assigning; the search builders assign the result directly.
		 */
		private synchronized String getFriendAvatarNameId(String friendId) {

			String avatarName = "";
			
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor c = db.rawQuery("select * from " + TABLE_FRIENDS + " where " + KEY_FRIENDS_ID + " = ?  ", 
					new String[] { friendId });
			if (c.moveToFirst()) {
				avatarName = c.getString(c.getColumnIndex(KEY_FRIENDS_AVATAR_NAME));
			}
			c.close();
			db.close();
			return avatarName;
		}
	
	
	/*
	 * get datetime
	 */
	private long getDateTime() {
		// Current time in milliseconds since the epoch; createMessage stores it as the message's
		// feed time. This method is not synchronized and touches no shared state.
		Date date = new Date();
		return date.getTime();
	}

	
}
