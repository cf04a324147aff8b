/*
 * Applies a folder-sync response, already split into a Vector of string tokens, to local storage.
 * ManageFolders checks a fixed header sequence and stores the folder sync key. It then walks the
 * remaining tokens in blocks that insert, delete or update folder rows through callFolder and
 * create per-collection sync-key rows through saveSyncKeys. getCount decides between saving and
 * updating the folder key. The single shared instance keeps the bean being built in FB, and the
 * synchronized methods serialize that use.
 */
package com.galmeren.eas.sync;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.EmailDAO;
import com.galmeren.eas.database.SyncKeyDAO;
import com.galmeren.eas.email.FolderBean;
import com.galmeren.eas.exception.EASException;
import com.galmeren.eas.util.AccountUtils;

import java.util.Vector;

public class FolderSync
{
	static	FolderSync	instance	=	null;
	/**
	 * Bean for the block currently being parsed. It is replaced for every block and cleared once
	 * ManageFolders finishes without an exception.
	 */
	FolderBean FB = null;
	public static FolderSync inStance() 
    {
		if(instance	==	null)
    	{
			instance	=	new	FolderSync();
    	}
    	return	instance;
    }
	
	/**
	 * 
	 * String Vector components, which are requested for Folder Sync between
	 * Mobile to Server and set the FolderBean Parameters. Method will call the
	 * methods in sequence to make Table operations with respect to Datas 
	 * retrieving from Provider.
	 * 	
	 */
	
