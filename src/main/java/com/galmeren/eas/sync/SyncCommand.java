/*
 * Carries what one sync command may need as public fields: contexts, target folder, command type,
 * flags, handlers, account, and an email, event or task payload. Unset fields stay null or 0.
 */
package com.galmeren.eas.sync;

import android.content.Context;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.EventBean;
import com.galmeren.eas.email.EmailBean;
import com.galmeren.eas.tasks.TaskBean;

public class SyncCommand 
{
    public Context 	app;
    public Context 	context;
    public String 	folderID;
    public int 		cmdType;
    public int 		saveInSent;
    public int 		inviteeType;
    public Handler 	handler;
    public Handler 	progressHandler;
    public Account 	account;
    public EmailBean 	emailBean;
    public EventBean	eventbean;
    public String 	data;
    public TaskBean     taskBean;
}
