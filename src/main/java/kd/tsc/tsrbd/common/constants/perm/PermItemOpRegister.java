/*
 * Reads /perm/permitemop.json from the classpath once, when the class is first used, and parses it
 * with fastjson into three maps. The permItemOp and permItemPropChangeOp sections become sets of
 * OpPermItemEntity per key, and permItemOpToolBar becomes sets of toolbar names per key. The three
 * getters only look keys up in these maps.
 */
package kd.tsc.tsrbd.common.constants.perm;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.tsc.tsrbd.common.entity.perm.OpPermItemEntity;

/**
 * 权限项操作注册：按实体标识（列表为 实体标识_list）注册控件对应的权限项，数据见 perm/permitemop.json
 */
public class PermItemOpRegister {

    private static final Map<String, Set<OpPermItemEntity>> PERM_ITEM_OP = new HashMap<>();

    private static final Map<String, Set<OpPermItemEntity>> PERM_ITEM_PROP_CHANGE_OP = new HashMap<>();

    private static final Map<String, Set<String>> PERM_ITEM_OP_TOOLBAR = new HashMap<>();

    static {
        // A missing resource gives a null stream, so readAllBytes throws; any failure here,
        // including the wrapped IOException, leaves the class unable to initialise.
        try (InputStream in = PermItemOpRegister.class.getResourceAsStream("/perm/permitemop.json")) {
            JSONObject register = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            readItems(register.getJSONObject("permItemOp"), PERM_ITEM_OP);
            readItems(register.getJSONObject("permItemPropChangeOp"), PERM_ITEM_PROP_CHANGE_OP);
            JSONObject toolBars = register.getJSONObject("permItemOpToolBar");
            // Each key's JSON array of strings becomes a HashSet, so repeated names collapse to
            // one.
            toolBars.keySet().forEach(key -> PERM_ITEM_OP_TOOLBAR.put(key,
                    new HashSet<>(toolBars.getJSONArray(key).toJavaList(String.class))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private PermItemOpRegister() {
    }

    /**
     * Puts one set per key into target; items equal under OpPermItemEntity.equals (same key,
     * parentKey and permissionId) collapse to the first, so a later duplicate's permEntityId is
     * dropped.
     */
    private static void readItems(JSONObject items, Map<String, Set<OpPermItemEntity>> target) {
        for (String key : items.keySet()) {
            List<OpPermItemEntity> list = items.getJSONArray(key).toJavaList(OpPermItemEntity.class);
            target.put(key, new HashSet<>(list));
        }
    }

    /**
     * Returns the stored set itself, not a copy; an unregistered key gives null.
     */
    public static Set<OpPermItemEntity> getPermItemOp(String key) {
        return PERM_ITEM_OP.get(key);
    }

    public static Set<OpPermItemEntity> getPermItemPropChangeOpList(String key) {
        return PERM_ITEM_PROP_CHANGE_OP.get(key);
    }

    public static Set<String> getPermItemOpToolBar(String key) {
        return PERM_ITEM_OP_TOOLBAR.get(key);
    }
}
