// Stand-in for the HR import framework: when a validator runs; AFTER is once the row data is assembled.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    AFTER
}