	public synchronized void ManageFolders(Context mContext, Vector<String> response, String accountID)
    	throws EASException
    {
		
	    // Index 0 is never read, and header checks start at 1. getCount runs before the try, so
	    // its result picks save or update for the folder key.
	    int i = 1, iCount = 0; 
	    iCount = getCount(mContext, accountID);
		try {
				if(response.elementAt(i).toString().equals("")) {
				i++;
				if(response.elementAt(i).toString().equals("1")) {
				i++;	
				if(response.elementAt(i).toString().equals("")){
				i++;
				// A blank key is not stored. When no Folders key row exists yet, the key is
				// inserted with a single space as its collection id.
				if (!response.elementAt(i).toString().trim().equals(""))
				{
					if(iCount == 0){
						saveSyncKeys(mContext, "Folders", " ", response.elementAt(i).toString(), accountID);
				    }else
				    	updateSyncKeys(mContext, "Folders", response.elementAt(i).toString(), accountID);	
				}
				
				i++;
				if(response.elementAt(i).toString().equals("")) {
				i++;	
				 if(response.elementAt(i).toString().equals("")) {
				 // Two entries after the second check are skipped before the entry blocks are
				 // scanned.
				 i=i+2;
				 int remlen = response.size();
			   	while (i < remlen)
				{
			   		String FType = "";
			   		String FSid = "";
			   		String sTemp = response.elementAt(i).toString();
			   		
				    if (sTemp.equals("")){
				            // Scans a window of eight entries starting at i, where each recognized
				            // marker takes the next entry as its value: server id, parent id, name
				            // or type. The outer i moves on by only one, so entries inside the
				            // window are visited again as block starts.
				            int j = i;
				            FB	=	new	FolderBean();
				            int index = j+8;
				           
				            while (j < index){
				                if (response.elementAt(j).toString().equals("")){
				                	j++;
				                	FSid = response.elementAt(j).toString();
				                   FB.setFsid(response.elementAt(j).toString());
				                }
				                else if (response.elementAt(j).toString().equals("")){
				                	j++;
				                   FB.setFPid(response.elementAt(j).toString());
				                }else if (response.elementAt(j).toString().equals("")){
				                	j++;
				                    FB.setFName(response.elementAt(j).toString());
				                }else if (response.elementAt(j).toString().equals("")){
				                	j++;
				                	FType = response.elementAt(j).toString();
				                    FB.setFType(FType);
				                }
				                j++;
				            }

				            //foldertype values 2=Inbox, 7=Tasks, 8=Calendar, 9=Contacts
				            if (FType.equals("2") || FType.equals("3") || FType.equals("4") ||
				                FType.equals("5") || FType.equals("6") || FType.equals("7") ||
				                FType.equals("8") || FType.equals("9") || FType.equals("12")){
				                
				                // Types 7, 8 and 9 get only a sync-key row, type 2 gets a folder
				                // row and an Inbox key, and types 3 to 6 and 12 get only a folder
				                // row. For example, type "8" with server id "5" saves Calendar
				                // with id "5" and key "0".
				                if (!FType.equals("8") && !FType.equals("9") && !FType.equals("7")){
				                    callFolder(mContext, "insert", FB);
				                }
				                if(FType.equals("2"))
				                {	log("setting initial synckey 0 for inbox");
				                	saveSyncKeys(mContext, "Inbox", FSid, "0", accountID);
				                }else if(FType.equals("8"))
				                {
				                	saveSyncKeys(mContext, "Calendar", FSid, "0", accountID);
				                }else if(FType.equals("9"))
				                {
				                	log("setting initial synckey 0 for contacts");
				                	saveSyncKeys(mContext, "Contacts", FSid, "0", accountID);
				                } else if(FType.equals("7"))
				                {
				                    saveSyncKeys(mContext, "Tasks", FSid, "0", accountID);
				                }

				                }
					    
					    } 
					    else if (sTemp.equals("")){
					            FB  =   new FolderBean();
					            // Looks at two entries, where a marker is followed by the server
					            // id of the folder row to delete. i jumps to the end of the
					            // window, so with the loop's increment the scan resumes three
					            // entries later.
					            int index = i+2;
					            int j	=	i;

					            while (j < index){
					                if (response.elementAt(j).toString().equals("")){
					                	FSid = response.elementAt(j + 1).toString();
					                    FB.setFsid(FSid);
					                    callFolder(mContext, "delete", FB);
					                }
					                j++;
					            }
					            i = j;
					    }
					    else if (sTemp.equals("")){

					            FB = new FolderBean();
					            int j = i;
					            int index = j+8;

					            while (j < index){
					                if (response.elementAt(j).toString().equals("")){
					                	j++;
					               	 	FSid = response.elementAt(j).toString();
					                    FB.setFsid(FSid);
					                }
					                else if (response.elementAt(j).toString().equals("")){
					                	j++;
					                    FB.setFPid(response.elementAt(j).toString());
					                }else if (response.elementAt(j).toString().equals("")){
					                	j++;
					                    FB.setFName(response.elementAt(j).toString());
					                }else if (response.elementAt(j).toString().equals("")){
					                	j++;
					                    FType = response.elementAt(j).toString();
					                    FB.setFType(FType);
					                }
					                j++;
					            }

					            //foldertype values 2=Inbox, 7=Tasks, 8=Calendar, 9=Contacts
					            if (FType.equals("2") || FType.equals("3") || FType.equals("4") ||
						                FType.equals("5") || FType.equals("6") || FType.equals("7") ||
						                FType.equals("8") || FType.equals("9") || FType.equals("12")){
					                //Save the ServerId as the collection id.
									if(FType.equals("2"))
									{
										saveSyncKeys(mContext, "Inbox", FSid, "0", accountID);
									} else if(FType.equals("8"))
									{
										saveSyncKeys(mContext, "Calendar", FSid, "0", accountID);
									}
									 else if(FType.equals("9"))
									{
										saveSyncKeys(mContext, "Contacts", FSid, "0", accountID);
									} else if(FType.equals("7"))
									{
					                    saveSyncKeys(mContext, "Tasks", FSid, "0", accountID);
									}
									// Same type rules as the insert block, but folder rows are
									// updated by SERVERID, and key rows are saved before the
									// folder change.
									if (!FType.equals("8") && !FType.equals("9") && !FType.equals("7")){
					                        callFolder(mContext, "update", FB);
					                }

					            }

					    }    
					i++;
				}
			}
		}
	}
		}
		}
	} catch(Exception e) {
		// Any exception, including an index past the end of a short response, is printed and
		// rethrown as EASException, leaving FB holding the partly filled bean.
		e.printStackTrace();
		throw new EASException(e.getMessage());
	}
		
			FB = null;
      
    } 
	
	/**
	 * 
	 * This method will return the count value for the given condition.
	 * 	
	 */
	public	int		getCount(Context mContext, String accountID)
    {
		int iCount = 0;
		SyncKeyDAO	syd	=	new SyncKeyDAO(mContext);
		try
		{
			// Counts Folders key rows for the account. A failure is printed and reported as 0,
			// which sends ManageFolders down the save path.
			iCount = syd.count(mContext, "Folders", accountID );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		    if(syd !=null)
		    syd.close();
		}
		return iCount;
    }
	
