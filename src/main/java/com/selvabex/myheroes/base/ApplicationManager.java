/*
 * Keeps one shared object that sits between the app's screens, the local database, the server and
 * push notifications. Server JSON for businesses, categories, keywords and friends is parsed into
 * model objects and written through the DatabaseHelper created in the constructor; most other
 * public methods pass their arguments straight to that helper. A user-data request hands its
 * response to HandleUserDataResponse together with this object's Handler, and bundles posted back
 * to that Handler go to notificationHandle. notificationHandle then sends each push item to a
 * local broadcast, to MainActivity, or to the system notification bar, depending on its type and
 * on whether the app is running. Phone-book lists are cached in memory by praeperBookContact, and
 * friend avatar names draw on a rotating pool of colour names.
 */
package com.selvabex.myheroes.base;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvabex.myheroes.HeroesApp;
import com.selvabex.myheroes.MainActivity;
import com.selvabex.myheroes.R;
import com.selvabex.myheroes.database.BaseContactItem;
import com.selvabex.myheroes.database.BusinessData;
import com.selvabex.myheroes.database.CategoryData;
import com.selvabex.myheroes.database.ChatMessageData;
import com.selvabex.myheroes.database.DatabaseHelper;
import com.selvabex.myheroes.database.DefaultCategoryData;
import com.selvabex.myheroes.database.FriendData;
import com.selvabex.myheroes.database.FriendJoinGroupItem;
import com.selvabex.myheroes.database.FriendRateGroupItem;
import com.selvabex.myheroes.database.KeywordData;
import com.selvabex.myheroes.database.OrganizeBusinessItem;
import com.selvabex.myheroes.database.SearchChildItem;
import com.selvabex.myheroes.database.SearchGroupItem;
import com.selvabex.myheroes.database.SmsContactItem;
import com.selvabex.myheroes.database.UserCategoryItem;
import com.selvabex.myheroes.database.UserContactsData;
import com.selvabex.myheroes.gcm.PushItem;
import com.selvabex.myheroes.network.AuthenticationJSONObjectRequest;
import com.selvabex.myheroes.network.CustomVolleyRequestQueue;
import com.selvabex.myheroes.network.WebServicesHelperBase;
import com.selvabex.myheroes.tasks.HandleUserDataResponse;
import com.selvabex.myheroes.tasks.SendServerUserSmsDataTask;
import com.selvabex.myheroes.util.CommonUtilities;
import com.selvabex.myheroes.util.ReviewQuality;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtained only through instance(); the private constructor reads resources through
 * HeroesApp.get(), so the application object must exist before the first call.
 */
public class ApplicationManager {
	private static final String TAG = "ApplicationManager";
	private static final String REQUEST_TAG = "ApplicationManager";

	public static final String SUPPORT_USER_ID = "00000000-0000-0000-0000-000000000000";
	public static final String SUPPORT_USER_NAME = "My Heroes support";
	public static final String SUPPORT_SURVEY = "thanks for checking My Heroes app..";

	private static ApplicationManager sInstance = null;
	/**
	 * Only toggled by initializeApplication and clearInitialized; nothing else is set up when it
	 * becomes true.
	 */
	private boolean mInitialized = false;
	private DatabaseHelper mMainDb;
	
    /**
     * Pool of colour names from R.array.user_color; getAvailableColorResource takes them from the
     * front and refills the list once it is empty.
     */
    private ArrayList<String> mAvailableColorResourceArr;
	/**
	 * These four caches stay null until praeperBookContact has run, and the getters hand back
	 * these same list objects.
	 */
	private ArrayList<FriendData> mBookFriendContacts;

	private ArrayList<BaseContactItem> mBookMixContacts;
	private ArrayList<BaseContactItem> mBookKeywordContacts;
	private ArrayList<BaseContactItem> mBookBaseContacts;

	private ApplicationManager() {
		Log.d("", "");
		mMainDb = new DatabaseHelper(HeroesApp.get());
		List<String> userColors = Arrays.asList(HeroesApp.get().getResources().getStringArray(R.array.user_color));
		mAvailableColorResourceArr = new ArrayList<String>(userColors);
	}

	/**
	 * Lazy and synchronized, so concurrent first calls still build a single instance and a single
	 * DatabaseHelper.
	 */
	public static synchronized ApplicationManager instance() {
		if (sInstance == null) {
			sInstance = new ApplicationManager();
		}

		return sInstance;
	}

