/*
 * Stores string key-value pairs in one private shared-preferences file named "DataSave", reached
 * through a lazily created single instance. Writes go through one cached editor that is committed
 * after every insert, delete or clear, so each change is written before the call returns. Reads go
 * straight to the preferences and give "" for a missing key.
 */
package com.daldaza.common.functions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.daldaza.common.ActivityBase;

public class DataSaveTool {

	private static final String TAG = DataSaveTool.class.getSimpleName();
    private static DataSaveTool instance;

	private DataSaveTool() {
	}

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static DataSaveTool getInstance() {
		if (instance == null) {
			instance = new DataSaveTool();
		}
		return instance;
	}

	/**
	 * Stored under the key "loadAd", so query("loadAd") reads it back.
	 */
	public static void saveLoadAd(String loadAdStr){
		Log.d(TAG, "saveLoadAd:"+loadAdStr);

		getInstance().insert("loadAd",loadAdStr);
	}

	public void clear(){
		Editor editor = getEditor();
        editor.clear();
        editor.commit();
	}

	public void delete(String key) {
		Editor editor = getEditor();
        editor.remove(key);
        editor.commit();
	}

    private Editor editor;
    /**
     * The editor from the first call is kept and reused by insert, delete and clear.
     */
    public Editor getEditor(){
        if (editor==null){
            editor = getSaveDataTool().edit();
        }
        return editor;
    }

    public SharedPreferences getSaveDataTool() {
        SharedPreferences save = ActivityBase.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        return save;
    }

	public void insert(String key, String value) {
        Editor editor = getEditor();
        editor.putString(key, value);
        editor.commit();
	}
 
    public String query(String key) {
        SharedPreferences save = getSaveDataTool();
        return save.getString(key, "");
    }
}
