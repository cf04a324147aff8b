/*
 * Holds one contact's details as strings, plus an account ID and an integer status. Most getters
 * turn a stored null into "", so callers get "" rather than null for those fields. Phone numbers
 * and addresses are written through numeric type codes. They are read back as fixed-order arrays.
 * getValidPhone picks the single most useful number from the five phone slots.
 */
package com.galmeren.eas.contact;

/*** Hold EAS contact detail*/
public class ContactBean {
	
	/**
	 * Every field starts as "", so getters return "" before any setter runs. Setters store
	 * whatever they get, including null, and the null-mapping getters hide that null again.
	 */
	private String sClientId = "",sServerId = "",sFirstName = "", 
    sMiddleName = "", sLastName = "", sJobTitle = "", 
    sOfficeLocation = "", sCompanyName = "", sAnniversary = "", 
    sFax = "",  sHome = "",  sMobile = "", sOther = "", 
    sWork = "",  sEmail1 = "",  sEmail2 = "",  sEmail3 = "",
    sIMAddress = "", sWebpage = "", 
    sHomeStreet = "", 
    sHomeCity = "", sHomeState = "",  sHomeCountry = "",  sHomePostalCode = "", 
    sBusinessStreet = "",   
    sBusinessCity = "",  sBusinessState = "",  sBusinessCountry = "", 
    sBusinessPostalCode = "", sOtherStreet = "",  sOtherCity = "", 
    sOtherState = "",  sOtherCountry = "", sOtherPostalCode = "",
    sNotes = "", sDeletedItems ="";
	
	/**
	 * Unlike the other fields this starts as null; getAccountId maps it to "".
	 */
	private String accountid = null;
	
	/**
	 * Stays -1 until setStatus runs; the loader copies it straight from the STATUS column.
	 */
	private int iStatus = -1;

    
    public void setClientId(String ClientId) { 
    	sClientId = ClientId;
    }
    
    /**
     * Returns the stored value with no null mapping, so a null passed to setClientId comes back as
     * null; getServerId behaves the same.
     */
    public String getClientId(){ 
    	return sClientId; 
    }
    public void setServerId(String ServerId) { 
    	sServerId = ServerId;
    }
    
    public String getServerId(){ 
    	return sServerId; 
    }
    
    
	public void setFirstName(String FirstName){
		sFirstName = FirstName;
	}
    public String getFirstName(){
    	return (sFirstName != null)? sFirstName : "";
    }
    public void setMiddleName(String MiddleName){
    	sMiddleName = MiddleName;
    }
    public String getMiddleName(){
    	return (sMiddleName != null)? sMiddleName : "";
    }
    public void setLastName(String LastName){
    	sLastName = LastName;
    }
    public String getLastName(){
    	return (sLastName != null)? sLastName : "";
    }
    public void setJobTitle(String JobTitle){
    	sJobTitle = JobTitle;
    }
    public String getJobTitle(){
    	return (sJobTitle != null)? sJobTitle : "";
    }
    public void setNotes(String Notes){
    	sNotes = Notes;
    }
    public String getNotes(){
    	return (sNotes != null)? sNotes : "";
    }
    public void setOfficeLocation(String OfficeLocation){
    	sOfficeLocation = OfficeLocation;
    }
    public String getOfficeLocation(){
    	return (sOfficeLocation != null)? sOfficeLocation : "";
    }
    public void setIMAddress(String IMAddress){
    	sIMAddress = IMAddress;
    }
    public String getIMAddress(){
    	return(sIMAddress != null)? sIMAddress : "";
    }
    public void setWebpage(String Webpage){
    	sWebpage = Webpage;
    }
    public String getWebpage(){
    	return (sWebpage != null)? sWebpage : "";
    }
    public void setAnniversary(String Anniversary){
        sAnniversary = Anniversary;
    }
    public String getAnniversary(){
    	return (sAnniversary != null)? sAnniversary : "";
    }
    public void setCompanyName(String CompanyName){
    	sCompanyName = CompanyName;
    }
    public String getCompanyName(){
    	return (sCompanyName != null)? sCompanyName : "";
    }
    /**
     * Type codes are 1 fax, 2 home, 3 mobile, 4 other, 5 work, the same order getPhone uses for
     * its indexes plus one. Any other code matches no case and is silently ignored.
     */
    public void setPhone(int type, String Phone){
    	switch(type){
    	case 1: sFax = Phone; break;
    	case 2: sHome = Phone; break;
    	case 3: sMobile = Phone; break;
    	case 4: sOther = Phone; break;
    	case 5: sWork = Phone; break;
    	}
    }
    
