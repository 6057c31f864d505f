// Stand-in for the shared payroll library: base constants (the id is the stand-in's own).
package kd.swc.hsbp.common.constants;

public class SWCBaseConstants {

    public static final Long CURRENCY_CNY = 1L;
}
