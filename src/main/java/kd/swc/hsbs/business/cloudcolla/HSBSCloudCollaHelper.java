/*
 * Shared settings of cloud collaboration: the clouds whose apps may take part in it.
 */
package kd.swc.hsbs.business.cloudcolla;

import java.util.Collections;
import java.util.List;

/**
 * 云协作帮助类
 */
public class HSBSCloudCollaHelper {

    /**
     * 聚焦云 id，协作应用默认在此云下选择
     */
    private static final String FOCUS_CLOUD_ID = "/U+QDTL900//";

    /**
     * 可协作的云 id
     */
    public static List<String> getDefaultCloudIds() {
        return Collections.singletonList(FOCUS_CLOUD_ID);
    }
}
