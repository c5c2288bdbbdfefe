/*
 * Extends the generic search packet with employee, date range, status, sort and supervisor filters
 * for an employee test search.
 */
package com.rennoza.serviceclasses.parameters;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DoSearchForEmployeeTestsParameter extends DoGenericSearchParameter  {
	
	public int searchMode;
	public int employeeKey;
	/**
	 * The boxed Integer and Boolean fields here can stay null, unlike the int and boolean fields,
	 * which default to 0 and false.
	 */
	public Integer testConfigKey;
	public int sortByColumn;
	public boolean sortByAscending;
	public String startDate;
	public String endDate;
	public boolean completedTestOnly;
	public ArrayList<Integer> status;
	public Boolean includeSupervisorKey;
	public Integer supervisorKey;

	public DoSearchForEmployeeTestsParameter() throws JSONException {
		super();
	}

	@Override
	public JSONObject getJsonObject() {
	    return new JSONObject(mParams);
	}

}
