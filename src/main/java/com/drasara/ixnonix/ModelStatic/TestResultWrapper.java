/*
 * Wraps an EmployeeTestResult in a field next to an isOffline flag; the wrapper is itself an
 * EmployeeTestResult, though only the two new fields are set.
 */
package com.drasara.ixnonix.ModelStatic;

import com.rennoza.serviceclasses.EmployeeTestResult;

public class TestResultWrapper extends EmployeeTestResult {
    public EmployeeTestResult employeeTestResult;
    public boolean isOffline;
    public TestResultWrapper(EmployeeTestResult result, boolean isOffline) {
        employeeTestResult = result;
        this.isOffline = isOffline;
    }
}
