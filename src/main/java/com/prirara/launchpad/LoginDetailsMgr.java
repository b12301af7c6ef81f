/*
 * Holds the signed-in user's profile from a login response map and derives the role flags and the
 * screen type from it. setLoginDetails fills all fields in one pass. getLoginType maps the stored
 * view type to a login type code, and setNull clears the profile fields. LogOutDialog reads the
 * login type and individual-login status from the instance held in LaunchPadConstants.
 */
package com.prirara.launchpad;

import com.prirara.launchpad.constants.LaunchPadConstants;

import java.util.ArrayList;
import java.util.Map;

public class LoginDetailsMgr {
	
	/**
	 * Login type codes. getLoginType only ever returns TEACHER or STUDENT.
	 */
	public static final byte LOGINTYPE_TEACHER = 1;
	public static final byte LOGINTYPE_STUDENT = 2;
	public static final byte LOGINTYPE_SKIP = 3;
	public static final byte LOGINTYPE_PUBLISHER = 4;
	
	public static final byte VIEW_TYPE_TEACHER = 1;
	public static final byte VIEW_TYPE_LEARNER = 2;
	
	/**
	 * Stays 0 until setViewType matches a known screen name.
	 */
	public byte viewType;
	private String token;
	private String firstName;
	private String lastName;
	private int tenantId;
	private String tenantName;
	private String title;
	private String userName;
	private String userStatus;
	private String loginType;
	private ArrayList<String> assignedBookIds;
	private String guid;
	private boolean isSchoolAdmin, isIndividualUser, isIndividualTeacher;
	
	/**
	 * Each value is cast to its expected type, so a value of the wrong type throws
	 * ClassCastException, and a missing tenantId throws when it is unboxed to int.
	 */
	public void setLoginDetails(Map<String, Object>loginValue){
		token = (String)loginValue.get("token");
		firstName = (String)loginValue.get("firstName");
		lastName = (String)loginValue.get("lastName");
		tenantId = (Integer)loginValue.get("tenantId");
		tenantName = (String)loginValue.get("tenantName");
		title = (String)loginValue.get("title");
		guid = (String)loginValue.get("guid");
		
		loginType = (String) loginValue.get("type");
		// Set from the current type on every call. setNull does not clear it.
		isSchoolAdmin = "SCHOOL_ADMIN".equalsIgnoreCase(loginType);
		isIndividualUser = "IND_USER".equalsIgnoreCase(loginType);
		isIndividualTeacher = "IND_TEACHER".equalsIgnoreCase(loginType);
		// Only ever set to true here; logOut in LogOutDialog sets it back to false.
		if("ECOM_USER".equalsIgnoreCase(loginType))
			LaunchPadConstants.IS_ECOM_TYPE=true;
		userName = (String) loginValue.get("userName");
		userStatus = (String) loginValue.get("userStatus");
		// setViewType trims its argument, so a missing deviceViewName throws at this point.
		setViewType((String)loginValue.get("deviceViewName"));
	}

	private void setViewType(String viewType) {
		// The match ignores case and surrounding spaces, so " screen_one " gives LEARNER. Any
		// other value leaves the previous viewType in place.
		if("SCREEN_ONE".equalsIgnoreCase(viewType.trim())) {
			this.viewType = VIEW_TYPE_LEARNER;
		} else if("SCREEN_TWO".equalsIgnoreCase(viewType.trim())) {
			this.viewType = VIEW_TYPE_TEACHER;
		}
	}

	public String getToken() {
		return token;
	}

	public String getFirstName() {
		return firstName;
	}
	
	public String getLastName() {
		return lastName;
	}

	public int getTenantId() {
		return tenantId;
	}

	public String getTenantName() {
		return tenantName;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Changes only the stored string; the role flags and viewType keep their values from
	 * setLoginDetails.
	 */
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	/**
	 * Maps view type to login type: 1 to TEACHER (1) and 2 to STUDENT (2). Any other viewType,
	 * such as the initial 0, throws inside the try; the trace is printed and the default of 1 is
	 * returned, so the user is treated as a teacher.
	 */
	public byte getLoginType() {
		byte loginType = VIEW_TYPE_TEACHER;
		try {
			switch (viewType) {
				case VIEW_TYPE_TEACHER:
					loginType = LOGINTYPE_TEACHER;
					break;
				case VIEW_TYPE_LEARNER:
					loginType = LOGINTYPE_STUDENT;
					break;
				default:
					throw new IllegalArgumentException("invalid login type");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loginType;
	}

	public String getLoginTypeString() {
		return loginType;
	}

	public String getUserName() {
		return userName;
	}
	
	public String getUserStatus() {
		return userStatus;
	}
	
	public ArrayList<String>getAssignedBookIds() {
		return assignedBookIds;
	}
	
	public void setAssignedBookIds(ArrayList<String>assignedBookIds) {
		this.assignedBookIds = assignedBookIds;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Clears profile data only. viewType and the login type string keep their last values.
	 */
	public void setNull(){
		tenantId = 0;
		token = null;
		firstName = null;
		lastName = null;
		tenantName = null;
		title = null;
		userName = null;
		userStatus = null;
		assignedBookIds = null;
		guid = null;
	}

	/**
	 * Throws if no IDs have been set or the index is outside the list.
	 */
	public String getAssignedProductId(int index) {
		return assignedBookIds.get(index);
	}

	public boolean isSchoolAdmin() {
		return isSchoolAdmin;
	}
	
	/**
	 * True for IND_USER or IND_TEACHER; LogOutDialog shows the Account option only when this is
	 * true.
	 */
	public boolean isIndividualLogin() {
		return isIndividualUser || isIndividualTeacher;
	}
	
	public boolean isIND_USER() {
		return isIndividualUser;	
	}

	public byte getViewType() {
		return viewType;
	}
}
