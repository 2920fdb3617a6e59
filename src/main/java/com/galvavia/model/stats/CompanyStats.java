/*
 * Parses company call statistics. The company's own figures and each employee's figures are both
 * stored as EmployeeInfo, alongside count and total as doubles. The "employee" member may be an
 * array or a single object, and either form ends up in the employees list.
 */
package com.galvavia.model.stats;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyStats {
	private ArrayList<EmployeeInfo> employees;
	private EmployeeInfo company;   //公司信息
	
	/**
	 * optDouble yields NaN for an absent key.
	 */
	private double count;
	private double total;
	
	public CompanyStats(){
		
	}
	
	public CompanyStats(JSONObject o){
		// With a null object, the employees list stays null rather than empty.
		if (o != null) {
			count = o.optDouble("count");
			JSONObject companyRow = o.optJSONObject("company");
			if (companyRow != null) {
				company = new EmployeeInfo(companyRow);
			}
			total = o.optDouble("total");
			
			// 员工列表	
			// 兼容单条的情况
			employees = new ArrayList<EmployeeInfo>();
			JSONArray array = o.optJSONArray("employee");
			if (array != null) {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject itemRow = array.optJSONObject(i);

					if (itemRow != null) {
						EmployeeInfo t = new EmployeeInfo(itemRow);
						employees.add(t);
					}
				}
			} else {
				JSONObject itemRow = o.optJSONObject("employee");
				if (itemRow != null) {
					EmployeeInfo t = new EmployeeInfo(itemRow);
					employees.add(t);
				}
			}

				
		}
	}
	
	
	public EmployeeInfo getCompany() {
		return company;
	}
	
	public ArrayList<EmployeeInfo> getEmployees() {
		return employees;
	}
}