	/**
	 * Idempotent: only sets the flag the first time, and does no other work.
	 */
	public synchronized void initializeApplication() {
		if (!mInitialized) {

			mInitialized = true;
		}
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	/**
	 * Not synchronized, unlike initializeApplication.
	 */
	public void clearInitialized() {
		mInitialized = false;
	}

    // Phone Book
    public synchronized void praeperBookContact(Context context) {
        // Replaces all four cached lists with those from the UserContactsData saved under the name
        // "UserContactsData", so any earlier edits to the caches are discarded.
        UserContactsData userContactsData = null;

        userContactsData = UserContactsData.load(context, "UserContactsData");

        mBookFriendContacts = userContactsData.getFriendDataArr();
        mBookMixContacts = userContactsData.getMixContactItemArr();
        mBookKeywordContacts = userContactsData.getKeywordsContactItemArr();
        mBookBaseContacts = userContactsData.getBaseContactItemArr();

    }

    public synchronized ArrayList<BaseContactItem> getBookKeywordContact() {
        return mBookKeywordContacts;
    }

    public synchronized ArrayList<FriendData> getBookFriendContact() {
        return mBookFriendContacts;
    }

    public synchronized ArrayList<BaseContactItem> getBookMixContact() {
        return mBookMixContacts;
    }

    public synchronized ArrayList<BaseContactItem> getBookBaseContact() {
        return mBookBaseContacts;
    }

    /**
     * Wraps the removal so that any exception, for example a null name list, is swallowed and the
     * caller sees no error.
     */
    public synchronized void updateVirtualContact(Context context, ArrayList<String> name) {
        try {
            updateVirtualFriendContact(context, name);
        } catch (Exception e) {

        }
    }

    /**
     * In each of the four cached lists, only the first entry whose name appears in nameArr is
     * removed before the scan stops. With names {"Ann","Bob"} and a friend list [Ann, Bob], only
     * Ann is removed from that list.
     */
    private synchronized void updateVirtualFriendContact(Context context, ArrayList<String> nameArr) {
        if (mBookFriendContacts != null) {
            for (int i = 0; i < mBookFriendContacts.size(); i++) {
                FriendData friendData = mBookFriendContacts.get(i);
                if (nameArr.contains(friendData.friendName)) {
                    mBookFriendContacts.remove(i);
                    break;
                }
            }
        }

        if (mBookMixContacts != null) {
            for (int i = 0; i < mBookMixContacts.size(); i++) {
                BaseContactItem baseContactItem = mBookMixContacts.get(i);
                if (nameArr.contains(baseContactItem.name)) {
                    mBookMixContacts.remove(i);
                    break;
                }
            }
        }

        if (mBookKeywordContacts != null) {
            for (int i = 0; i < mBookKeywordContacts.size(); i++) {
                BaseContactItem baseContactItem = mBookKeywordContacts.get(i);
                if (nameArr.contains(baseContactItem.name)) {
                    mBookKeywordContacts.remove(i);
                    break;
                }
            }
        }

        if (mBookBaseContacts != null) {
            for (int i = 0; i < mBookBaseContacts.size(); i++) {
                BaseContactItem baseContactItem = mBookBaseContacts.get(i);
                if (nameArr.contains(baseContactItem.name)) {
                    mBookBaseContacts.remove(i);
                    break;
                }
            }
        }

        // A fresh UserContactsData is saved holding only the friend and base lists; the mix and
        // keyword lists are changed in memory but not passed to it.
        UserContactsData userContactsData = new UserContactsData();
        userContactsData.setFriendData(mBookFriendContacts);
        userContactsData.setBaseContactItem(mBookBaseContacts);
        userContactsData.save(context);
    }

	/////////////////////DB access
	public long addBusinessToDb(BusinessData item, boolean checkUpdate) {
		// Like most methods below, this passes its arguments to the DatabaseHelper unchanged and
		// returns its result; checkUpdate is forwarded as given.
		return mMainDb.addBusiness(item, checkUpdate);
	}

	public int getAllMyBusinessCount() {
		return mMainDb.getAllMyBusinessCount();
	}

	public int getAllFriendBusinessCount(String friend_id) {
		return mMainDb.getAllFriendBusinessCount(friend_id);
	}

	public ArrayList<OrganizeBusinessItem> getAllRecommendedBusiness() {
		return mMainDb.getAllRecommendedBusiness();
	}

	public long addBusinessTransaction(ArrayList<BusinessData> items) {
		return mMainDb.addBusinessTransaction(items);
	}

	public int setBusinessQualityById(String business_id, ReviewQuality quality, String user_id) {
		return mMainDb.setBusinessQualityById(business_id, quality, user_id);
	}

	public ArrayList<BusinessData> getAllUserBusinessQuality(String userId) {
		return mMainDb.getAllUserBusinessQuality(userId);
	}

	public ArrayList<SearchGroupItem> getBusinessByCategoryIdForSearch(String categoryId, String columns[]) {
		return mMainDb.getBusinessByCategoryIdForSearch(categoryId, columns);
	}

	public ArrayList<SearchChildItem> getBusinessByBusinessId(String businessId, String columns[]) {
		return mMainDb.getBusinessByBusinessId(businessId, columns);
	}

	public ArrayList<FriendRateGroupItem> getListBusinessByCategoryListId(String userId, ArrayList<String> listdata, String[] columns) {
		return mMainDb.getListBusinessByCategoryListId(userId, listdata, columns);
	}

	public ArrayList<FriendRateGroupItem> getFriendBusinessByUserId(String userId, String[] columns) {
		return mMainDb.getFriendBusinessByUserId(userId, columns);
	}

	public ArrayList<FriendJoinGroupItem> getListBusinessByCategoriesListId(String userId, ArrayList<String> listdata, String[] columns) {
		return mMainDb.getListBusinessByCategoriesListId(userId, listdata, columns);
	}

	public ArrayList<FriendRateGroupItem> getListBusinessByBusinessesListId(String userId, ArrayList<String> listdata, String[] columns) {
		return mMainDb.getListBusinessByBusinessesListId(userId, listdata, columns);
	}

	public BusinessData getBusinessById(String business_id, String userID) {
		return mMainDb.getBusinessById(business_id, userID);

	}

	public ArrayList<FriendJoinGroupItem> getFriendCategoryByUserId(String userId, String[] columns) {
		return mMainDb.getFriendCategoryByUserId(userId, columns);
	}

	public ArrayList<BusinessData> getAllMyBusiness() {
		return mMainDb.getAllMyBusiness();
	}

	private long createDbCategory(CategoryData item) {
		return mMainDb.createCategory(item);
	}

	public long createDefaultCategory(DefaultCategoryData item) {
		return mMainDb.createDefaultCategory(item);
	}

	public ArrayList<DefaultCategoryData> getAllDefaultCategories() {
		return mMainDb.getAllDefaultCategories();
	}

	public ArrayList<UserCategoryItem> getSevenCategoryById(String userId) {
		return mMainDb.getSevenCategoryById(userId);
	}

	public int setDefaultCategoriesImageDownloadStatus(String categotyId, int error) {
		return mMainDb.setDefaultCategoriesImageDownloadStatus(categotyId, error);
	}

	public long createChatMessage(ChatMessageData item) {
		return mMainDb.createChatMessage(item);
	}

	public int updateFriendConversationIdAndCount(String friendId, String conversationId) {
		return mMainDb.updateFriendConversationIdAndCount(friendId, conversationId);
	}

	/**
	 * The clear methods are synchronized on this object, so two of them never run against the
	 * helper at the same time through this class.
	 */
	public synchronized void clearUserDatabase() {
		mMainDb.clearUserDatabase();
	}

	public synchronized void clearGroupDatabase() {
		mMainDb.clearGroupDatabase();
	}

	public synchronized void clearKeyeordsDatabase() {
		mMainDb.clearKeyeordsDatabase();
	}

	public synchronized void clearDefaultCategoriesDatabase() {
		mMainDb.clearDefaultCategoriesDatabase();
	}

	public int setFriendUnreadNum(String friendId, int num) {
		return mMainDb.setFriendUnreadNum(friendId, num);
	}

	public int setFriendAvatarTypeName(String friendId, String avatarName) {
		return mMainDb.setFriendAvatarTypeName(friendId, avatarName);
	}

	public List<FriendData> getVirtualFriendGroup() {
		return mMainDb.getVirtualFriendGroup();
	}

	public List<String> getVirtualFriendIdGroup() {
		return mMainDb.getVirtualFriendIdGroup();
	}

	public long joinFriendDataByPhone(FriendData item) {
		return mMainDb.joinFriendDataByPhone(item);
	}

	public int getActiveFriendGroupSize() {
		return mMainDb.getActiveFriendGroupSize();
	}

	public List<FriendData> getFriendGroup(boolean filter) {
		return mMainDb.getFriendGroup(filter);
	}

	public List<FriendData> getFriendChatGroup() {
		return mMainDb.getFriendChatGroup();
	}

	public FriendData getFriendById(String friendId) {
		return mMainDb.getFriendById(friendId);
	}

	public int getFriendUnreadChatCount() {
		return mMainDb.getFriendUnreadChatCount();
	}

	public ArrayList<PushItem> getAllUnreadNotification() {
		return mMainDb.getAllUnreadNotification();
	}
	
	public long createMessage(PushItem item, int unread) {
		// The unread flag is written onto the caller's PushItem before storing, so the caller's
		// object is changed too; notificationHandle passes 0 for items seen while the app runs and
		// 1 otherwise.
		item.messageUnread = unread;
		return mMainDb.createMessage(item);
	}
	
	public long updateMessageUnread(String messageId, int unread) {
		return mMainDb.updateMessageUnread(messageId, unread);
	}
	
	public int getAllUnreadMessagesCount() {
		return mMainDb.getAllUnreadMessagesCount();
	}

	public List<FriendData> getCurrentChatDataFriendsId() {
		return mMainDb.getCurrentChatDataFriendsId();
	}
	
	public int updateFriendConversationId(String friendId, String conversationId) {
		return mMainDb.updateFriendConversationId(friendId, conversationId);
	}

	public ArrayList<ChatMessageData> getAllChatMessageByFriendId(String friendId) {
		return mMainDb.getAllChatMessageByFriendId(friendId);
	}

	public long addKeywordsTransaction(ArrayList<KeywordData> items) {
		return mMainDb.addKeywordsTransaction(items);
	}

	public MergeCursor getSuggestionsKeyword(String query, String[] columns) {
		return mMainDb.getSuggestionsKeyword(query, columns);
	}
	
	// Main data
	
	public void getJsonData(Bundle bundle, boolean formNotification) {
		// The query string is fixed, so every call asks the server with isFirstTime=false; the
		// bundle is carried through to HandleUserDataResponse so it can come back to the handler
		// below.
		String serviceName = WebServicesHelperBase.GET_MY_DATA_SECURE;
		String params = "?isFirstTime=false";
		serviceName = serviceName + params;
		// Volley delivers both callbacks on the main thread; errors are only logged, so a failed
		// request produces no notification handling at all.
		AuthenticationJSONObjectRequest jsObjRequest = new AuthenticationJSONObjectRequest(Request.Method.GET, serviceName, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonResponse) {
				new HandleUserDataResponse(handler, bundle, false)
						.execute(jsonResponse);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyErroe) {
				Log.d("", "");
			}
		});

