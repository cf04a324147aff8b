/*
 * Builds one row of a task list as a relative layout: a left icon strip, a bold one-line subject
 * to its right and a due date pinned to the right edge. The three-argument constructor reads the
 * TaskBean, converts its due date from yyyy-MM-dd to MM-dd-yyyy, and picks a subject character
 * limit from a width on TaskExpList. It then trims that limit by the icons shown, and colours the
 * subject from status, completion and overdue checks. The date text reuses that colour, and any
 * exception during construction is only printed.
 */
package com.galmeren.eas.tabco.ui.activity.tasks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.tabco.ui.activity.R;
import com.galmeren.eas.tasks.TaskBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TaskListView extends RelativeLayout {
	String subject;
	String dueDate;
	String curDate;
	Calendar cal;
	SimpleDateFormat sdf;
	static final int ICON_LIST_ID = 50000;
	/**
	 * Static, so every new row overwrites it with the current screen width in pixels, and all rows
	 * share the last value.
	 */
	private static int diWidth;
	
	/*
	 * Max no of chars for subject (ellipsis applied after that) based on physical device size (width in pixel only). Density is not considered.
	 */
	private final int SUBJECT_TRUNCATION_CHARS_DEVICE_SPECIFIC = 50; 
	/**
	 * Starts at 50, may be raised by the width check, then reduced by one per task icon and four
	 * per priority icon.
	 */
	private int subjTruncationChars = SUBJECT_TRUNCATION_CHARS_DEVICE_SPECIFIC;
	
	public TaskListView(Context context){
		super(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		diWidth = metrics.widthPixels;
	}
	
	public TaskListView(Context context, TaskBean task, int pos) {
		super(context);
		try{
		// Only exact widths of 320, 480 or 800 change the limit; any other width keeps the default
		// of 50.
		if(TaskExpList.width == 320){
			subjTruncationChars = 50;
		}
		else if(TaskExpList.width == 480){
			subjTruncationChars = 60;
		}
		else if(TaskExpList.width == 800){
			subjTruncationChars = 90;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		diWidth = metrics.widthPixels;
		
		//for getting subject. Before that clear subject str.
		subject = "";
		dueDate ="";
		
		if(task.getSubject()!=null){			
			subject = task.getSubject();
		}
		if(task.getDueDate()!=null){			
			dueDate = task.getDueDate();
		}
		
		// Assumes the stored date starts with four year digits at 0-3, month at 5-6 and day at
		// 8-9; a shorter or non-numeric value throws and ends construction in the catch below.
		if(dueDate.length()>0){
			cal = Calendar.getInstance();
			cal.set(Calendar.YEAR,Integer.parseInt(dueDate.substring(0,4)));
			// Calendar months are zero-based, so the parsed month number is reduced by one.
			cal.set(Calendar.MONTH,(Integer.parseInt(dueDate.substring(5,7)))-1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dueDate.substring(8,10)));
			sdf = new SimpleDateFormat("MM-dd-yyyy");
			dueDate = sdf.format(cal.getTime());
		}

		
		/*
		 * ************************ layout for task Icon+priority ****************************************************
		 * Layout of 1st layout(Left mark of task list)...
		 * |_____________
		 * |_____________|  <-- 1st LinearLayout		 	
		 */
		LinearLayout linLay = new LinearLayout(context);
		linLay.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		linLay.setLayoutParams(myLayoutParams);
		
		ImageView imgTask = new ImageView(context);
		
		//setting image according to recurrence
		if(!(null == task.getRecurType() || task.getRecurType().equals(""))){ 
			imgTask.setImageResource(R.drawable.icon_task_recur);
		}
		else{
			imgTask.setImageResource(R.drawable.icon_task);
		}
		linLay.addView(imgTask);
		// One character is reserved for the task icon. For example, width 480 gives 60, this makes
		// 59, and a high-priority icon then leaves 55.
		subjTruncationChars = subjTruncationChars - 1;
		// Priority 1 adds no icon and keeps the limit; 0 and 2 each add an icon and cost four
		// characters.
		switch (task.getPriority()) {
		case 0:
			ImageView imgPrior = new ImageView(context);
			imgPrior.setImageResource(R.drawable.lowpriority);
			linLay.addView(imgPrior);
			subjTruncationChars = subjTruncationChars - 4;
			break;
		
		case 1:		
			break;
		case 2:
			ImageView imgPrior1 = new ImageView(context);
			imgPrior1.setImageResource(R.drawable.highpriority);
			linLay.addView(imgPrior1);
			subjTruncationChars = subjTruncationChars - 4;
			break;
		default:
			break;
		}

		// Offsetting by the row position gives each strip its own id, which the subject's RIGHT_OF
		// rule below refers to.
		linLay.setId(ICON_LIST_ID+pos);
		RelativeLayout.LayoutParams paramLayout =  getParamsForIcon(pos);
		paramLayout.leftMargin=20;
		addView(linLay,paramLayout);
		
		/*
		 * ************************ layout for task subject ****************************************************
		 * Layout of 1st layout for subject...
		 * |_____________
		 * |_____________|  <-- TextView for subject		 	
		 */
			TextView txtSubject = new TextView(context);
			txtSubject.setMaxWidth(diWidth/2);
			// Cuts the text to the computed limit first; the half-screen max width and end
			// ellipsis then handle any text that still overflows.
			if(subject.length()>subjTruncationChars){
				subject = subject.substring(0,subjTruncationChars);
			}
			txtSubject.setText(subject);
			txtSubject.setTextSize(20);
			txtSubject.setEllipsize(TextUtils.TruncateAt.END);
			txtSubject.setSingleLine(true);
			txtSubject.setTypeface(txtSubject.getTypeface(), Typeface.BOLD);
			txtSubject.setLines(1);
			// Checked in order, so a non-zero status shows green even when the task is complete or
			// overdue.
			if(task.getTaskStatus() != 0){
				txtSubject.setTextColor(Color.GREEN);
			}
			
			else if(task.getComplete() == 1){
				txtSubject.setTextColor(Color.DKGRAY);
			}
			else if(checkForOverDue(task.getDueDate())){
				txtSubject.setTextColor(Color.GRAY);
			}
			else{
				txtSubject.setTextColor(Color.WHITE);
			}				
			
			RelativeLayout.LayoutParams paramSub = getParamsForSubjAddress(pos);
			paramSub.topMargin=5;
			paramSub.width=LayoutParams.WRAP_CONTENT;
			paramSub.height=LayoutParams.WRAP_CONTENT;
			paramSub.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paramSub.addRule(RelativeLayout.RIGHT_OF,ICON_LIST_ID+pos);
			

			
			/*
			 * ************************ layout for task DueDate ****************************************************
			 * Layout of 1st layout for DueDate...
			 * |_____________
			 * |_____________|  <-- TextView for DueDate		 	
			 */
		
			TextView txtDate = new TextView(context);
			txtDate.setText(dueDate);
			txtDate.setTextSize(16);
			txtDate.setLines(1);
			txtDate.setTypeface(txtDate.getTypeface(), Typeface.BOLD);
			// Copies the subject colour, so this must run after the colour branches above.
			txtDate.setTextColor(txtSubject.getTextColors());
			
			/*
			 * Layout parameters for date. 
			 * Need addRules to position date at rightmost of screen.
			 */
			RelativeLayout.LayoutParams paramDate = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramDate.addRule(ALIGN_PARENT_RIGHT);
			paramDate.rightMargin=10;
			paramDate.topMargin=7;
			
			addView(txtSubject,paramSub);
			addView(txtDate,paramDate);
			
			
			//for set resourse id
			setId(pos);
			this.setGravity(Gravity.CENTER);

		}
		catch(Exception e){
			// Any failure, such as a bad date, leaves the row with whatever views were already
			// added.
			e.printStackTrace();
		}
	}

	private RelativeLayout.LayoutParams getParamsForSubjAddress(int pos){
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param.leftMargin=10;
		return param;
	}

	private RelativeLayout.LayoutParams getParamsForIcon(int pos){
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.topMargin=4;
		param.leftMargin=10;

		return param;
	}
	
	/*
	 * To check for overdue
	 */
	private boolean checkForOverDue(String dt){
			// Zero-padded yyyy-MM-dd strings sort like dates, so a plain string comparison works.
			// A due date of today gives 0 and is not overdue. This method also overwrites the
			// shared cal, sdf and curDate fields.
			boolean isOverdue = false;
		if (null != dt){
			cal = Calendar.getInstance();
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			curDate = sdf.format(cal.getTime());
			
			if(dt.length()>0)
			{
				// A non-empty value shorter than ten characters throws here, and the exception
				// reaches the constructor's catch.
				int check = curDate.compareTo(dt.substring(0,10));
				if(check > 0)
				{
					isOverdue = true;
				}
			}
		}
		return isOverdue;
	}

	private void log(String msg){
	}

}