	/**
	 * 
	 * This method will Save the given CollectionName,
	 * CollectionId, Key in provider.
	 * 	
	 */
	
	public synchronized	void	saveSyncKeys(Context mContext, String	collectionName, String	collectionID, String sKey, String accountID)
    {
		SyncKeyDAO	syd	=	new SyncKeyDAO(mContext);
		try
		{
			// Rows live in a table named by the decimal hash of the account id. An existing row
			// for the collection gets only its COLLECTION_ID replaced and keeps its stored key, so
			// a repeated Inbox entry does not reset the key to "0".
			Cursor cur = syd.select(""+AccountUtils.ihashCode(accountID), "COLLECTION_NAME", collectionName);
			if(cur.getCount() > 0)
			{
		    	String[] KEY = new String[1];
				String[] VALUES = new String[1];
				
				KEY[0] = "COLLECTION_ID"; 
				VALUES[0] = collectionID;
				syd.update(""+AccountUtils.ihashCode(accountID), KEY, VALUES, "COLLECTION_NAME='"+collectionName +"'",null);
		   }
		   else
		   {
			   String[] KEY = new String[3];
			   String[] VALUES = new String[3];
				
			   KEY[0] = "COLLECTION_ID"; 
			   KEY[1] = "COLLECTION_NAME";
			   KEY[2] = "COLLECTION_KEY";
			   VALUES[0] = collectionID;
			   VALUES[1] = collectionName;
			   VALUES[2] = sKey;
			   // A new row stores id, name and key together. Errors are printed and swallowed, so
			   // callers cannot tell whether anything was written.
			   syd.insertSyncKey(mContext, KEY, VALUES, accountID);
		    } 
			cur.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
		    if(syd !=null)
		    syd.close();
		}
    }
	
	/**
	 * This method will update the given CollectionName,
	 * and Key.
	 * 	
	 */
	
	public	synchronized	void	updateSyncKeys(Context mContext, String	collectionName, String	sKey, String	accountID)
	{
		
		SyncKeyDAO	syd	=	new SyncKeyDAO(mContext);
		try
		{
			String[] KEY = new String[1];
			String[] VALUES = new String[1];
			KEY[0] = "COLLECTION_KEY"; 
			VALUES[0] = sKey;
			// Only COLLECTION_KEY changes. Unlike in saveSyncKeys, failures here reach the caller,
			// while the finally block still closes the DAO.
			syd.updateSyncKey(mContext, collectionName, KEY, VALUES, accountID);
			KEY = null;
			VALUES = null;
		}
		finally
		{
		    if(syd !=null)
		    syd.close();
		}
	}
	
	/**
	 * This method will Call the EmailDAO Operations
	 * 
	 * 	
	 */
	
	synchronized	void callFolder(Context mContext, String	cmd, FolderBean FB)
    {
		EmailDAO emd	=	new EmailDAO(mContext);
		try
		{
			String[] KEY = new String[4];
			String[] VALUES = new String[4];
			KEY[0] = "PARENTID"; 
			KEY[1] = "SERVERID";
			KEY[2] = "FOLDER_NAME";
			KEY[3] = "TYPE";
			VALUES[0] = FB.getFPid();
			VALUES[1] = FB.getFsid();
			VALUES[2] = FB.getFName();
			VALUES[3] = FB.getFType();

			// The command is matched by suffix, and any other value writes nothing. All three
			// branches name the table with the no-argument ihashCode, and update and delete find
			// the row by SERVERID.
			if(cmd.endsWith("insert")){
				emd.insert(""+AccountUtils.ihashCode(), KEY, VALUES);
			}
			else if (cmd.endsWith("update")){
			    emd.update("SERVERID", FB.getFsid(), ""+AccountUtils.ihashCode(), KEY, VALUES);
			}
			else if (cmd.endsWith("delete")){
				emd.deleteRow(""+AccountUtils.ihashCode(), "SERVERID", FB.getFsid());
			}
			KEY = null;
			VALUES = null;
		}
		finally
		{
		    if(emd !=null)
		    emd.close();
		}
    }

	private void log(String msg){
	}




}
