/*
 * Keeps app settings in one private SharedPreferences file behind a single shared object, with a
 * typed setter and getter pair for each fixed key plus string access by any key. getInstance must
 * first be called with a non-null context, because it opens the file and the one editor that every
 * setter reuses. Each setter stages its change on that editor and commits at once, returning the
 * commit result. Each getter reads straight from the file and falls back to a fixed default when
 * the key is absent. Most values, flags included, are stored as strings; a few are booleans, ints
 * or longs.
 */
package com.lanbelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesUtil {
	/**
	 * Every key below lives in this one file, so changing this name leaves all earlier saved
	 * values unreachable.
	 */
	private static final String		SETTING_INFO		= "com.bririvio.traffic.sp";
	/**
	 * These strings are what is written to storage, so renaming one orphans data already saved
	 * under the old text; the constant names need not match that text, as HELPEVERSONSTATE shows.
	 */
	private static final String		HELP1				= "help1";
	private static final String		HELP2				= "help2";
	private static final String		HELP3				= "help3";
	private static final String		HELP4				= "help4";
	private static final String		HELP5				= "help5";
	private static final String		HELPEVERSONSTATE	= "helpe_versonstate";
	private static final String		VERSONSTATE			= "versonstate";
	private static final String		ISVERSONSTATE		= "isversonstate";
	private static final String		PHOTO_STATE			= "photo_state";
	private static final String		FONT_SIZE			= "fontSize";
	private static final String		FRASH				= "frash";
	private static final String		GEO_LONG			= "geo_long";
	private static final String		GEO_LAT				= "geo_lat";
	private static final String		ADDRESS				= "Address";
	private static final String		ISBRANDADDDB		= "isbrandadddb";
	private static final String		ISBANGDING			= "isbangding";
	private static final String		MESSAGEPUSHID		= "messagepushid";

	/**
	 * Both stay null until getInstance receives a non-null context, and every instance method uses
	 * them directly.
	 */
	private static SharedPreferences saveInfo;
	/**
	 * A single editor shared by all setters; a commit writes its staged changes, so it can be
	 * reused for the next write.
	 */
	private static SharedPreferences.Editor saveEditor;
	private static Context mContext;
	/**
	 * Built once at class load, so getInstance returns this same object on every call, whatever
	 * context is passed.
	 */
	private static SharedPreferencesUtil spUtil = new SharedPreferencesUtil();
	
	/**
	 * Only the first call with a non-null context opens the private file "com.bririvio.traffic.sp"
	 * and creates the one shared editor. Later calls only replace mContext, and every instance
	 * method needs that first call to have happened.
	 */
	public static SharedPreferencesUtil getInstance(Context context) {
		mContext = context;
		if(saveInfo == null){
			if (mContext != null) {
				saveInfo = mContext.getSharedPreferences(SETTING_INFO, Context.MODE_PRIVATE);
				saveEditor = saveInfo.edit();
			}
		}
		return spUtil;
	}
	
	public void clearn(){};
	
	private SharedPreferencesUtil(){
		
	}
	
	//=======================================public==========================================
	public boolean isContainKey(String key){
		return saveInfo.contains(key);
	}
	
	public String getString(String key){
		return saveInfo.getString(key, "");
	}
	
	/**
	 * def is returned only when the key is absent; reading a key that holds a boolean, int or long
	 * through either getString throws ClassCastException.
	 */
	public String getString(String key,String def){
		return saveInfo.getString(key, def);
	}
	
	public HashMap<String, String> getAll() {
		// Values written by setUpload (Boolean), setLat and setLong (Integer) and setDBFileSize
		// (Long) are not Strings, so each value is given as its text.
		HashMap<String, String> all = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : saveInfo.getAll().entrySet()) {
			all.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return all;
	}
	
	/**
	 * Returns the result of commit: true once the value is written to storage, false if the write
	 * fails.
	 */
	public boolean setString(String key,String str){
		if(saveInfo.contains(key)){
			saveEditor.remove(key);
		}
		saveEditor.putString(key, str);
		return saveEditor.commit();
	}
	/**
	 * Removing an absent key still commits and reports success; afterwards the typed getter for
	 * that key returns its default again.
	 */
	public boolean clearItem(String key){
		saveEditor.remove(key);
		return saveEditor.commit();
	}
	
	public boolean setHelp1(String str) {
		saveEditor.putString(HELP1, str);
		return saveEditor.commit();
	}

	public boolean setHelp2(String str) {
		saveEditor.putString(HELP2, str);
		return saveEditor.commit();
	}

	public boolean setHelp3(String str) {
		saveEditor.putString(HELP3, str);
		return saveEditor.commit();
	}

	public boolean setHelp4(String str) {
		saveEditor.putString(HELP4, str);
		return saveEditor.commit();
	}

	public boolean setHelp5(String str) {
		saveEditor.putString(HELP5, str);
		return saveEditor.commit();
	}

	/**
	 * An unset help flag reads as the string "true", so each flag stays "true" until its setter
	 * stores another value.
	 */
	public String getHelp1() {
		return saveInfo.getString(HELP1, "true");
	}

	public String getHelp2() {
		return saveInfo.getString(HELP2, "true");
	}

	public String getHelp3() {
		return saveInfo.getString(HELP3, "true");
	}

	public String getHelp4() {
		return saveInfo.getString(HELP4, "true");
	}

	public String getHelp5() {
		return saveInfo.getString(HELP5, "true");
	}
	
	
	public boolean setMessagePushId(String str) {
		saveEditor.putString(MESSAGEPUSHID, str);
		return saveEditor.commit();
	}

	public String getMessagePushId() {
		return saveInfo.getString(MESSAGEPUSHID, "");
	}
	
	/**
	 * The help version and the version are separate keys, and each reads as "1.0" until it is
	 * first set.
	 */
	public boolean setHelpVerson(String str){
		saveEditor.putString(HELPEVERSONSTATE, str);
		return saveEditor.commit();
	}
	
	public String getHelpVerson(){
		return saveInfo.getString(HELPEVERSONSTATE, "1.0");
	}
	
	public boolean setVerson(String str){
		saveEditor.putString(VERSONSTATE, str);
		return saveEditor.commit();
	}
	public String getVerson(){
		return saveInfo.getString(VERSONSTATE, "1.0");
	}
	
	/**
	 * Stored as a boolean under "isversonstate", so reading that key through getString throws;
	 * getUpload gives false until the first write.
	 */
	public boolean setUpload(boolean value){
		saveEditor.putBoolean(ISVERSONSTATE, value);
		return saveEditor.commit();
	}
	
	public boolean getUpload(){
		return saveInfo.getBoolean(ISVERSONSTATE, false);
	}
	
	public boolean setPhotoState(String str) {
		saveEditor.putString(PHOTO_STATE, str);
		return saveEditor.commit();
	}
	public String getPhotoState(){
		return saveInfo.getString(PHOTO_STATE, "false");
	}
	public boolean setFontSize(String str) {
		saveEditor.putString(FONT_SIZE, str);
		return saveEditor.commit();
	}
	public String getFontSize(){
		// The default is returned as this exact text, so code that compares stored font sizes must
		// use the same string.
		return saveInfo.getString(FONT_SIZE, "中");
	}
	
	public boolean setFrash(String str) {
		saveEditor.putString(FRASH, str);
		return saveEditor.commit();
	}
	public String getFrash(){
		return saveInfo.getString(FRASH, "0");
	}
	
	/**
	 * Stored as an int; getLat returns 31387345 and getLong returns 120988469 until each is first
	 * set.
	 */
	public boolean setLat(int value) {
		saveEditor.putInt(GEO_LAT, value);
		return saveEditor.commit();
	}
	public int getLat(){
		return saveInfo.getInt(GEO_LAT, 31387345);
	}
	public boolean setLong(int value) {
		saveEditor.putInt(GEO_LONG, value);
		return saveEditor.commit();
	}
	public int getLong(){
		return saveInfo.getInt(GEO_LONG, 120988469);
	}
	public boolean setAddress(String str) {
		saveEditor.putString(ADDRESS, str);
		return saveEditor.commit();
	}
	public String getAddress(){
		return saveInfo.getString(ADDRESS, "北京");
	}
	public boolean setIsBrandAddDB(String str) {
		saveEditor.putString(ISBRANDADDDB, str);
		return saveEditor.commit();
	}
	/**
	 * Reads the value saved by setIsBrandAddDB and gives "0" when that key is absent.
	 */
	public String getIsIsBrandAddDB(){
		return saveInfo.getString(ISBRANDADDDB, "0");
	}
	public boolean setIsBangDing(String str) {
		saveEditor.putString(ISBANGDING, str);
		return saveEditor.commit();
	}
	public String getIsBangDing(){
		return saveInfo.getString(ISBANGDING, "1");
	}
	/**
	 * These key names are public, so other code can pass them directly to getString, isContainKey
	 * or clearItem.
	 */
	public final static String SHARE_SINA_TOKEN = "SHARE_SINA_TOKEN";
	public boolean setSinaToken(String str) {
		saveEditor.putString(SHARE_SINA_TOKEN, str);
		return saveEditor.commit();
	}
	public String getSinaToken(){
		return saveInfo.getString(SHARE_SINA_TOKEN, "0");
	}
	public final static String SHARE_SINA_TOKEN_SECRET = "SHARE_SINA_TOKEN_SECRET";
	public boolean setSinaSecret(String str) {
		saveEditor.putString(SHARE_SINA_TOKEN_SECRET, str);
		return saveEditor.commit();
	}
	public String getSinaSecret(){
		return saveInfo.getString(SHARE_SINA_TOKEN_SECRET, "0");
	}
	public final static String SINA_UID = "SINA_UID";
	public boolean setSinaUid(String str) {
		saveEditor.putString(SINA_UID, str);
		return saveEditor.commit();
	}
	public String getSinaUid(){
		return saveInfo.getString(SINA_UID, "0");
	}
	
	public final static String SINA_UNAME = "SINA_UNAME";
	public boolean setSinaName(String str) {
		saveEditor.putString(SINA_UNAME, str);
		return saveEditor.commit();
	}
	public String getSinaName(){
		return saveInfo.getString(SINA_UNAME, "0");
	}
	
	public final static String SQ_UPDATE_TIME = "sq_update_time";
	/**
	 * The time is kept as a string, and it reads as "0" until the first write.
	 */
	public boolean setSQUpdateTime(String str) {
		saveEditor.putString(SQ_UPDATE_TIME, str);
		return saveEditor.commit();
	}
	public String getSQUpdateTime(){
		return saveInfo.getString(SQ_UPDATE_TIME, "0");
	}
	public final static String SQ_UPDATE_SIZE = "sq_update_size";
	/**
	 * Saved as a long under "sq_update_size", so getAll returns it as text such as "2048";
	 * getDBFileSize gives 0 until the first write.
	 */
	public boolean setDBFileSize(long dbSize) {
		saveEditor.putLong(SQ_UPDATE_SIZE, dbSize);
		return saveEditor.commit();
	}
	public long getDBFileSize(){
		return saveInfo.getLong(SQ_UPDATE_SIZE, 0);
	}
	
}
