// Stand-in for the form platform: reads each entity's design from metadata/<id>.json on the class path, once.
package kd.bos.entity;

import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    /**
     * An entity with no design file (one that belongs to another module) is an empty design.
     */
    public static MainEntityType getDataEntityType(String entityId) {
        return CACHE.computeIfAbsent(entityId, id -> {
            InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json");
            if (in == null) {
                return new MainEntityType(id, new JSONObject());
            }
            try (Scanner scanner = new Scanner(in, "UTF-8")) {
                return new MainEntityType(id, JSON.parseObject(scanner.useDelimiter("\\A").next()));
            }
        });
    }
}
