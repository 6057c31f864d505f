// Stand-in for the shared payroll library: calculation constants (the id is the stand-in's own).
package kd.swc.hsbp.common.constants;

public class CalConstants {

    public static final Long RETROCAL_CFG_ID = 1010L;
}
