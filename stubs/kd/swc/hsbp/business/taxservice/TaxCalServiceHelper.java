// Stand-in for the shared payroll library: the tax service refreshes its cached parameters after a change; the stand-in caches none.
package kd.swc.hsbp.business.taxservice;

public class TaxCalServiceHelper {

    public static void setTaxCalCacheMap() {
    }
}