		// The shared tag lets requests from this class be cancelled together through the queue's
		// cancelAll(tag).
		jsObjRequest.setTag(REQUEST_TAG);
		CustomVolleyRequestQueue.getInstance().getRequestQueue().add(jsObjRequest);
	}

	/**
	 * Created when the singleton is built, so it is bound to the Looper of the thread that first
	 * called instance(). It expects msg.obj to be a Bundle; any other object makes the cast throw,
	 * and the exception is swallowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.obj != null) {
					Bundle bundle = (Bundle) msg.obj;
					if (bundle != null)	{
						notificationHandle(bundle);
					}
				}
			} catch (Exception ex) {
			}
		}
	};

	/**
	 * Wraps the push item in a bundle under the key "pushItem", the key notificationHandle reads,
	 * so it is handled once fresh user data has been fetched.
	 */
	public void setGroupInfo(PushItem item) {
		try {
			Bundle bundle = new Bundle();
			bundle.putParcelable("pushItem", item);
			getJsonData(bundle, true);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds the user's businesses, categories and friends from one server payload. When
	 * firstUse is false, the user's current business ranks are read first because
	 * clearUserDatabase erases them, and they are written back after the new rows exist. A single
	 * try covers everything, so a bad field stops the rest of the load after the tables have
	 * already been cleared.
	 */
	public void LoadJsonUserData(JSONObject userData, boolean firstUse) {
		ArrayList<OrganizeBusinessItem> rankBusinessArr = null;
		try {
			if (!firstUse) {
				rankBusinessArr = ApplicationManager.instance().getAllRecommendedBusiness();
			}
			
			ApplicationManager.instance().clearUserDatabase();
			
			ArrayList<BusinessData> bdArr = new ArrayList<BusinessData>();
			ArrayList<BusinessData> bdFriendArr = new ArrayList<BusinessData>();
			ArrayList<BusinessData> bdUnshareFriendArr = new ArrayList<BusinessData>();

			JSONArray catsArry = userData.getJSONArray("Cats");
			BusinessData bd;
			String categoryId;
			String name;
			int count;
			JSONObject jo_cats;
			for (int i = 0; i < catsArry.length(); i++) {
				jo_cats = catsArry.getJSONObject(i);
				JSONObject category = jo_cats.getJSONObject("Category");
				categoryId = category.getString("CategoryId");
				// Categories with an empty id are skipped entirely, together with their
				// businesses.
				if (categoryId.length() > 0) {
					name = category.getString("Name");
					count = category.getInt("Count");
					CategoryData categoryItem = new CategoryData(categoryId, name);
					categoryItem.available = count;

                    int userCount = 0;
					//-----------Strings------------
					String userId = HeroesPreferenceHelper.instance().getUserId();
					String userName = "My contacts";
					//----------user businesses------
					JSONObject jsonBusiness;
					
					JSONArray userBusinesses = jo_cats.getJSONArray("UserBusinesses");
					int length = userBusinesses.length();
					for (int j = 0; j < userBusinesses.length(); j++) {
						jsonBusiness = userBusinesses.getJSONObject(j);
						bd = GetBusinessFromJson(jsonBusiness);
						if (bd != null) {
                            bd.businessUserId = userId;
                            bd.businessUserName = userName;
                            bd.businessSourceName = bd.businessUserName;

                            // On first use the server rank is discarded and every own business
                            // starts unrated.
                            if (firstUse) {
                                bd.quality = ReviewQuality.NON;
                            }
                            bdArr.add(bd);
                            userCount++;
                        }
					}

					// Each category's own businesses are written in one transaction; clearing the
					// list afterwards keeps the next category from re-inserting them.
					addBusinessTransaction(bdArr);
					bdArr.clear();
					int friendCount = 0;
					
					//----------friend businesses------
					JSONArray friendBusinesses = jo_cats.getJSONArray("TotalFriendBusiness");
					for (int k = 0; k < friendBusinesses.length(); k++) {
						jsonBusiness = friendBusinesses.getJSONObject(k);
						bd = GetBusinessFromJson(jsonBusiness);
						if (bd != null) {
							bd.businessSourceName = bd.businessUserName;
							
							// Friend businesses are inserted one at a time with checkUpdate true;
							// a return of -1 is not counted.
							long trId = addBusinessToDb(bd, true);
							if (trId > -1) {
								friendCount++;
							}
						}
					}
					
					bdUnshareFriendArr.clear();
					
					// The category row is created after its businesses, with available set to the
					// server's Count.
					createDbCategory(categoryItem);
				}
			}

			// The saved rank index picks the enum constant by position; for example, a
			// businessRank of 2 becomes ReviewQuality.values()[2]. An out-of-range rank throws and
			// is caught by the outer handler.
			if (!firstUse && rankBusinessArr != null) {
				String user_id = HeroesPreferenceHelper.instance().getUserId();
				for (OrganizeBusinessItem item : rankBusinessArr) {
					ApplicationManager.instance().setBusinessQualityById(item.businessId, ReviewQuality.values()[item.businessRank], user_id);
				}
			}
			
			// Friends are rebuilt last, from the group's Users array plus the UsersAvatars list
			// used to choose each friend's avatar.
			JSONArray avatars = userData.getJSONArray("UsersAvatars");
			
			JSONObject group =userData.getJSONObject("Group");
			JSONArray users = group.getJSONArray("Users");
			addUserFriendsFromJson(users, avatars);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Replaces the keyword table with one transaction. Each keyword is stored once per non-empty
	 * label, the English label and the localized Label, and each label is also stored as a keyword
	 * of itself. For example, an entry with two keywords and both labels present gives 3 + 3 = 6
	 * rows.
	 */
	public void LoadJsonKeywordData(JSONArray jsonKeywords) {
		ApplicationManager.instance().clearKeyeordsDatabase();
		String catId;
		String catLabel;
		String catEngLabel;
		String keyName;
		
		ArrayList<KeywordData> keywordArr = new ArrayList<KeywordData>();
		JSONObject jo_keyord;
		for (int i=0; i < jsonKeywords.length(); i++) {
			// A JSONException skips only the rest of the current entry; rows already added from
			// that entry stay in the batch.
			try {
				jo_keyord = jsonKeywords.getJSONObject(i);
				catId = jo_keyord.getString("CatId");
				catEngLabel = jo_keyord.getString("EnglishLabel");
				catLabel = jo_keyord.getString("Label");
				
				if (catEngLabel != null && !catEngLabel.isEmpty()) {
					JSONArray keywords = jo_keyord.getJSONArray("Keywords");
					for (int k = 0; k < keywords.length(); k++) {
						keyName = keywords.getString(k);
						keywordArr.add(new KeywordData(keyName, catId, catEngLabel));
					}
					
					keywordArr.add(new KeywordData(catEngLabel, catId, catEngLabel));
				}
				
				if (catLabel != null && !catLabel.isEmpty()) {
					JSONArray keywords = jo_keyord.getJSONArray("Keywords");
					for (int k = 0; k < keywords.length(); k++) {
						keyName = keywords.getString(k);
						keywordArr.add(new KeywordData(keyName, catId, catLabel));
					}
					
					keywordArr.add(new KeywordData(catLabel, catId, catLabel));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		ApplicationManager.instance().addKeywordsTransaction(keywordArr);
		keywordArr.clear();
	}
	
	/**
	 * Same parsing as LoadJsonDefaultCategoriesData, but it takes the array directly and does not
	 * prefetch images.
	 */
	public void LoadJsonDefaultCategoriesDataTest(JSONArray categoriesData) {
		try {
			String catName;
			String catKeyword;
			String catId;
			String catImgUrl;

			JSONObject jo_inside;
			ApplicationManager.instance().clearDefaultCategoriesDatabase();

			for (int i=0; i < categoriesData.length(); i++) {
				jo_inside = categoriesData.getJSONObject(i);

				try {
					catName = jo_inside.getString("Label");

					// Label falls back to EnglishLabel when it is empty or the literal text "null"
					// in any case; entries that are still "null" are skipped.
					if (catName.toLowerCase().length() == 0 || catName.toLowerCase().equals("null")) {
						catName = jo_inside.getString("EnglishLabel");
					}

					if (!catName.toLowerCase().equals("null")) {
						catId = jo_inside.getString("CatId");
						catKeyword = "";
						catImgUrl = jo_inside.getString("Url");

						// The position is i + 1, so stored order is 1-based and follows the server
						// array; a skipped entry leaves a gap in the numbering.
						DefaultCategoryData dcd = new DefaultCategoryData(catId, catName, catKeyword, i+1, catImgUrl);
						ApplicationManager.instance().createDefaultCategory(dcd);
					}
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the Result array from the response, clears the default-category table and recreates
	 * it; any failure on a single entry is swallowed and that entry is skipped.
	 */
	public void LoadJsonDefaultCategoriesData(JSONObject jsonData) {
		try {
			JSONArray categoriesData = jsonData.getJSONArray("Result");

			String catName;
			String catKeyword;
			String catId;
			String catImgUrl;

			JSONObject jo_inside;
            ApplicationManager.instance().clearDefaultCategoriesDatabase();

			for (int i=0; i < categoriesData.length(); i++) {
				jo_inside = categoriesData.getJSONObject(i);

				try {
				    catName = jo_inside.getString("Label");

					if (catName.toLowerCase().length() == 0 || catName.toLowerCase().equals("null")) {
                        catName = jo_inside.getString("EnglishLabel");
                    }

					if (!catName.toLowerCase().equals("null")) {
                        catId = jo_inside.getString("CatId");
                        catKeyword = "";
                        catImgUrl = jo_inside.getString("Url");

						DefaultCategoryData dcd = new DefaultCategoryData(catId, catName, catKeyword, i+1, catImgUrl);
                        ApplicationManager.instance().createDefaultCategory(dcd);

						// fetch() only warms Picasso's cache with the category image so later
						// display is fast; it loads nothing into a view.
						Picasso.with(HeroesApp.get()).load(catImgUrl).fetch();
                    }
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Rebuilds the friend group. Virtual friends and the current chat state are read before
	 * clearGroupDatabase wipes them, every server user is inserted as an active friend, and then
	 * the chat state and virtual friends are restored.
	 */
	private void addUserFriendsFromJson(JSONArray jArry, JSONArray jAvatars) {

        List<FriendData> virtualFriend = ApplicationManager.instance().getVirtualFriendGroup();
        List<FriendData> conversationFriendsId = ApplicationManager.instance().getCurrentChatDataFriendsId();

        ApplicationManager.instance().clearGroupDatabase();

		// Maps UserId to AvatarType; if one avatar entry fails to parse, the remaining entries are
		// skipped and those friends fall back to type 1.
		HashMap<String, Integer> listAvatars = new HashMap<String, Integer>();

		try {
			for (int i=0; i < jAvatars.length(); i++) {
				JSONObject jo_inside = jAvatars.getJSONObject(i);

				String friendId = jo_inside.getString("UserId");
				
				int friendAvatarType = jo_inside.getInt("AvatarType");
				listAvatars.put(friendId, friendAvatarType);
			}
		} catch (Exception ex) {}

		for (int i=0; i < jArry.length(); i++) {

			// A malformed user entry is skipped without stopping the loop.
			try {
				JSONObject jo_inside = jArry.getJSONObject(i);
				String friendName = jo_inside.getString("Name");
				String friendPhone = jo_inside.getString("PhoneNumber");
				String friendId = jo_inside.getString("UserId");
				int hero = jo_inside.getInt("Rank");
				int mumRecommended = jo_inside.getInt("NumRecommended");


					FriendData fd = new FriendData(friendId, friendName, friendPhone, hero);
					fd.state = FriendData.FRIENDS_STATE_ACTIVE;
					fd.recommandedBusinesses = mumRecommended;
					fd.resource = R.drawable.icons_thumb_l;
					// A missing or zero avatar type becomes 1. Each call to
					// getUserAvatarResourceString uses up the next colour, so friends get
					// different colours until the pool wraps.
					Integer avType = listAvatars.get(fd.friendId);
					if (avType == null || avType.intValue() == 0) {
						avType = 1;
					}
					fd.friendAvatarName = ApplicationManager.instance().getUserAvatarResourceString(avType);
					long joinGraphId = ApplicationManager.instance().joinFriendDataByPhone(fd);


			} catch (Exception ex) {
			}
		}

		// clearGroupDatabase removed the support user too, so it is added again before its chat state is put back.
		addSupportUser();

		// Puts back each saved conversation id and unread count, matching by friend id, onto the
		// freshly inserted rows.
		for (int i=0; i < conversationFriendsId.size(); i++) {
            FriendData fd = conversationFriendsId.get(i);

            ApplicationManager.instance().updateFriendConversationId(fd.friendId, fd.conversationId);
            ApplicationManager.instance().setFriendUnreadNum(fd.friendId, fd.unreadCount);
        }

        // At most the first seven saved virtual friends are inserted again; any beyond index 6 are
        // not.
        for (int i=0; i < virtualFriend.size() && i < 7; i++) {
            FriendData fd = virtualFriend.get(i);
            long joinGraphId = ApplicationManager.instance().joinFriendDataByPhone(fd);
        }
	}
	
	/**
	 * Returns null if any required field is missing, because org.json getString and getInt throw
	 * on absent keys, or if rank is outside ReviewQuality's range; callers skip null results.
	 */
	private BusinessData GetBusinessFromJson(JSONObject jsonBusiness) {
		
		BusinessData item = new BusinessData();
		try {
			JSONObject basicInfo = jsonBusiness.getJSONObject("basic_info");
			item.businessId = basicInfo.getString("business_ID");
			item.businessOwnerName = basicInfo.getString("name");
			item.businessName = basicInfo.getString("business_name");
			item.businessCategoryId = basicInfo.getString("category_ID");
			item.businessCategoryName = basicInfo.getString("category_name");
			item.businessCategoryDescription = basicInfo.getString("description");
			item.businessUserId = basicInfo.getString("userId");
			item.businessUserName = basicInfo.getString("username");
			int qu = basicInfo.getInt("rank");
			item.quality = ReviewQuality.values()[qu];
			
			JSONObject details = jsonBusiness.getJSONObject("details");
			item.facebookPage = details.getString("facebook_business_page");
			item.businessWebsite = details.getString("website");
			item.businessAddress = details.getString("address_city_country");
			item.businessFax = details.getString("fax");
			item.businessEmail = details.getString("email");
			item.businessTelMobile = details.getString("tel_mobile");
			item.businessTelWork =  details.getString("tel_work");
		} catch (Exception e) {
			item = null;
		}

		return item;
	}

	/**
	 * Returns true only when it had to insert the support friend; an existing row is left
	 * untouched and the result is false.
	 */
	public boolean addSupportUser() {
		boolean state = false;
		FriendData supportFriendData = ApplicationManager.instance().getFriendById(SUPPORT_USER_ID);

		if (supportFriendData == null) {
            // Phone "0" and rank 1 are fixed, and avatar type 1 gives the "avatar_boy_2_" name
            // with the next pooled colour.
            supportFriendData = new FriendData(SUPPORT_USER_ID, SUPPORT_USER_NAME, "0", 1);
            supportFriendData.state = FriendData.FRIENDS_STATE_SUPPORT;
            supportFriendData.resource = R.drawable.icons_thumb_l;
            int avatar = 1;
            supportFriendData.friendAvatarName = ApplicationManager.instance().getUserAvatarResourceString(avatar);
            ApplicationManager.instance().joinFriendDataByPhone(supportFriendData);
            state = true;
        }

        return state;
	}

	public int getRandumInviteAvatarResourceId() {
		Random r= new Random();
		// nextInt(10) returns 0 to 9, so randomInt is 1 to 10, and each value selects one of the
		// ten invite drawables.
		int randomInt = r.nextInt(10) + 1;

		int avatarResId;
		switch(randomInt)
		{
			case 1: avatarResId = R.drawable.avatar_invite_1; break;
			case 2: avatarResId = R.drawable.avatar_invite_2; break;
			case 3: avatarResId = R.drawable.avatar_invite_3; break;
			case 4: avatarResId = R.drawable.avatar_invite_4; break;
			case 5: avatarResId = R.drawable.avatar_invite_5; break;
			case 6: avatarResId = R.drawable.avatar_invite_6; break;
			case 7: avatarResId = R.drawable.avatar_invite_7; break;
			case 8: avatarResId = R.drawable.avatar_invite_8; break;
			case 9: avatarResId = R.drawable.avatar_invite_9; break;
			case 10: avatarResId = R.drawable.avatar_invite_10; break;
			default: avatarResId = R.drawable.avatar_invite_1; break;
		}

		return avatarResId;
	}

	/**
	 * Builds a drawable name prefix as base name + colour + "_", taking the next colour from the
	 * pool on every call. For example, type 6 with next colour c gives "avatar_girl_1_c_". Types 1
	 * and 2 map to boy_2 and boy_1 respectively, and any value outside 1 to 10 uses the boy_1
	 * name.
	 */
	public String getUserAvatarResourceString(int avatarType) {
		String avatarName;
		switch (avatarType)
		{
			case 1: avatarName = "avatar_boy_2_" + ApplicationManager.instance().getAvailableColorResource() + "_"; break;
			case 2: avatarName = "avatar_boy_1_" + ApplicationManager.instance().getAvailableColorResource() + "_"; break;
			case 3: avatarName = "avatar_boy_3_" + ApplicationManager.instance().getAvailableColorResource() + "_"; break;
			case 4: avatarName = "avatar_boy_4_" + ApplicationManager.instance().getAvailableColorResource() + "_"; break;
			case 5: avatarName = "avatar_boy_5_" + ApplicationManager.instance().getAvailableColorResource() + "_"; break;
			case 6: avatarName = "avatar_girl_1_" + ApplicationManager.instance().getAvailableColorResource() + "_"; break;
			case 7: avatarName = "avatar_girl_2_" + ApplicationManager.instance().getAvailableColorResource() + "_"; break;
			case 8: avatarName = "avatar_girl_3_" + ApplicationManager.instance().getAvailableColorResource() + "_"; break;
			case 9: avatarName = "avatar_girl_4_" + ApplicationManager.instance().getAvailableColorResource() + "_"; break;
			case 10: avatarName = "avatar_girl_5_" + ApplicationManager.instance().getAvailableColorResource() + "_"; break;
			default:
				avatarName = "avatar_boy_1_" + ApplicationManager.instance().getAvailableColorResource() + "_";
			break;
		}

		return avatarName;
	}

	/**
	 * Takes colours in resource order, reloading the full array once the pool is exhausted; with a
	 * three-colour array the fourth call returns the first colour again. The array needs at least
	 * one entry, or remove(0) throws.
	 */
	public String getAvailableColorResource() {
		String resource;
		if (mAvailableColorResourceArr.size() > 0) {
			resource = mAvailableColorResourceArr.remove(0);
		} else {
			List<String> userColors = Arrays.asList(HeroesApp.get().getResources().getStringArray(R.array.user_color));
			mAvailableColorResourceArr = new ArrayList<String>(userColors);
			resource = mAvailableColorResourceArr.remove(0);
		}

		return resource;
	}

	/**
	 * Inserts an unread welcome message from the support user, formatting the first
	 * space-separated word of the stored user name into R.string.first_chat_message.
	 */
	public void addFirstSupportChatMessage(Context context) {
		String[] nameArr = HeroesPreferenceHelper.instance().getUserName().split(" ");
		String fName = "";
		if (nameArr.length > 0) {
			fName = nameArr[0];
		} else {
			fName = HeroesPreferenceHelper.instance().getUserName();
		}

		String content = "";
		String strMeatFormat = context.getResources().getString(R.string.first_chat_message);
		content = String.format(strMeatFormat, fName);

		ChatMessageData chatMessageData = new ChatMessageData(ChatMessageData.CHAT_MASSAGE_TYPE_MESSAGE, false);

		chatMessageData.ownerId = SUPPORT_USER_ID;
		chatMessageData.participantsName = SUPPORT_USER_NAME;
		chatMessageData.message = content;
		chatMessageData.messageDate = new Date().getTime();
		// An empty conversation id and a random UUID message id are stored.
		// updateFriendConversationIdAndCount is then called with that same empty id, so the
		// support friend's chat row reflects the new message.
		chatMessageData.conversationId = "";
		chatMessageData.messageId = UUID.randomUUID().toString();
		chatMessageData.unread = 1;

		ApplicationManager.instance().createChatMessage(chatMessageData);
		ApplicationManager.instance().updateFriendConversationIdAndCount(SUPPORT_USER_ID, chatMessageData.conversationId);
	}

	/**
	 * Inserts an unread support chat message whose stored text is SUPPORT_SURVEY, with the same
	 * ids, date and unread handling as addFirstSupportChatMessage.
	 */
	public void addSurveySupportChatMessage(Context context) {
		String[] nameArr = HeroesPreferenceHelper.instance().getUserName().split(" ");
		String fName = "";
		if (nameArr.length > 0) {
			fName = nameArr[0];
		} else {
			fName = HeroesPreferenceHelper.instance().getUserName();
		}

		String content = "";
		String strMeatFormat = context.getResources().getString(R.string.survey_chat_message);
		content = String.format(strMeatFormat, fName);
		content = SUPPORT_SURVEY;

        Spanned spanned = Html.fromHtml("thanks for checking My Heroes app.<br/>Would you be willing to tell us what you think?<br/>Take a 5 question survey (You can win three $50 Amazon Gift certificate we draw between participants)<br/><br/><a href=\"http://survey.example/form\">Start Survey</a>");
        String html = Html.toHtml(spanned);

		ChatMessageData chatMessageData = new ChatMessageData(ChatMessageData.CHAT_MASSAGE_TYPE_MESSAGE, false);

		chatMessageData.ownerId = SUPPORT_USER_ID;
		chatMessageData.participantsName = SUPPORT_USER_NAME;
		chatMessageData.message = content;
		chatMessageData.messageDate = new Date().getTime();
		chatMessageData.conversationId = "";
		chatMessageData.messageId = UUID.randomUUID().toString();
		chatMessageData.unread = 1;

		ApplicationManager.instance().createChatMessage(chatMessageData);
		ApplicationManager.instance().updateFriendConversationIdAndCount(SUPPORT_USER_ID, chatMessageData.conversationId);
	}

	/**
	 * Builds a log line of "name phone, " pairs; two contacts A/111 and B/222 give "A 111, B 222,
	 * ". It sends that line, the sender data and the count through SendServerUserSmsDataTask,
	 * which receives the contact list itself.
	 */
	public void sendInviteSms(Context context, ArrayList<SmsContactItem> items, boolean firstFlow) {

		String logAddHeroes = "";
		for (SmsContactItem smsContactItem : items) {
			logAddHeroes = logAddHeroes + smsContactItem.receiverName + " " + smsContactItem.receiverPhone + ", ";
		}

        // LinkedHashMap keeps the keys in insertion order: Sender, Receivers, Count.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("Sender", HeroesPreferenceHelper.instance().getUserData());
        data.put("Receivers", logAddHeroes);
        data.put("Count", "" + items.size());

        new SendServerUserSmsDataTask(context, items, data).execute();
	}

	/**
	 * Routes a push item taken from the bundle key "pushItem". Chat messages go to an in-app
	 * broadcast when the app is running and to a system notification otherwise. Feed types are
	 * stored as messages and either open MainActivity or raise a notification. Invite nudges do
	 * the same without being stored. Any other type, and any exception, is ignored.
	 */
	public void notificationHandle(Bundle bundle) {
		if (bundle != null) {
			try {
				PushItem mBundlePushItem = bundle.getParcelable("pushItem");
                if (mBundlePushItem != null) {
                    // chat message
                    if (mBundlePushItem.notification_type == PushItem.NOTIFICATION_TYPE_CHAT_MESSAGE) {
                        if (CommonUtilities.isApplicationRunning(HeroesApp.get())) {
                            // Local broadcast named "ChatMessageArrive" carrying the author as
                            // friendId, for receivers registered within this app process.
                            Intent chatIntent = new Intent("ChatMessageArrive");
							chatIntent.putExtra("friendId", mBundlePushItem.author_id);
							LocalBroadcastManager.getInstance(HeroesApp.get()).sendBroadcast(chatIntent);
						} else {
                            sendManagerNotification(mBundlePushItem);
						}
					} else {
                        switch (mBundlePushItem.notification_type) {
                            // friend feed notifications, see getFeedMessage
                            case PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL:
                            case PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY:
                            case PushItem.NOTIFICATION_TYPE_THANK_YOU:
                            case PushItem.NOTIFICATION_TYPE_ASK_FOR_RATE:
                            case PushItem.NOTIFICATION_TYPE_FRIEND_SHARE:
                            case PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART:

                                if (CommonUtilities.isApplicationRunning(HeroesApp.get())) {
                                    // Works on a copy, so the feed text and the "author + feed"
                                    // extra are set on pn and stored read (0) because the user is
                                    // in the app.
                                    PushItem pn = new PushItem(mBundlePushItem);
                                    pn.feedMessage = getFeedMessage(pn);
                                    pn.messageExtra = pn.author_name + " " + pn.feedMessage;
                                    createMessage(pn, 0);

                                    Intent i = new Intent(HeroesApp.get(), MainActivity.class);
                                    i.putExtra("pushItem", mBundlePushItem);
                                    i.putExtra("Sound", true);
                                    // NEW_TASK is required because the activity is started from
                                    // the application context rather than from an activity.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    HeroesApp.get().startActivity(i);
                                } else {
                                    PushItem pn = new PushItem(mBundlePushItem);
                                    pn.feedMessage = getFeedMessage(pn);
                                    pn.messageExtra = pn.author_name + " " + pn.feedMessage;
                                    // When the app is not running, the same stored message is
                                    // marked unread (1) before the system notification is raised.
                                    createMessage(pn, 1);
                                    sendManagerNotification(mBundlePushItem);
                                }

                                break;

                            case PushItem.NOTIFICATION_TYPE_INVITE_NUDGE:
                                if (CommonUtilities.isApplicationRunning(HeroesApp.get())) {
                                    PushItem pushItem = new PushItem(mBundlePushItem);

                                    Intent i = new Intent(HeroesApp.get(), MainActivity.class);
                                    i.putExtra("pushItem", mBundlePushItem);
                                    i.putExtra("Sound", true);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    HeroesApp.get().startActivity(i);
                                } else {
                                    sendManagerNotification(mBundlePushItem);
                                }

                                break;

                            default:
                                break;
                        }
                    }
				}
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Returns the sentence shown after the author's name; unknown types give an empty string. For
	 * join-full and share types the count comes from the friend's businesses in the local database
	 * at this moment, so "shared with you 3 recommended business" reflects the rows already
	 * stored.
	 */
	private String getFeedMessage(PushItem pn) {
		String feed = "";

		switch (pn.notification_type) {
			case PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_EMPTY:
				feed = "joined MY Heroes, Choose the categories you like from " + pn.author_name;
				break;
			case PushItem.NOTIFICATION_TYPE_FRIEND_JOIN_FULL:
				int count = ApplicationManager.instance().getAllFriendBusinessCount(pn.author_id);
				feed = "joined MY Heroes and shared with you " + count + " businesses";
				break;
			case PushItem.NOTIFICATION_TYPE_THANK_YOU:
				feed = "sent you \"thumbs up\" for joining My Heroes";
				break;

			case PushItem.NOTIFICATION_TYPE_ASK_FOR_RATE:
				feed = "needs your help, Help your friend by rating your businesses";
				break;

			case PushItem.NOTIFICATION_TYPE_FRIEND_SHARE:
				int bCount = ApplicationManager.instance().getAllFriendBusinessCount(pn.author_id);
				feed = "shared with you " + bCount + " recommended business";
				break;

			case PushItem.NOTIFICATION_TYPE_THANK_YOU_HEART:

				feed = "sent you \"love\" for joining My Heroes";
				break;

			default:
				break;
		}

		return feed;
	}

	/**
	 * Posts a system notification that opens MainActivity with the push item and Sound set to
	 * false. Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so
	 * tapping opens the newest item's extras.
	 */
	public void sendManagerNotification(PushItem item) {
		Context context = HeroesApp.get();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("pushItem", item);
		intent.putExtra("Sound", false);
		intent.putExtra("vendorsCount", 0);
		intent.putExtra("NotificationService", "NotificationService");

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.heroes_notificationicon)
				.setContentTitle(
						context.getResources().getString(
								R.string.app_name))
				.setColor(
						context.getResources().getColor(
								R.color.tab_selected))
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentText(item.messageExtra);

		mBuilder.setContentIntent(pendingIntent);

		// Sound is played from the app's raw alert_beep resource through an android.resource URI
		// built from the package name.
		mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert_beep));

		// The fixed id 1 means every new notification replaces the previous one instead of
		// stacking.
		nm.notify(1, mBuilder.build());
	}

	/**
	 * Stores a freshly built avatar name for the friend; like other avatar lookups it takes the
	 * next colour from the pool, so repeating the call can change the colour.
	 */
	public void updateFriendAvatar(String author_id, int avatarType) {
        String friendAvatarName = ApplicationManager.instance().getUserAvatarResourceString(avatarType);
		ApplicationManager.instance().setFriendAvatarTypeName(author_id, friendAvatarName);
	}
}
