// Stand-in for the shared payroll library: a page cache of typed values, kept as JSON in the view's page cache.
package kd.swc.hsbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class SWCPageCache {

    private final IPageCache pageCache;

    public SWCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public void put(String key, Object value) {
        pageCache.put(key, JSON.toJSONString(value));
    }

    public <T> T get(String key, Class<T> type) {
        String value = pageCache.get(key);
        return value == null ? null : JSON.parseObject(value, type);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
