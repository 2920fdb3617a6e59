/*
 * Builds a department tree from a response holding flat "employees" and "departments" arrays.
 * Colleagues and departments are indexed by id. Each department's "deptIds" list links it to its
 * sub-departments, and each colleague's department ids place it into departments. The result is a
 * root Department with id 0 and no name, whose sub-departments are all parsed departments and
 * whose colleagues are all employees.
 */
package com.galvavia.model.manager;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizationTree {

    private Department root;

    public OrganizationTree(JSONObject response) {
        if (response == null) {
            return;
        }

        // Indexes used for id lookups in later passes; a duplicate id replaces the earlier index
        // entry, though both objects stay in the lists.
        LongSparseArray<Colleague> allEmployees = new LongSparseArray<>();
        LongSparseArray<Department> allDepartments = new LongSparseArray<>();
        LongSparseArray<JSONArray> allDepartmentIds = new LongSparseArray<>();

        ArrayList<Colleague> employees = new ArrayList<>();
        JSONArray employeeArray = response.optJSONArray("employees");
        if (employeeArray != null) {
            int employeeCount = employeeArray.length();
            for (int i = 0; i < employeeCount; ++i) {
                JSONObject employeeObject = employeeArray.optJSONObject(i);
                Colleague colleague = new Colleague(employeeObject);
                employees.add(colleague);
                allEmployees.put(colleague.getId(), colleague);
            }
        }

        ArrayList<Department> departments = new ArrayList<>();
        JSONArray departmentArray = response.optJSONArray("departments");
        if (departmentArray != null) {
            int departmentCount = departmentArray.length();
            for (int i = 0; i < departmentCount; ++i) {
                JSONObject departmentObject = departmentArray.optJSONObject(i);
                Department department = new Department(departmentObject);
                departments.add(department);
                allDepartments.put(department.getId(), department);
                JSONArray deptIds = departmentObject.optJSONArray("deptIds");
                // Each department's raw id array is kept because links can only be resolved after
                // every department has been created.
                allDepartmentIds.put(department.getId(), deptIds);
            }
        }

        // Second pass: ids equal to the department's own are ignored and unknown ids are dropped.
        // Each child found gets its parentId set to this department, so if two departments list
        // the same child, the one processed later wins.
        for (Department department : departments) {
            JSONArray deptIds = allDepartmentIds.get(department.getId());
            ArrayList<Department> subDepartments = new ArrayList<>();
            for (int i = 0; deptIds != null && i < deptIds.length(); ++i) {
                long deptId = deptIds.optLong(i);
                if (deptId != department.getId()) {
                    Department subDepartment = allDepartments.get(deptId);
                    if (subDepartment != null) {
                        subDepartments.add(subDepartment);
                        subDepartment.parentId = department.getId();
                    }
                }
            }

            // The children end up in reverse listed order; for example, ids [3, 5, 7] give
            // sub-departments 7, 5, 3.
            Collections.reverse(subDepartments);
            department.subDepartments = subDepartments;
        }

        // Third pass: each colleague is added to every known department named in its id list and
        // gets that department back in its own list, so membership is recorded in both directions.
        for (Colleague colleague : employees) {
            ArrayList<Long> deptIds = colleague.getDeptIds();
            for (Long deptId : deptIds) {
                Department department = allDepartments.get(deptId);
                if (department != null) {
                    department.colleagues.add(colleague);
                    colleague.departments.add(department);
                }
            }
        }

        // use company as root

        Department company = new Department();
        // The root takes every parsed department, not just the top-level ones, so a nested
        // department appears both under the root and under its parent.
        company.subDepartments = departments;
        company.colleagues = employees;
        this.root = company;
    }

    public Department getRoot() {
        return root;
    }
}
