/*
 * Holds one task as plain strings and ints, with a getter and setter per field and no checks.
 * TasksParser fills it from a response, TaskDAO stores it, TaskReminder reads its subject, dates,
 * tone and vibration, and SubjectComparator sorts by its subject.
 */
package com.galmeren.eas.tasks;

/**
 * One task, with the columns of the task main table (see TaskDAO.addUpdateTask).
 */
public class TaskBean {

	/**
	 * Key of the task: TasksParser deletes and replaces tasks by it, and TaskReminder stores and
	 * looks up reminder rows by it.
	 */
	private String serverId;
	/**
	 * Filled from EstimatedDataSize of a nested body or from BodySize, whichever the response
	 * carries.
	 */
	private String dataSize;
	/**
	 * Body text, with each carriage return turned into a space by TasksParser.
	 */
	private String notes;
	/**
	 * May be null; SubjectComparator then sorts the task before any task with a subject.
	 */
	private String subject;
	private String utcStartDate;
	private String startDate;
	private String utcDueDate;
	private String dueDate;
	private String dateCompleted;
	/**
	 * UTC time as yyyy-MM-ddTHH:mm:ss.000Z; TasksParser reads it by fixed character positions when
	 * it arms a reminder.
	 */
	private String reminderTime;
	/**
	 * The recurrence fields are filled from either the plain tag or its Recurrence_ prefixed form;
	 * recurInstance comes from WeekOfMonth.
	 */
	private String recurType;
	private String recurInterval;
	private String recurOccurence;
	private String recurDayOFWeek;
	private String recurDayInMonth;
	private String recurInstance;
	private String recurMonth;
	private String recurUntil;
	private String recurStart;
	/**
	 * TasksParser sets both to empty for tasks from the server; TaskReminder then uses the
	 * account's tone, and vibrates only when taskVibration is exactly Yes.
	 */
	private String taskTone;
	private String taskVibration;
	/**
	 * The int fields default to 0, and TasksParser stores 0 for a value that does not parse;
	 * priority comes from Importance.
	 */
	private int priority;
	/**
	 * TasksParser arms a reminder only while this is 0 and reminderSet is 1.
	 */
	private int complete;
	private int sensitivity;
	private int reminderSet;
	/**
	 * Set to 0 for every task TasksParser stores from a Sync response.
	 */
	private int taskStatus;
	private int regenerate;
	private int deadOccur;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getDataSize() {
		return dataSize;
	}

	public void setDataSize(String dataSize) {
		this.dataSize = dataSize;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUtcStartDate() {
		return utcStartDate;
	}

	public void setUtcStartDate(String utcStartDate) {
		this.utcStartDate = utcStartDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getUtcDueDate() {
		return utcDueDate;
	}

	public void setUtcDueDate(String utcDueDate) {
		this.utcDueDate = utcDueDate;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getDateCompleted() {
		return dateCompleted;
	}

	public void setDateCompleted(String dateCompleted) {
		this.dateCompleted = dateCompleted;
	}

	public String getReminderTime() {
		return reminderTime;
	}

	public void setReminderTime(String reminderTime) {
		this.reminderTime = reminderTime;
	}

	public String getRecurType() {
		return recurType;
	}

	public void setRecurType(String recurType) {
		this.recurType = recurType;
	}

	public String getRecurInterval() {
		return recurInterval;
	}

	public void setRecurInterval(String recurInterval) {
		this.recurInterval = recurInterval;
	}

	public String getRecurOccurence() {
		return recurOccurence;
	}

	public void setRecurOccurence(String recurOccurence) {
		this.recurOccurence = recurOccurence;
	}

	public String getRecurDayOFWeek() {
		return recurDayOFWeek;
	}

	public void setRecurDayOFWeek(String recurDayOFWeek) {
		this.recurDayOFWeek = recurDayOFWeek;
	}

	public String getRecurDayInMonth() {
		return recurDayInMonth;
	}

	public void setRecurDayInMonth(String recurDayInMonth) {
		this.recurDayInMonth = recurDayInMonth;
	}

	public String getRecurInstance() {
		return recurInstance;
	}

	public void setRecurInstance(String recurInstance) {
		this.recurInstance = recurInstance;
	}

	public String getRecurMonth() {
		return recurMonth;
	}

	public void setRecurMonth(String recurMonth) {
		this.recurMonth = recurMonth;
	}

	public String getRecurUntil() {
		return recurUntil;
	}

	public void setRecurUntil(String recurUntil) {
		this.recurUntil = recurUntil;
	}

	public String getRecurStart() {
		return recurStart;
	}

	public void setRecurStart(String recurStart) {
		this.recurStart = recurStart;
	}

	public String getTaskTone() {
		return taskTone;
	}

	public void setTaskTone(String taskTone) {
		this.taskTone = taskTone;
	}

	public String getTaskVibration() {
		return taskVibration;
	}

	public void setTaskVibration(String taskVibration) {
		this.taskVibration = taskVibration;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public int getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getReminderSet() {
		return reminderSet;
	}

	public void setReminderSet(int reminderSet) {
		this.reminderSet = reminderSet;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public int getRegenerate() {
		return regenerate;
	}

	public void setRegenerate(int regenerate) {
		this.regenerate = regenerate;
	}

	public int getDeadOccur() {
		return deadOccur;
	}

	public void setDeadOccur(int deadOccur) {
		this.deadOccur = deadOccur;
	}

}