 /**
  * Checks the slots in priority order mobile, work, home, other, fax, and needs at least two
  * characters to accept one. For example, mobile "7", work "" and home "5551234" returns the home
  * number. Returns "" when no slot qualifies.
  */
 public String getValidPhone(){
    	
    	return (sMobile != null && sMobile.length() > 1)?sMobile
    			:(sWork != null && sWork.length() > 1)?sWork
    	        :(sHome != null && sHome.length() > 1)?sHome
    			:(sOther != null && sOther.length() > 1)?sOther
    			:(sFax != null && sFax.length() > 1)?sFax:"";
    }
    /**
     * Builds a new array on each call, so callers may change it. Index is the setPhone type code
     * minus one, for example mobile at 2. Null slots become "".
     */
    public String[] getPhone(){
    	String arrPhone[] = new String[5];
    	arrPhone[0] = (sFax != null)?sFax:"";
    	arrPhone[1] = (sHome != null)?sHome:"";
    	arrPhone[2] = (sMobile != null)?sMobile:"";
    	arrPhone[3] = (sOther != null)?sOther:"";
    	arrPhone[4] = (sWork != null)?sWork:"";
    	return arrPhone;
    }
    
    public void setEmail1(String Email){
    	sEmail1 = Email;
    }
    public String getEmail1(){
    	return (sEmail1 != null)? sEmail1 : "";
    }
    public void setEmail2(String Email){
    	sEmail2 = Email;
    }
    public String getEmail2(){
    	return (sEmail2 != null)? sEmail2 : "";
    }
    public void setEmail3(String Email){
    	sEmail3 = Email;
    }
    public String getEmail3(){
    	return (sEmail3 != null)? sEmail3 : "";
    }
    /**
     * Type 1 is home, 2 business, 3 other; any other code is ignored. All five parts of the chosen
     * address are overwritten together, nulls included.
     */
    public void setAddress(int type, String Street, String City, String State, 
            String Country, String PostalCode){
    	switch(type){
    	case 1: sHomeStreet = Street;
    		sHomeCity = City;
    		sHomeState = State;
    		sHomeCountry = Country;
    		sHomePostalCode = PostalCode;
    		break;
    	case 2:
    		sBusinessStreet = Street;
    		sBusinessCity = City;
    		sBusinessState = State;
    		sBusinessCountry = Country;
    		sBusinessPostalCode = PostalCode;
    		break;
    	case 3: sOtherStreet = Street;
    		sOtherCity = City;
    		sOtherState = State;
    		sOtherCountry = Country;
    		sOtherPostalCode = PostalCode;
    		break;
    	
    	}
    }
    /**
     * Fifteen slots in three groups of five, each ordered street, city, state, country, postal
     * code. Home is 0 to 4, business 5 to 9, other 10 to 14. For example, the business city is at
     * 5 + 1 = 6. Null parts become "".
     */
    public String[] getAddress(){
    	String arrAddress[] = new String[15];
    	arrAddress[0] = (sHomeStreet != null)?sHomeStreet:"";
    	arrAddress[1] = (sHomeCity != null)?sHomeCity:"";
    	arrAddress[2] = (sHomeState != null)?sHomeState:"";
    	arrAddress[3] = (sHomeCountry != null)?sHomeCountry:"";
    	arrAddress[4] = (sHomePostalCode != null)?sHomePostalCode:"";
    	
    	arrAddress[5] = (sBusinessStreet != null)?sBusinessStreet:"";
    	arrAddress[6] = (sBusinessCity != null)?sBusinessCity:"";
    	arrAddress[7] = (sBusinessState != null)?sBusinessState:"";
    	arrAddress[8] = (sBusinessCountry != null)?sBusinessCountry:"";
    	arrAddress[9] = (sBusinessPostalCode != null)?sBusinessPostalCode:"";
    	
    	arrAddress[10] = (sOtherStreet != null)?sOtherStreet:"";
    	arrAddress[11] = (sOtherCity != null)?sOtherCity:"";
    	arrAddress[12] = (sOtherState != null)?sOtherState:"";
    	arrAddress[13] = (sOtherCountry != null)?sOtherCountry:"";
    	arrAddress[14] = (sOtherPostalCode != null)?sOtherPostalCode:"";
    	
    	return arrAddress;
    }
    
    public void setStatus(int status){
    	iStatus = status;
    }
    public int getStatus(){
    	return iStatus;
    }
    
    /**
     * The parameter has the same name as the field, hence the this qualifier.
     */
    public void setDeletedItems(String sDeletedItems){
    	this.sDeletedItems = sDeletedItems;
    }
    
    public String getDeletedItems(){
    	return (sDeletedItems != null)?sDeletedItems:"";
    }
    
    /**
     * Stores the value as given; getAccountId turns null into "".
     */
    public void setAccountId(String ClientId) { 
    	accountid = ClientId;
    }
    
    public String getAccountId(){ 
    	return (accountid==null)?"":accountid; 
    }
    
    /**
     * Empty body, so calls produce no output.
     */
    private void log(String msg) {
    }
	
}
