/*
 * Describes one control's permission item: the control key, the key of its parent entry control,
 * the permission item id and the entities to check against. Equality and hashing use only key,
 * parentKey and permissionId, so two items that differ only in permEntityId count as the same in a
 * set.
 */
package kd.tsc.tsrbd.common.entity.perm;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * 操作权限项：控件标识、所在分录（父控件）标识、权限项id、校验权限的实体
 */
public class OpPermItemEntity {

    private String key;

    private String parentKey;

    private String permissionId;

    /**
     * Starts as an empty set, so a new object never returns null here; setPermEntityId(null) can
     * still store null.
     */
    private Set<String> permEntityId = new HashSet<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public Set<String> getPermEntityId() {
        return permEntityId;
    }

    public void setPermEntityId(Set<String> permEntityId) {
        this.permEntityId = permEntityId;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also returns false for null; a subclass instance can equal a base instance
        // with the same three fields.
        if (!(other instanceof OpPermItemEntity)) {
            return false;
        }
        OpPermItemEntity item = (OpPermItemEntity) other;
        return Objects.equals(key, item.key) && Objects.equals(parentKey, item.parentKey)
                && Objects.equals(permissionId, item.permissionId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal items hash alike;
        // Objects.hash accepts nulls.
        return Objects.hash(key, parentKey, permissionId);
    }
}
