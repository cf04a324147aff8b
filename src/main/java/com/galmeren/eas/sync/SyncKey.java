/*
 * Lazily created shared holder for one collection's name, id and sync key, all starting as empty
 * strings. The name is static, so every SyncKey object sees the same value, while the id and key
 * belong to each object.
 */
package com.galmeren.eas.sync;

public class SyncKey 
{
	private static SyncKey instance; 

	private static String collectionName = ""; // default value
	private String collectionID = ""; 
	private String collectionSyncKey = "";
	
	public static SyncKey instance() 
	{
		if (instance == null)
		{
		   instance = new SyncKey();
		}
		return instance;
	}
	public void setCollectionName(String cName)
	{
		collectionName=cName;
	}
	public String getCollectionName()
	{
		return collectionName;
	}
	public void setCollectionID(String cID)
	{
		collectionID=cID;
	}
	public String getCollectionID()
	{
		return collectionID;
	}
	public void setCollectionSyncKey(String cSyncKey)
	{
		collectionSyncKey=cSyncKey;
	}
	public String getCollectionSyncKey()
	{
		return collectionSyncKey;
	}

}
