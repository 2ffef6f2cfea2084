/*
 * Keeps three contact lists in memory and persists the whole object with Java serialization to one
 * app-private file. Setters store the given lists by reference, and each getter sorts its list in
 * place before returning it, so callers share the live list. getMixContactItemArr instead builds a
 * new combined list. save overwrites the file, and load reads it back.
 */
package com.selvabex.myheroes.database;

import android.content.Context;
import android.util.Log;

import com.selvabex.myheroes.util.ComparatorBaseContactItemExtend;
import com.selvabex.myheroes.util.ComparatorFrindDataExtend;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class UserContactsData implements Serializable {
	
	ArrayList<BaseContactItem> baseContactItemArr;
	ArrayList<BaseContactItem> keywordsContactItemArr;
	ArrayList<FriendData> friendDataArr;
	public static final String fileName = "UserContactsData";
	
	public UserContactsData(){
		baseContactItemArr = new ArrayList<BaseContactItem>();
		friendDataArr = new ArrayList<FriendData>();
        keywordsContactItemArr = new ArrayList<BaseContactItem>();
	}
	
	/**
	 * None of the setters copy the list; a null list makes the matching getter throw when it
	 * sorts.
	 */
	public void setFriendData(ArrayList<FriendData> arr){
		friendDataArr = arr;
	}
	
	public void setBaseContactItem(ArrayList<BaseContactItem> arr){
		baseContactItemArr = arr;
	}
	
	public void setKeywordsContactItem(ArrayList<BaseContactItem> arr){
		keywordsContactItemArr = arr;
	}
		
	public ArrayList<FriendData> getFriendDataArr(){
		Collections.sort(friendDataArr, new ComparatorFrindDataExtend()); 
		
		return friendDataArr;
	}
	
	public ArrayList<BaseContactItem> getBaseContactItemArr(){
		Collections.sort(baseContactItemArr);
		
		return baseContactItemArr;
	}
	
	public ArrayList<BaseContactItem> getKeywordsContactItemArr(){
        Collections.sort(keywordsContactItemArr);

		return keywordsContactItemArr;
	}

    /**
     * Base items come first, then keyword items, before the comparator reorders them; the two
     * source lists are neither sorted nor changed.
     */
    public ArrayList<BaseContactItem> getMixContactItemArr(){
        ArrayList<BaseContactItem> mixContactItemArr = new ArrayList<BaseContactItem>();
        mixContactItemArr.addAll(baseContactItemArr);
        mixContactItemArr.addAll(keywordsContactItemArr);

        Collections.sort(mixContactItemArr, new ComparatorBaseContactItemExtend());

        return mixContactItemArr;
    }

	/**
	 * Every element of the lists must be serializable, or writing fails; any exception is only
	 * logged and the save is abandoned.
	 */
	public void save(Context context){
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(this);
			os.close();
			fos.close();
		} catch (Exception e) {
			Log.d("", e.toString());
		}

	}
	
	/**
	 * Returns null when the file is missing, unreadable or holds an incompatible class, so callers
	 * must handle a null result.
	 */
	public static UserContactsData load(Context context, String filePath){
		UserContactsData userContactsData = null;
		try
		{
			FileInputStream fis = context.openFileInput(fileName);
			ObjectInputStream is = new ObjectInputStream(fis);
			userContactsData = (UserContactsData)is.readObject();
			is.close();
			fis.close();
		}
		catch(Exception e){
			
		}

		return userContactsData;
	}
}
